/*
 * Shows the pull-down header for DragRefreshPullLoadView: an inflated layout with an arrow, a
 * progress bar, a status text and a last-updated text, which setState switches between states. The
 * state field remembers the previous state, so the arrow turns back only when the state goes from
 * RELEASE_TO_REFRESH to PULL_TO_REFRESH. Entering REFRESHING first calls the listener given at
 * construction, and then swaps the arrow for the progress bar. The container passes itself as that
 * listener and uses the call to schedule a 10 second timeout.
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
 * 拉动刷新头视图
 */
public class DragHeaderView extends LinearLayout {
    /**
     * 当前状态
     */
    private DragRefreshPullLoadView.State state = DragRefreshPullLoadView.State.NORMAL;

    /**
     * 刷新进度条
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
    /**
     * 更新时间
     */
    private TextView updatedAtText;

    /**
     * 刷新开始监听
     */
    private OnStartRefreshListener refreshListener;

    /**
     * 头部初始化构造方法
     *
     * @param context {@link Context}
     */
    public DragHeaderView(Context context, OnStartRefreshListener refreshListener) {
        super(context);
        // A listener is required, so refreshListener is non-null for the whole life of the view.
        if (null == refreshListener) {
            throw new IllegalArgumentException("OnRefreshTimeoutListener must not be null!"); //$NON-NLS-1$
        }

        this.refreshListener = refreshListener;

        // 仅支持竖直布局
        setOrientation(LinearLayout.VERTICAL);

        // The layout is inflated with no parent, so its own root layout params are dropped. The
        // params set next make it full width and as tall as its content, and the container
        // measures that height as headerHeight.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_refresh_header, null);
        // 设定布局参数
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);

        progressBar = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);
        arrowImage = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
        statusText = (TextView) view.findViewById(R.id.pull_to_refresh_text);
        updatedAtText = (TextView) view.findViewById(R.id.pull_to_refresh_updated_at);
    }

    /**
     * 设定头视图状态
     *
     * @param state {@link DragRefreshPullLoadView.State}
     */
    public final void setState(DragRefreshPullLoadView.State state) {
        switch (state) {
            case NORMAL:
                // NORMAL hides the arrow and restores the down-arrow image, because REFRESHING
                // cleared the drawable to null.
                arrowImage.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.img_refresh_down_arrow);
                statusText.setText(R.string.pull_to_refresh_pull_label);
                progressBar.setVisibility(View.GONE);
                break;
            case PULL_TO_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The arrow turns back from -180 to 0 only when this call follows
                // RELEASE_TO_REFRESH. Coming from NORMAL, the arrow is shown without any
                // animation.
                if (this.state == DragRefreshPullLoadView.State.RELEASE_TO_REFRESH) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(AnimationUtils.createRotateAnimation(-180.0F, 0.0F, new LinearInterpolator()));
                }
                statusText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case RELEASE_TO_REFRESH:
                statusText.setText(R.string.pull_to_refresh_release_label);
                arrowImage.clearAnimation();
                // Each call starts the 0 to -180 turn. The container sets this state only from
                // PULL_TO_REFRESH, so the turn runs once each time the pull crosses the threshold.
                arrowImage.startAnimation(AnimationUtils.createRotateAnimation(0.0F, -180.0F, new LinearInterpolator()));
                break;
            case REFRESHING:
                if (null != refreshListener) {
                    // The callback fires on every call with REFRESHING, including repeat calls
                    // while already refreshing, so each call schedules another timeout in the
                    // container.
                    refreshListener.onRefreshStarted();
                }
                arrowImage.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageDrawable(null);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            default:
                break;
        }
        // The state is stored only after the UI update, so the branches above can compare against
        // the previous state.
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

    /**
     * 更新时间文字
     *
     * @param updatedAt 更新时间(已完成格式化)
     */
    public final void setUpdatedAt(String updatedAt) {
        // The text is shown exactly as passed. The container passes a label followed by the
        // current time.
        updatedAtText.setText(updatedAt);
    }
    public interface OnStartRefreshListener {
        /**
         * 启动刷新后调用
         */
        void onRefreshStarted();
    }
}
