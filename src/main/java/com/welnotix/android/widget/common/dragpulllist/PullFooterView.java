/*
 * Shows the pull-up load-more footer for DragRefreshPullLoadView, with an arrow, a progress bar
 * and a status text that setState switches the same way as the header. It also keeps the state
 * that the container reads back. The label for each state is kept as a string resource id in a
 * field, so setAllLoaded can replace the RELEASE_TO_END text without touching setState. Entering
 * REFRESHING calls the listener given at construction, which the container uses to arm its load
 * timeout.
 */
package com.welnotix.android.widget.common.dragpulllist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.AnimationUtils;

/**
 * 上拉加载更多视图
 */
public class PullFooterView extends LinearLayout {

    /**
     * 当前状态
     */
    private DragRefreshPullLoadView.State state = DragRefreshPullLoadView.State.NORMAL;

    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 提示箭头
     */
    private ImageView arrowImage;
    /**
     * 提示文字
     */
    private TextView statusText;
    private DragHeaderView.OnStartRefreshListener refreshListener;

    private int pullLabelRes, releaseLabelRes, refreshingLabelRes, endLabelRes;

    /**
     * 底部初始化构造方法
     *
     * @param context {@link Context}
     */
    public PullFooterView(Context context, DragHeaderView.OnStartRefreshListener refreshListener) {
        super(context);
        // The container passes itself here, so REFRESHING always reaches its onRefreshStarted.
        if (null == refreshListener) {
            throw new IllegalArgumentException("OnRefreshTimeoutListener must not be null!"); //$NON-NLS-1$
        }

        this.refreshListener = refreshListener;

        // 仅支持竖直布局
        setOrientation(LinearLayout.VERTICAL);

        // The layout is inflated with no parent and made full width and as tall as its content.
        // The container measures this height as footerHeight for its pull thresholds.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_refresh_footer, null);
        // 设定布局参数
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);

        progressBar = (ProgressBar) view.findViewById(R.id.pull_to_load_progress);
        arrowImage = (ImageView) view.findViewById(R.id.pull_to_load_image);
        statusText = (TextView) view.findViewById(R.id.pull_to_load_text);

        // These are the default labels. Only endLabelRes is ever replaced later.
        pullLabelRes = R.string.pull_to_refresh_footer_pull_label;
        releaseLabelRes = R.string.pull_to_refresh_footer_release_label;
        refreshingLabelRes = R.string.pull_to_refresh_footer_refreshing_label;
        endLabelRes = R.string.pull_to_end_release_label;
    }

    public final void setAllLoaded() {
        // This affects only the next setState(RELEASE_TO_END). Text that is already shown stays as
        // it is.
        endLabelRes = R.string.all_photo_loaded;
    }

    /**
     * 设定底部加载视图状态
     *
     * @param state {@link DragRefreshPullLoadView.State}
     */
    public final void setState(DragRefreshPullLoadView.State state) {
        switch (state) {
            case PULL_TO_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The arrow turns back from -180 to 0 only when this call follows
                // RELEASE_TO_REFRESH.
                if (this.state == DragRefreshPullLoadView.State.RELEASE_TO_REFRESH) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(AnimationUtils.createRotateAnimation(-180.0F, 0.0F, new LinearInterpolator()));
                }
                statusText.setText(pullLabelRes);
                break;
            case RELEASE_TO_REFRESH:
                statusText.setText(releaseLabelRes);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(AnimationUtils.createRotateAnimation(0.0F, -180.0F, new LinearInterpolator()));
                break;
            case REFRESHING:
                if (null != refreshListener) {
                    // This fires on every REFRESHING call, and each call schedules the container's
                    // 10 second timeout.
                    refreshListener.onRefreshStarted();
                }
                arrowImage.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageDrawable(null);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(refreshingLabelRes);
                break;
            case NORMAL:
                // NORMAL restores the up-arrow image that REFRESHING cleared. Unlike the header,
                // it leaves the arrow visible.
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(R.drawable.img_refresh_up_arrow);
                statusText.setText(pullLabelRes);
                progressBar.setVisibility(View.GONE);
                break;
            case RELEASE_TO_END:
                // Only the text changes here. The arrow keeps whatever image, visibility and
                // rotation it already had.
                statusText.setText(endLabelRes);
                break;
        }
        // The state is stored after the UI update, so the PULL_TO_REFRESH branch can check the
        // previous state.
        this.state = state;
    }

    /**
     * 获取当前状态
     *
     * @return {@link DragRefreshPullLoadView.State}
     */
    public final DragRefreshPullLoadView.State getState() {
        return state;
    }

}
