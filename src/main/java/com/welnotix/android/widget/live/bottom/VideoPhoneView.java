package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.framework.modules.live.LiveCommonData;

/**
 * The video-phone page of the star data card: a state line, the main button (apply, hang up,
 * connect; its action is decided by the live room) and a cancel button shown while an
 * application is pending. Leaving the page with an application pending reports
 * VideoPhoneCallback.onCancelStarApply.
 */
public class VideoPhoneView extends LinearLayout {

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
     * Shows the state kept in LiveCommonData: in a call (mute flag), applied (room-close flag),
     * or free to apply.
     */
    public void refresh() {
        if (bottomButton == null) {
            return;
        }
        if (LiveCommonData.isMuteFlag()) {
            stateText.setText("连麦中");
            bottomButton.setText("挂断");
            cancelButton.setVisibility(GONE);
        } else if (LiveCommonData.isRoomCloseFlag()) {
            stateText.setText("已申请连麦，等待主播同意");
            bottomButton.setText("连麦");
            cancelButton.setVisibility(VISIBLE);
        } else {
            stateText.setText("与主播视频连麦");
            bottomButton.setText("申请连麦");
            cancelButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            refresh();
        } else if (changedView == this && videoPhoneCallback != null
                && LiveCommonData.isRoomCloseFlag() && !LiveCommonData.isMuteFlag()) {
            videoPhoneCallback.onCancelStarApply();
        }
    }

    public interface VideoPhoneCallback {
        void onCancelStarApply();
    }
}
