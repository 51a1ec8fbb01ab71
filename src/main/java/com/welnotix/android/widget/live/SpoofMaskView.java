/*
 * Overlays a mask with a spinning image, a name and a countdown label. It is shown on an
 * ISSUE_SPOOF_VIEW notification and hidden on ISSUE_STOP_SPOOF_VIEW or when the countdown ends,
 * and subscriptions exist only between attach and detach. For a SpoofInfoResult value, the
 * remaining time is computed against a server timestamp; a Message.Spoof value or a failed
 * timestamp request uses a fixed 300 seconds. startCountdown keeps at most one CountDownTimer in
 * countDownTimer, and when fullScreen is set the view resizes itself for mobile or other room
 * types before showing.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.TimeUtils;

public class SpoofMaskView extends RelativeLayout implements OnDataChangeObserver {

    private TextView spoofTimeView;
    private TextView spoofNameView;
    private ImageView spoofMaskImage;
    private RelativeLayout backgroundLayout;
    private LinearLayout infoLayout;

    private boolean fullScreen = false;
    /**
     * Holds at most one live timer. startCountdown cancels it before replacing it, and the stop
     * event cancels it before hiding the view.
     */
    private CountDownTimer countDownTimer;

    public SpoofMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_video_spoof_mask, this);

        // Index 0 is the first attribute declared in the SpoofMaskView styleable, and it defaults
        // to false when absent. When false, the view keeps the size given by its layout.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpoofMaskView);
        fullScreen = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backgroundLayout = (RelativeLayout) findViewById(R.id.id_spoof_mask_bg_layout);
        spoofMaskImage = (ImageView) findViewById(R.id.video_spoof_mask_view);
        spoofTimeView = (TextView) findViewById(R.id.id_spoof_time);
        spoofNameView = (TextView) findViewById(R.id.id_spoof_name);
        infoLayout = (LinearLayout) findViewById(R.id.id_spoof_mask_info_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listening starts on attach, and every subscription is removed on detach, so events
        // posted while the view is off-window are not seen.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SPOOF_VIEW,
                this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_SPOOF_VIEW,
                this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {

        if (IssueKey.ISSUE_SPOOF_VIEW.equals(key)) {
            if (value instanceof SpoofInfoResult) {
                final SpoofInfoResult result = (SpoofInfoResult) value;
                final long time = result.getData().getTime();
                // The end time from the result becomes remaining seconds measured against the
                // server clock. The hex timestamp is read in base 16, multiplied by 1000, and then
                // 1000 is added. With hex "10" the server time is 17000, and an end time of 317000
                // gives (317000 - 17000) / 1000 = 300 seconds. If the time request fails, the
                // countdown uses 300 seconds.
                PublicAPI.getTimeStamp().enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        startCountdown(300);
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        TimeStampResult result = (TimeStampResult) baseResult;
                        String hexTimeStamp = result.getHexTimeStamp();
                        long serverTime = Long.parseLong(hexTimeStamp, 16) * 1000 + 1000;
                        startCountdown((time - serverTime) / 1000);
                    }
                });
                // The name is shown at once, before the time request returns.
                spoofNameView.setText(result.getData().getName());
            } else if (value instanceof Message.Spoof) {
                final Message.Spoof result = (Message.Spoof) value;
                // A Message.Spoof value gives no end time here, so it always starts a 300-second
                // countdown.
                startCountdown(300);
                spoofNameView.setText(result.getData().getName());
            }

            if (fullScreen){
                // Mobile rooms cover the whole screen with the mobile background and push the info
                // block down 97 dp. Other rooms get a box with 82 dp top margin and the info block
                // pushed down 15 dp.
                if (LiveCommonData.getRoomType() == RoomType.MOBILE) {
                    setLayoutParams(new LayoutParams(DisplayUtils.getScreenWidth(),DisplayUtils.getScreenHeight()));
                    backgroundLayout.setBackgroundResource(R.drawable.img_live_spoof_mobile_bg);
                    LayoutParams params = (LayoutParams) infoLayout.getLayoutParams();
                    params.setMargins(0, DisplayUtils.dpToPx(97), 0, 0);
                    infoLayout.setLayoutParams(params);
                }else{
                    // The height is three quarters of the screen width, so a 1080-pixel-wide
                    // screen yields 810.
                    int height = (int) (DisplayUtils.getScreenWidth() * 0.75f) ;
                    LayoutParams params = new LayoutParams(DisplayUtils.getScreenWidth(),height);
                    params.setMargins(0, DisplayUtils.dpToPx(82), 0, 0);
                    setLayoutParams(params);
                    backgroundLayout.setBackgroundResource(R.drawable.img_live_spoof_bg);
                    params = (LayoutParams) infoLayout.getLayoutParams();
                    params.setMargins(0, DisplayUtils.dpToPx(15), 0, 0);
                    infoLayout.setLayoutParams(params);
                }
            }
            // The view is shown even when no countdown started because the remaining time was zero
            // or negative. In that case it stays up until ISSUE_STOP_SPOOF_VIEW arrives.
            setVisibility(VISIBLE);
        } else if (IssueKey.ISSUE_STOP_SPOOF_VIEW.equals(key)) {

            // Cancelling first stops a pending onFinish or onTick from touching the view after it
            // is hidden.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            setVisibility(GONE);
            spoofMaskImage.clearAnimation();
            spoofMaskImage.setVisibility(GONE);
        }
    }

    /**
     * Does nothing for zero or negative input, so an end time already in the past neither spins
     * the image nor starts a timer.
     */
    final void startCountdown(long totalSeconds){
        if (totalSeconds > 0){

            // Cancels the running timer so that only one countdown updates the label and can hide
            // the view.
            if (countDownTimer != null){
                countDownTimer.cancel();
            }

            // One full turn around the image centre every 3000 ms, restarting until clearAnimation
            // is called by onFinish or the stop event.
            Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            animation.setFillAfter(true);
            animation.setDuration(3000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            spoofMaskImage.startAnimation(animation);
            spoofMaskImage.setVisibility(VISIBLE);

            // Counts totalSeconds * 1000 ms with a tick each second, so 300 seconds gives 300000
            // ms.
            countDownTimer = new CountDownTimer(totalSeconds*1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The label text is a fixed prefix followed by the remaining time formatted by
                    // TimeUtils.formatDuration.
                    CharSequence text = "\u5269\u4f59\u65f6\u95f4" +
                            TimeUtils.formatDuration(millisUntilFinished);
                    spoofTimeView.setText(text);
                }

                @Override
                public void onFinish() {
                    // At the end, the spin stops and both the image and the view are hidden, the
                    // same end state that ISSUE_STOP_SPOOF_VIEW produces.
                    spoofMaskImage.clearAnimation();
                    spoofMaskImage.setVisibility(GONE);
                    setVisibility(GONE);
                }
            };
            countDownTimer.start();
        }
    }
}
