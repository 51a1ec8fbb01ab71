/*
 * Asks the user to accept a video-phone line invitation, with a 40-second countdown that declines
 * automatically when it runs out. A Handler message with what 2 ticks once per second, updating
 * the label and rescheduling itself. The same decline steps (cancelUser request,
 * ISSUE_VIDEO_PHONE_USER_REFUSE notification, dismiss) run on timeout and on the cancel button.
 * The dialog also observes the star's cancel notice and closes when that notice targets this user
 * in this room. dismiss stops the ticks and unregisters the observer.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.VideoPhoneAPI;
import com.welnotix.android.cloudapi.data.Message.VideoPhoneMessageCommon;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

import pl.droidsonroids.gif.GifImageView;

/**
 * 连麦邀请确认对话框，倒计时结束后自动拒绝
 */
public class LineConversationDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {

    private TextView countDownText;
    /**
     * Called only when confirm is tapped on a device that passes the CPU check and outside audio
     * mode; it may be null.
     */
    private OnLineSelectedListener lineSelectedListener;
    private GifImageView hintImage;
    /**
     * Set through setAudioMode. When true, confirming shows a hint instead of calling the
     * listener.
     */
    private boolean audioMode;


    public LineConversationDialog(Context context, OnLineSelectedListener listener) {
        super(context, R.layout.line_conversation_dialog);
        lineSelectedListener = listener;
        countDownText = (TextView) findViewById(R.id.line_conversation_count_down);
        hintImage = (GifImageView) findViewById(R.id.line_conversation_hint_img);
        hintImage.setImageResource(R.raw.gif_headphones_hint);
        findViewById(R.id.btn_line_dialog_confirm).setOnClickListener(this);
        findViewById(R.id.btn_line_dialog_cancel).setOnClickListener(this);
        // countdownHandler is a field initializer, so it already exists here even though it is
        // declared further down. The first tick runs at once and shows 40s.
        countDown = 40;
        countdownHandler.sendEmptyMessage(2);
        setCanceledOnTouchOutside(false);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_VIDEO_PHONE_STAR_CANCEL_APPLY, this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing pending ticks stops a later tick from sending cancelUser and the refuse
        // notification after the user has already answered.
        countdownHandler.removeMessages(2);
        DataChangeNotification.getInstance().unregisterObserver(this);
    }

    public final void setAudioMode(boolean audio){
        audioMode=audio;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_line_dialog_confirm) {
            // Dismissing first stops the countdown before any hint or listener call. The low-end
            // ARM CPU check takes priority over audio mode.
            dismiss();
            if (AppUtils.isArmLowEndCpu()) {
                showHint(getContext().getString(R.string.video_phone_not_enough_cpu_hint));
            } else if (audioMode) {
                showHint(getContext().getString(R.string.video_phone_audio_mode_hint));
            } else if (lineSelectedListener != null) {
                lineSelectedListener.onLineSelected();
            }
        } else if (id == R.id.btn_line_dialog_cancel) {
            // The server response is ignored either way; the refuse notification and the dismissal
            // follow without waiting for it.
            VideoPhoneAPI.cancelUser(UserUtils.getAccessToken(), LiveCommonData.getStarId()).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    // ignore
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // ignore
                }
            });
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_USER_REFUSE);
            dismiss();
        }
    }

    /**
     * Any exception from building or showing the prompt is swallowed, so a failed hint does not
     * interrupt the confirm path.
     */
    private void showHint(String hint) {
        try {
            StandardPromptDialog dialog = new StandardPromptDialog(getContext(), null);
            dialog.setBuyingPrompt(hint);
            dialog.setSureButtonText(getContext().getString(R.string.just_know_about_text));
            dialog.show();
        }catch (Exception ignore){
            return;
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_VIDEO_PHONE_STAR_CANCEL_APPLY.equals(key)) {
            VideoPhoneMessageCommon msg = (VideoPhoneMessageCommon) value;
            // Only a cancel aimed at this room and this user closes the dialog; any other notice
            // is ignored.
            if (msg.getData().getRoomId() == LiveCommonData.getRoomId() &&
                    msg.getData().getToUserId() == UserUtils.getUserId()) {
                // Dismissal is posted 100 ms later on the hint view's queue instead of running
                // inside the notification callback.
                hintImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);

            }

        }
    }

    /**
     * Seconds left. It is set to 40 in the constructor and decremented once per tick.
     */
    private long countDown;

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    // Timeout trace: starting from 40, the labels 40s down to 0s appear, and then
                    // the next tick sees -1 and declines, about 41 seconds after opening.
                    if (countDown < 0L) {
                        VideoPhoneAPI.cancelUser(UserUtils.getAccessToken(), LiveCommonData.getStarId()).enqueue(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                // ignore
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // ignore
                            }
                        });
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_USER_REFUSE);
                        dismiss();
                        return;
                    }
                    String count = countDown + "s";
                    countDownText.setText(count);
                    // The next tick is queued before the decrement, so the chain ends only through
                    // the timeout branch or dismiss's removeMessages(2).
                    sendEmptyMessageDelayed(2, 1000);
                    countDown--;
                    return;
                }

            }
        }
    };


    public interface OnLineSelectedListener {
        /**
         * 是连麦回调
         */
        void onLineSelected();
    }
}
