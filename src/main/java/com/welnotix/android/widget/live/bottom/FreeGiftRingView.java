/*
 * Draws a circular progress ring around a free-gift icon and runs a countdown until the viewer may
 * claim the gift. Data-change notifications and login state decide when requestGiftInfo asks the
 * server for the remaining time, and its answer starts ringAnimator, which drives setPercent so
 * onDraw redraws the sweep. When a countdown ends naturally, CountdownEndListener makes the view
 * clickable and starts a pulse; onClick then submits grabTimestamp and, on success, starts the
 * next countdown. resetState returns the view to a hidden, unclickable state and is used on
 * logout, room close, disconnect and failed grabs.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.FreeGiftInfoResult;
import com.welnotix.android.cloudapi.result.GrabFreeGiftResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RelativeLayoutWithRelativeScreenRatio;
import com.welnotix.android.widget.live.gift.GiftListDialog;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONObject;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * <p/>
 * 环形百分比控件
 */
public class FreeGiftRingView extends RelativeLayoutWithRelativeScreenRatio implements View.OnClickListener, OnDataChangeObserver {

    /**
     * Child image found in onFinishInflate; its alpha marks the state, 155 (dimmed) while counting
     * down and 255 when the gift can be claimed, and a null tag on it blocks any countdown from
     * starting.
     */
    ImageView giftIcon;
    /**
     * 圆弧的颜色
     */
    private int ringColor;
    /**
     * 圆弧画笔
     */
    private Paint paint;
    /**
     * 圆所在的矩形区域
     */
    private RectF arcRect;
    /**
     * 描边的宽度，圆与线的环宽
     */
    private float strokeWidth;
    /**
     * 百分比
     */
    private float percent = 100f;
    /**
     * 起始角度
     */
    private float startAngle = 0f;
    /**
     * 渐变线条的着色器
     */
    private LinearGradient shader;
    /**
     * Gradient end points used in onSizeChanged to build a top-to-bottom shader for the progress
     * arc.
     */
    private int gradientStartColor;
    private int gradientEndColor;
    /**
     * Retries left for requestGiftInfo after a connection or user-info error; it is refilled to 3
     * only when a grab fails for a reason other than a lost connection.
     */
    int retryCount = 3;
    /**
     * Whether the viewer qualifies for the gift; it is taken from the activity gift info or set
     * when the server reports time left, and showView requires it.
     */
    boolean attended;
    private Context context;
    /**
     * Server token for the current countdown, sent back by onClick; zero means there is nothing to
     * grab, so a click re-queries instead.
     */
    long grabTimestamp;
    /**
     * Built once and reused; it animates the "percent" property, so it depends on setPercent
     * keeping that name.
     */
    ObjectAnimator ringAnimator;
    /**
     * Bounce-and-pulse set built once by CountdownEndListener; the icon pulse repeats forever, so
     * it is stopped with end() by resetState or before a new countdown.
     */
    AnimatorSet animatorSet;
    /**
     * While true, data changes never trigger a request and showView never shows the view.
     */
    boolean starMode;

    public FreeGiftRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FreeGiftRingView, 0, 0);

        try {
            // Styled attributes are read by index: 0 ring color, 2 and 3 gradient start and end, 4
            // stroke width, 5 percent, 6 start-angle offset.
            ringColor = mTypedArray.getColor(0, -1973791);
            gradientEndColor = mTypedArray.getColor(3, -47104);
            gradientStartColor = mTypedArray.getColor(2, -7168);
            percent = mTypedArray.getFloat(5, 100);
            // drawArc measures 0 degrees at three o'clock, so adding 270 makes an offset of 0
            // start the sweep at twelve o'clock.
            startAngle = mTypedArray.getFloat(6, 0) + 270;
            // The default is 21dp rounded to pixels, e.g. density 3 gives 63.5 and then 63px.
            strokeWidth = mTypedArray.getDimensionPixelSize(4, (int) (this.context.getResources().getDisplayMetrics().density * 21 + 0.5f));
        } finally {
            mTypedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The view's own tag holds a Boolean that becomes true only once activity gift info with
        // an image has arrived; the delayed request in onDataChanged runs only when it is true.
        setTag(false);
    }

    final void requestGiftInfo() {
        final String accessToken = UserUtils.getAccessToken();
        final long roomId = LiveCommonData
                .getRoomId();
        MobileLiveAPI.getFreeGiftTime(accessToken, roomId)
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        FreeGiftInfoResult freeGiftInfoResult = (FreeGiftInfoResult) result;
                        // Only a connection failure or a user-info error is retried, each time
                        // after 2 seconds; for example, three straight failures use up retryCount
                        // and the view stays as it was.
                        if (freeGiftInfoResult != null && (freeGiftInfoResult.getCode() == ResultCode.UNABLE_CONNECT_TO_SERVER.getCode()
                                || freeGiftInfoResult.getCode() == ResultCode.FREE_GIFT_GET_USERINFO_ERROR.getCode())) {
                            if (retryCount > 0) {
                                --retryCount;
                                FreeGiftRingView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestGiftInfo();
                                    }
                                }, 2000);
                            }
                        }
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        FreeGiftInfoResult freeGiftInfoResult = (FreeGiftInfoResult) result;
                        if (freeGiftInfoResult != null) {
                            // A time of zero or less leaves the view untouched; a positive time is
                            // the countdown length in milliseconds.
                            if (freeGiftInfoResult.getData().getTime() > 0) {
                                attended = true;
                                grabTimestamp = freeGiftInfoResult.getData().getGrabGiftTimeStamp();
                                // The countdown shows only when live, outside star mode, with the
                                // gift list dialog closed and the icon tag set; otherwise the view
                                // is reset and hidden.
                                if (attended && !starMode && LiveCommonData.isLive()
                                        && !GiftListDialog.isExist() && giftIcon.getTag() != null) {
                                    showView();
                                    // Any running pulse from an earlier countdown is ended first
                                    // so the dimmed icon is not still scaling.
                                    setIconAlpha(155);
                                    if (animatorSet != null && animatorSet.isRunning()) {
                                        animatorSet.end();
                                    }
                                    if (ringAnimator == null) {
                                        // The end value is read from percent once, when the
                                        // animator is first built, so later countdowns sweep to
                                        // that same value.
                                        ringAnimator = ObjectAnimator.ofFloat(FreeGiftRingView.this, "percent", new float[]{0f, getPercent()});
                                        ringAnimator.setInterpolator(new LinearInterpolator());
                                    }
                                    // The listener is what turns a finished countdown into a
                                    // claimable gift; the duration comes from the server, e.g.
                                    // 60000 means a one-minute sweep.
                                    ringAnimator.addListener(new CountdownEndListener(FreeGiftRingView.this));
                                    ringAnimator.setDuration(freeGiftInfoResult.getData().getTime());
                                    ringAnimator.start();
                                } else {
                                    resetState();
                                }
                            }
                        }
                    }
                });
    }

    final void setIconAlpha(int alpha) {
        giftIcon.setAlpha(alpha);
    }

    /**
     * Clears the tag and timestamp, cancels the countdown, stops the pulse and hides the view,
     * bringing it back to the state onFinishInflate starts it in.
     */
    final void resetState() {
        setTag(false);
        setClickable(false);
        grabTimestamp = 0;
        attended = false;
        if (ringAnimator != null && ringAnimator.isRunning()) {
            ringAnimator.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
        setVisibility(GONE);
    }

    /**
     * Insets the ring by two thirds of the stroke inside the padding; half the stroke is drawn
     * outside the path, so a small margin stays. With a 21px stroke on a 100x100 view without
     * padding, delta is 14 and the rect is 14,14 to 86,86.
     */
    private void updateArcRect() {
        int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        int verticalPadding = this.getPaddingBottom() + this.getPaddingTop();
        float delta = strokeWidth - strokeWidth / 3.0f;
        arcRect = new RectF(this.getPaddingLeft() + delta, this.getPaddingTop() + delta,
                this.getWidth() - horizontalPadding + this.getPaddingLeft() - delta,
                this.getHeight() - verticalPadding + this.getPaddingTop() - delta);
    }

    public float getPercent() {
        return percent;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // LOGOUT is bound to the method named by the string "onLogout", so renaming that method
        // breaks logout handling.
        CommandMapBuilder.of(this).register(CommandID.LOGOUT, "onLogout").bind();
        // Every observer added here is removed together in onDetachedFromWindow.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_FREE_GIFT_COUNT_DOWN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ROOM_ILLEGAL_FORCE_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_DISCONNECT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_ACTIVITY_GIFT_INFO, this);
    }

    @Override
    public void onClick(View arg) {
        // Clicks are disabled at once so a second tap cannot send another grab while one is
        // pending; each result path decides whether to enable them again.
        setClickable(false);
        if (grabTimestamp > 0) {
            MobileLiveAPI.grabFreeGift(UserUtils.getAccessToken(), UserUtils.getUserId(),
                    LiveCommonData.getRoomId(), grabTimestamp)
                    .enqueue(new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            GrabFreeGiftResult grabFreeGiftResult = (GrabFreeGiftResult) result;
                            if (grabFreeGiftResult != null) {
                                // A successful grab restarts the countdown from the new timestamp
                                // and the time the server returned, using the same visibility
                                // checks as requestGiftInfo.
                                if (ringAnimator != null && ringAnimator.isRunning()) {
                                    ringAnimator.cancel();
                                }
                                grabTimestamp = grabFreeGiftResult.getData().getGrabGiftTimeStamp();
                                if (attended && !starMode && LiveCommonData.isLive()
                                        && !GiftListDialog.isExist() && giftIcon.getTag() != null) {
                                    showView();
                                    setIconAlpha(155);
                                    if (animatorSet != null && animatorSet.isRunning()) {
                                        animatorSet.end();
                                    }
                                    if (ringAnimator == null) {
                                        ringAnimator = ObjectAnimator.ofFloat(FreeGiftRingView.this, "percent", new float[]{0f, getPercent()});
                                        ringAnimator.setInterpolator(new LinearInterpolator());
                                    }
                                    ringAnimator.addListener(new CountdownEndListener(FreeGiftRingView.this));
                                    ringAnimator.setDuration(grabFreeGiftResult.getData().getTime());
                                    ringAnimator.start();
                                } else {
                                    resetState();
                                }
                                try {
                                    JSONObject mobileGrabGiftStatJson = new JSONObject();
                                    // The analytics event is sent on every successful grab, even
                                    // if the view was reset instead of restarting the countdown.
                                    mobileGrabGiftStatJson.put("type", SensorsConfig.LiveMobileRoomType.ACTIVITY_GIFT.getLabel());
                                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", mobileGrabGiftStatJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            GrabFreeGiftResult grabFreeGiftResult = (GrabFreeGiftResult) result;
                            if (grabFreeGiftResult != null) {
                                // A lost connection only re-enables the click so the user can try
                                // again with the same timestamp.
                                if (grabFreeGiftResult.getCode() == ResultCode.UNABLE_CONNECT_TO_SERVER.getCode()) {
                                    setClickable(true);
                                    return;
                                }
                                // Any other failure gives up on this timestamp, refills the
                                // retries and asks the server for fresh countdown info.
                                retryCount = 3;
                                resetState();
                                requestGiftInfo();
                            }
                        }
                    });
        } else {
            // No timestamp means no countdown was granted, so a click just resets and re-queries.
            resetState();
            requestGiftInfo();
        }
    }

    @Override
    public void onDataChanged(IssueKey type, Object data) {
        // The open-live message is accepted even before isLive reports true; a countdown message
        // needs the room to be live already.
        if ((IssueKey.ISSUE_MOBILE_FREE_GIFT_COUNT_DOWN.equals(type) || IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(type))
                && UserUtils.isLoggedIn() && !starMode) {
            if (IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(type) || LiveCommonData.isLive()) {
                // The 1.5-second delay runs before the tag is checked, so activity gift info
                // arriving in that window can still enable the request.
                postDelayed(new Runnable() {
                    public void run() {
                        final Object tag = getTag();
                        if (tag != null && (Boolean) tag) {
                            requestGiftInfo();
                        }
                    }
                }, 1500);
            }
        } else if (IssueKey.ROOM_ILLEGAL_FORCE_CLOSE.equals(type) || IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE.equals(type) || IssueKey.WEB_SOCKET_DISCONNECT.equals(type)) {
            resetState();
        } else if (IssueKey.ISSUE_MOBILE_ACTIVITY_GIFT_INFO.equals(type)) {
            // Reset first clears the tag; it becomes true again only when the gift image URL is
            // not empty, which also gates later countdown requests.
            resetState();
            if ((data != null) && (data instanceof FreeGiftInfoResult.Data)) {
                final FreeGiftInfoResult.Data activityGiftInfoResult = (FreeGiftInfoResult.Data) data;
                attended = activityGiftInfoResult.getStarInfo().isAttend();
                if (!StringUtils.isEmpty(activityGiftInfoResult.getGiftInfo().getGiftImg())) {
                    setTag(true);
                    // The icon is loaded at 40dp square, with the default gift drawable as
                    // placeholder.
                    ImageUtils.loadImage(giftIcon, activityGiftInfoResult.getGiftInfo().getGiftImg(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_gift_icon);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommandCenter.getInstance().unregisterCommands(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The full background circle is drawn in the plain ring color without the shader, then the
        // gradient arc is drawn over it.
        paint.setShader(null);
        paint.setColor(ringColor); // 设置圆环的颜色
        canvas.drawArc(
                arcRect,// 圆弧所在的矩形区域
                0, // 开始角度
                360, // 扫过角度
                false,// 是否显示两端的射线
                paint); // paint画笔
        // setColor also took the ring color's alpha, so alpha is set back to 255 to draw the
        // gradient opaque.
        paint.setAlpha(255);
        paint.setShader(shader);
        canvas.drawArc(
                arcRect,// 圆弧所在的矩形区域
                startAngle, // 开始角度
                3.6f * percent, // 扫过角度
                false,// 是否显示两端的射线
                paint); // paint画笔
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        giftIcon = (ImageView) findViewById(R.id.free_gift_icon);
        this.setOnClickListener(this);
        // Starting from resetState keeps the view hidden and unclickable until a countdown is
        // granted.
        resetState();
    }

    public void onLogout() {
        resetState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateArcRect();
        // The gradient runs vertically from the arc's top to its bottom, starting color at the
        // top.
        shader = new LinearGradient(arcRect.left, arcRect.top, arcRect.left, arcRect.bottom, gradientStartColor,
                gradientEndColor, Shader.TileMode.MIRROR);
    }

    public void refreshTheLayout() {
        this.invalidate();
        this.requestLayout();
    }

    /**
     * ObjectAnimator calls this on each frame through the "percent" property, and each call
     * redraws the ring.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        this.refreshTheLayout();
    }

    public void setStarMode(boolean starMode) {
        this.starMode = starMode;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        // The arc rect is rebuilt because its inset depends on the stroke width.
        updateArcRect();
        this.refreshTheLayout();
    }

    public void showView() {
        // Visible only when logged in, attended, outside star mode and holding a grab timestamp;
        // this never hides the view, only resetState does.
        if (UserUtils.isLoggedIn() && attended && !starMode && grabTimestamp > 0) {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells a countdown that finished on its own apart from one cut short by cancel, which Android
     * animators report by calling onAnimationCancel before onAnimationEnd.
     */
    static final class CountdownEndListener extends AnimatorListenerAdapter {
        final FreeGiftRingView view;
        boolean cancelled = false;

        CountdownEndListener(FreeGiftRingView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationCancel(Animator anim) {
            this.cancelled = true;
        }

        @Override
        public final void onAnimationEnd(Animator anim) {
            // A natural end makes the gift claimable: clickable, full icon alpha, empty ring and
            // the pulse animation.
            if (!this.cancelled) {
                this.view.setClickable(true);
                this.view.setIconAlpha(255);
                this.view.setPercent(0);
                if (view.animatorSet == null) {
                    // The view springs from 0.8 to full size in 300ms, then after 200ms the icon
                    // pulses 1 to 1.5 to 1 every 1100ms without end.
                    final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.8f, 1.0f});
                    final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.8f, 1.0f});
                    scaleX.setInterpolator(new BounceInterpolator());
                    scaleY.setInterpolator(new BounceInterpolator());
                    final ObjectAnimator iconAnimatorX = ObjectAnimator.ofFloat(view.giftIcon, "scaleX", new float[]{1.0f, 1.5f, 1.0f});
                    final ObjectAnimator iconAnimatorY = ObjectAnimator.ofFloat(view.giftIcon, "scaleY", new float[]{1.0f, 1.5f, 1.0f});
                    iconAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
                    iconAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
                    iconAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
                    iconAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
                    scaleX.setDuration(300);
                    scaleY.setDuration(300);
                    iconAnimatorX.setDuration(1100);
                    iconAnimatorY.setDuration(1100);
                    iconAnimatorX.setStartDelay(200);
                    iconAnimatorY.setStartDelay(200);

                    this.view.animatorSet = new AnimatorSet();
                    this.view.animatorSet.play(scaleX).with(scaleY).before(iconAnimatorX).before(iconAnimatorY);
                    this.view.animatorSet.setInterpolator(new DecelerateInterpolator());
                }
                this.view.animatorSet.start();
            } else {
                // A cancelled countdown sends the view back to its hidden reset state.
                this.view.resetState();
            }
            // The flag is cleared because the same listener can see further runs of the reused
            // animator.
            this.cancelled = false;
        }
    }

}
