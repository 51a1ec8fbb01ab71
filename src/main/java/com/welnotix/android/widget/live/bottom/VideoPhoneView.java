package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;

/**
 * The video-phone page of the star data card: a state line, the main button (apply, hang up,
 * connect; its action is decided by the live room) and a cancel button shown while an
 * application is pending or the star has taken it. It follows LiveActivity.mVideoPhoneStatus,
 * refreshed on ISSUE_UPDATE_VIDEOPHONE while attached. Leaving the page while the star's call
 * waits for an answer (APPLY_SUCCESS) reports VideoPhoneCallback.onCancelStarApply.
 */
public class VideoPhoneView extends LinearLayout implements OnDataChangeObserver {

    private TextView stateText;
    private Button bottomButton;
    private Button cancelButton;
    private VideoPhoneCallback videoPhoneCallback;

    public VideoPhoneView(Context context) {
        this(context, null);
    }

    public VideoPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stateText = new TextView(getContext());
        stateText.setGravity(Gravity.CENTER);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomButton = new Button(getContext());
        addView(bottomButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cancelButton = new Button(getContext());
        cancelButton.setText("取消申请");
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    /**
     * @param bottomListener the main button's action
     * @param cancelListener the cancel button's action
     */
    public void setButtonListeners(View.OnClickListener bottomListener, View.OnClickListener cancelListener) {
        bottomButton.setOnClickListener(bottomListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    public void setVideoPhoneCallback(VideoPhoneCallback callback) {
        this.videoPhoneCallback = callback;
    }

    /**
     * Shows LiveActivity.mVideoPhoneStatus: free to apply (NONE, OTHER_CALLING), applied (APPLY),
     * in a call (CALLING), refused (APPLY_FAIL) or taken by the star (APPLY_SUCCESS).
     */
    public void refresh() {
        if (bottomButton == null) {
            return;
        }
        int status = LiveActivity.mVideoPhoneStatus;
        bottomButton.setVisibility(status == LiveActivity.VIDEO_PHONE_STATUS_APPLY ? GONE : VISIBLE);
        cancelButton.setVisibility(status == LiveActivity.VIDEO_PHONE_STATUS_APPLY
                || status == LiveActivity.VIDEO_PHONE_STATUS_APPLY_SUCCESS ? VISIBLE : GONE);
        if (status == LiveActivity.VIDEO_PHONE_STATUS_CALLING) {
            stateText.setText("连麦中");
            bottomButton.setText("挂断");
        } else if (status == LiveActivity.VIDEO_PHONE_STATUS_APPLY) {
            stateText.setText("已申请连麦，等待主播同意");
        } else if (status == LiveActivity.VIDEO_PHONE_STATUS_APPLY_SUCCESS) {
            stateText.setText("主播已同意连麦");
            bottomButton.setText("开始连麦");
        } else if (status == LiveActivity.VIDEO_PHONE_STATUS_APPLY_FAIL) {
            stateText.setText("申请视频连麦失败");
            bottomButton.setText("返回");
        } else {
            stateText.setText(status == LiveActivity.VIDEO_PHONE_STATUS_OTHER_CALLING ? "其他用户正在连麦" : "与主播视频连麦");
            bottomButton.setText("申请连麦");
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_UPDATE_VIDEOPHONE, this);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            refresh();
        } else if (changedView == this && videoPhoneCallback != null
                && LiveActivity.mVideoPhoneStatus == LiveActivity.VIDEO_PHONE_STATUS_APPLY_SUCCESS) {
            videoPhoneCallback.onCancelStarApply();
        }
    }

    public interface VideoPhoneCallback {
        void onCancelStarApply();
    }
}
