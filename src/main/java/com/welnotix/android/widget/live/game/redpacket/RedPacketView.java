/*
 * Shows a timed red-packet panel in a live room: a countdown, the packets left, the price and the
 * sender's avatar, plus a grab button. show() fills the views and starts a once-per-second Handler
 * countdown, and hide() stops it. Grab results come back through the observer registered in the
 * constructor and drive a bonus animation, a toast, or closing the panel. The count, price,
 * remaining seconds and showing flag are static, so every instance shares them and isShowing()
 * reports the last show() or hide() of any instance.
 */
package com.welnotix.android.widget.live.game.redpacket;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class RedPacketView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {

    /**
     * Id of the packet currently shown; sent with the grab request for the current room.
     */
    private long redPacketId;

    private static long redPacketCount;
    private static long redPacketPrice;

    /**
     * Seconds left before the panel closes itself; decremented once per tick by countdownTask.
     */
    private static long countdownSeconds;
    private TextView timeInfoView;
    private TextView countInfoView;
    private TextView bonusView;
    private RoundImageView headIcon;
    private RelativeLayout bonusLayout;
    private ImageView gifView;
    private Runnable countdownTask;
    /**
     * Closes the panel; posted one second after a tick finds no packets left, and removed again by
     * cancelCountdown().
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Handler handler;
    private GregorianCalendar calendar = null;
    private SimpleDateFormat timeFormat = null;

    private final int tickInterval = 1000;

    private final float scaleFrom = 0.5f;
    private final float scaleTo = 0.95f;
    private final long bonusAnimDuration = 700;
    private final long bonusTranslateOffset = 150;
    private final long pressAnimDuration =  200;

    /**
     * Registration lasts until onDetachedFromWindow() removes this observer, so grab results reach
     * the view only while it is attached.
     */
    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.red_packet_view, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GRAB_RED_PACKET, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeInfoView = (TextView) findViewById(R.id.id_time_info);
        countInfoView = (TextView) findViewById(R.id.id_red_packet_count_info);
        bonusView = (TextView) findViewById(R.id.id_red_packet_bunos);
        bonusLayout = (RelativeLayout) findViewById(R.id.id_red_packet_layout);
        gifView = (ImageView) findViewById(R.id.id_red_packet_gif);
        headIcon = (RoundImageView) findViewById(R.id.id_head_icon);
        findViewById(R.id.id_grap_red_packet_btn).setOnClickListener(this);

        // The calendar and formatter turn a second count into "mm:ss". GMT is used so that time
        // zero is formatted without any local offset, e.g. 90 seconds gives 01:30. Only minutes
        // and seconds are printed, so 3661 seconds shows as 01:01.
        calendar = new GregorianCalendar();
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        handler = new Handler();
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // The decrement happens before the check, so a start of 3 shows 02, 01 and then
                // 00, and the panel hides on the tick that reaches zero.
                countdownSeconds--;
                calendar.setTimeInMillis(countdownSeconds * 1000L);
                final String time = timeFormat.format(calendar.getTime());
                timeInfoView.setText(time);

                if (countdownSeconds > 0) {
                    handler.postDelayed(this, tickInterval);
                    // When every packet has been taken, the panel closes a second later even if
                    // time remains.
                    if (redPacketCount == 0) {
                        handler.postDelayed(hideTask, 1000);
                    }
                } else {
                    hide();
                }
            }
        };
    }

    /**
     * Calling hide() first removes any countdown still pending from an earlier show(), so two tick
     * chains never run at once. That hide() also sends the close notification before the new
     * packet appears.
     */
    public final void show(long lastSeconds, long count, long id, long price, String url) {
        hide();
        ImageUtils.loadImage(headIcon, url, R.drawable.default_user_bg);
        countdownSeconds = lastSeconds;
        redPacketCount = count;
        redPacketId = id;
        redPacketPrice = price;
        updateCount((int) redPacketCount);
        setVisibility(VISIBLE);
        final String coinText = "¥" + redPacketPrice;
        ((TextView) findViewById(R.id.id_red_packet_price)).setText(coinText);
        bonusView.setText(coinText + "柠檬");
        calendar.setTimeInMillis(countdownSeconds * 1000L);
        final String time = timeFormat.format(calendar.getTime());
        timeInfoView.setText(time);
        updateCount(redPacketCount);
        // The first tick is delayed by one interval, so the starting value stays on screen for a
        // full second.
        handler.postDelayed(countdownTask, tickInterval);
        showing = true;
    }

    private static boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    /**
     * Uses INVISIBLE, so the panel keeps its layout space. Every call, including the one at the
     * start of show(), notifies observers of ISSUE_RED_PACKET_CLOSE.
     */
    public final void hide() {
        setVisibility(INVISIBLE);
        cancelCountdown();
        showing = false;
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RED_PACKET_CLOSE);
    }

    /**
     * Updates the shared count used by the countdown and by the end of the bonus animation to
     * decide when to close.
     */
    public final void updateCount(long count) {
        redPacketCount = count;
        String redPacketText = "余"+ redPacketCount + "个";
        countInfoView.setText(redPacketText);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountdown();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Only grab results are handled. On success the bonus animation plays for one second. If the
     * packets are gone or the sign code is rejected, the panel closes and a toast shows the code.
     * "User not in room" and "cannot grab your own packet" get their own toasts. Any other code is
     * ignored.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_GRAB_RED_PACKET.equals(key)) {
            BaseResult baseResult = (BaseResult) value;
            if (baseResult.getCode() == ResultCode.SUCCESS.getCode()) {
                playBonusAnimation(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBonusAnimation(false);
                    }
                }, 1000);
            } else if (baseResult.getCode() == ResultCode.ERROR_RED_PACKET_GRAB_COMMPLETE.getCode() || baseResult.getCode() == ResultCode.ERROR_RED_PACKET_SIGN_CODE.getCode()) {
                hide();
                Toast.makeText(getContext(), "返回ID"+baseResult.getCode(), Toast.LENGTH_SHORT).show();
            } else if (baseResult.getCode() == ResultCode.ERROR_RED_PACKET_USER_NOT_IN_ROOM.getCode()) {
                Toast.makeText(getContext(), "用户不在直播间", Toast.LENGTH_SHORT).show();
            } else if (baseResult.getCode() == ResultCode.ERROR_RED_PACKET_GRAB_ERROR.getCode()) {
                PromptUtils.showToast("自己不能抢自己赠送的红包！");
            }
        }
    }

    /**
     * Does nothing until onFinishInflate() has created the task and the handler. It removes both
     * the pending tick and any pending delayed close.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            handler.removeCallbacks(hideTask);
        }
    }

    @SuppressWarnings("deprecation")
    private void playBonusAnimation(boolean first) {
        if (first) {
            gifView.setVisibility(VISIBLE);
            bonusView.setVisibility(VISIBLE);

            final ScaleAnimation bonusScale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            bonusScale.setDuration(bonusAnimDuration);
            bonusScale.setFillAfter(false);
            final Animation bonusTranslate = new TranslateAnimation(0, 0, bonusTranslateOffset, 0);
            bonusTranslate.setDuration(bonusAnimDuration);
            final AnimationSet bonusSet = new AnimationSet(false);
            bonusSet.addAnimation(bonusScale);
            bonusSet.setFillAfter(false);
            bonusSet.addAnimation(bonusTranslate);
            bonusSet.setInterpolator(new AccelerateDecelerateInterpolator());
            bonusView.startAnimation(bonusSet);
            // If the frame animation runs out of memory, the image caches are cleared and a
            // garbage collection is requested. The null check below then skips starting when no
            // drawable is set.
            try {
                gifView.setImageResource(R.drawable.red_packet_bunos_bg_anim);
            } catch (OutOfMemoryError e) {
                ImageCacheUtils.getCache().clearMemory();
                Cache.clear();
                System.gc();
                e.printStackTrace();
            }
            final AnimationDrawable drawable = (AnimationDrawable) gifView.getDrawable();
            if (drawable != null) {
                drawable.start();
            }
        } else {
            final AnimationDrawable drawable = (AnimationDrawable) gifView.getDrawable();
            if (drawable != null) {
                drawable.stop();
            }
            gifView.setVisibility(INVISIBLE);
            bonusView.setVisibility(INVISIBLE);
            if (redPacketCount <= 0) {
                hide();
            }
        }
    }

    /**
     * Plays a short press effect, scaling the packet from 0.95 back to full size over 200 ms, then
     * sends the grab request for the current room and packet id.
     */
    private void sendGrabRequest() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(scaleTo, 1, scaleTo, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(pressAnimDuration);
        scaleAnimation.setFillAfter(false);
        bonusLayout.startAnimation(scaleAnimation);
        RequestUtils.grabRedPacket(LiveCommonData.getRoomId(), redPacketId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_grap_red_packet_btn:
                // A user who is not logged in gets the login dialog. In star or mobile rooms the
                // user must also follow the star first, otherwise a follow prompt is shown instead
                // of grabbing.
                if (UserUtils.isLoggedIn()) {
                    if (LiveCommonData.isStarRoom() || LiveCommonData.isMobileRoom()) {
                        if (FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId())) {
                            sendGrabRequest();
                        } else {
                            RemoveFavoriteRoomDialog.showFavoritePrompt(getContext());
                        }
                    } else {
                        sendGrabRequest();
                    }
                } else {
                    LoginUtils.showLoginDialog(getContext());
                }
                break;
        }
    }
}
