/*
 * Runs the bottom bar of a mobile live room: it floats tinted hearts and gift boxes up through
 * itself, drives the free-gift combo button's countdown, and opens the gift dialog and the more
 * menu. Events arrive through DataChangeNotification between attach and detach and go to
 * onDataChanged. Praise events build a HeartView tinted with a random color, and free-gift events
 * from other users in the same room build a gift-box ImageView; pathAnimator adds either one to
 * this layout and animates it. Count-down and room-open events call loadFreeGiftInfo, which feeds
 * the server's duration and timestamp into bindComboView. A tap on the combo view sends a grab
 * request and flies floatingView toward the top-left corner. Close and disconnect events stop the
 * countdown.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.FreeGiftInfoResult;
import com.welnotix.android.cloudapi.result.FreeGiftResult;
import com.welnotix.android.cloudapi.result.GrabFreeGiftResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.welnotix.android.widget.live.bottom.combo.ComboView;
import com.welnotix.android.widget.popwindow.MobileBottomAreaMoreMenuForAudience;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Random;

import org.json.JSONObject;

/**
 * 点赞或免费礼物 动画View
 */
public class HeartLayout extends RelativeLayout implements OnDataChangeObserver, View.OnClickListener {

    /**
     * Ten color strings; onDataChanged picks one uniformly at random for each heart and parses it
     * with Color.parseColor, so every entry must be a format that parseColor accepts.
     */
    private static final String[] heartColors = {"#FFC107", "#52B7FE", "#5ED06C", "#B17EFE","#93BDDE","#FF5582","#FB631C","#B0B2B7","#FF9E64","#0AA974"};

    /**
     * Built in init from the styled attributes; it animates every spawned heart or gift box, with
     * this layout acting as the container.
     */
    AbstractPathAnimator pathAnimator;
    private Random random;
    /**
     * Holds only the most recently created heart, because each praise event replaces it with a new
     * instance.
     */
    HeartView heartView;


    /**
     * Free-gift combo button, looked up in onFinishInflate and null before that.
     */
    ComboView comboView;
    /**
     * Built once by the first bindComboView call together with its click listener; later calls
     * only change its circle duration.
     */
    private ComboView.Params comboParams;
    private boolean inflated;
    private boolean openPending;
    /**
     * Server timestamp taken from the latest free-gift info or grab response, sent back with the
     * next grab request.
     */
    long grabTimeStamp;
    /**
     * Optional view that flies off on each logged-in combo tap; it is only touched when non-null.
     */
    View floatingView;
    /**
     * Keeps the current fly-away animation so a new tap can cancel it before starting another.
     */
    private AnimatorSet animatorSet;

    public HeartLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the HeartLayout styleable attributes (defaults apply when attrs is null) into a Config
     * and builds the PathAnimator from it.
     */
    private void init(AttributeSet attrs, int defStyle) {
        random = new Random();
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeartLayout, defStyle, 0);

        final AbstractPathAnimator.Config config = AbstractPathAnimator.Config.fromTypedArray(a);
        pathAnimator = new PathAnimator(config);

        // The TypedArray must be recycled after reading, and the config has already copied what it
        // needs.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each key is routed to onDataChanged; registration is redone on every attach because
        // detach removes it.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_LIVE_PRAISE_EFFECT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_LIVE_FREE_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_FREE_GIFT_COUNT_DOWN, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ROOM_ILLEGAL_FORCE_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_DISCONNECT, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A single removeObserver(this) drops every key registered in onAttachedToWindow, so no
        // events reach a detached layout.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only now, so these lookups cannot run in the constructor; if an id is
        // absent from the inflated layout, findViewById returns null and the next call throws.
        inflated = true;
        findViewById(R.id.id_gift_button).setOnClickListener(this);
        comboView = (ComboView) findViewById(R.id.id_user_meme_img);
        // A zero duration binds the params without starting the countdown, so the button stays
        // idle until free-gift info arrives.
        bindComboView(comboView, 0);
        // Shared with onClick, which dismisses it whenever the gift button is pressed.
        moreMenu = new MobileBottomAreaMoreMenuForAudience(getContext());
        moreMenu.setListener(new MobileBottomAreaMoreMenuForAudience.OnItemClickListener() {
            HeartLayout myLayout = HeartLayout.this;

            @Override
            public final void onItemClick(View v) {
                //清屏模式
                if (v.getId() == R.id.clean_screen) {
                    // Clean-screen mode is broadcast only while the layout is visible, but the
                    // analytics event below is sent either way.
                    if (myLayout.getVisibility() == View.VISIBLE) {
                        myLayout.moreMenu.dismiss();
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_type", "Android");
                        jsonObject.put("type", SensorsConfig.LiveMobileRoomType.MORE_CLEAR_SCREEN.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.orantation_switch) {//屏幕旋转
                    // Toggles orientation: landscape requests portrait and anything else requests
                    // landscape. The cast requires the host context to be a MobileLiveActivity.
                    if (myLayout.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ((MobileLiveActivity) myLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        myLayout.moreMenu.dismiss();
                    } else {
                        ((MobileLiveActivity) myLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        myLayout.moreMenu.dismiss();
                    }

                    // Broadcast after the request whichever way the orientation went.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ORANTATION_SWITCH);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_type", "Android");
                        jsonObject.put("type", SensorsConfig.LiveMobileRoomType.MORE_SWITCH_SCREEN.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * First call: builds comboParams with fixed 40dp sizes, colors and the grab click listener.
     * Later calls: only update the duration. Either way the params are reapplied, and a positive
     * duration resets the retry budget and starts the countdown.
     */
    private void bindComboView(ComboView view, long circleDuration) {
        if (comboParams == null) {
            comboParams = ComboView.Params.create()
                    .normalSize(DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40))
                    .pressedSize(DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40))
                    .useCircle()
                    .useCountDown()
                    .strokeWidth(DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2))
                    .colors(getResources().getColor(R.color.color_mobile_room_icon_bg), getResources().getColor(R.color.sliding_tab_select_bg))
                    .circleDuration(circleDuration).offset(DisplayUtils.dpToPx(-1.5F))
                    .clickListener(new ComboView.ComboClickListener() {
                        @Override
                        public final void onComboClick() {
                            // A logged-out tap only shows the login dialog; no request is sent and
                            // nothing flies.
                            if (UserUtils.isLoggedIn()) {
                                // The grab request and the fly animation below start together, so
                                // the animation does not wait for the server's answer.
                                MobileLiveAPI.grabFreeGift(UserUtils.getAccessToken(), UserUtils.getUserId(), LiveCommonData.getRoomId(), grabTimeStamp).enqueue(new RequestCallback() {
                                    @Override
                                    public void onRequestFailure(BaseResult baseResult) {
                                        GrabFreeGiftResult grabFreeGiftResult = (GrabFreeGiftResult) baseResult;
                                        // On failure, a positive remaining time keeps the
                                        // countdown going: it rebinds when the duration changed
                                        // and otherwise restarts the same one. Any other failure
                                        // stops the button.
                                        if (grabFreeGiftResult != null && grabFreeGiftResult.getData().getTime() > 0) {
                                            grabTimeStamp = grabFreeGiftResult.getData().getGrabGiftTimeStamp();
                                            if (comboView.getCircleDuration() != grabFreeGiftResult.getData().getTime()) {
                                                bindComboView(comboView, grabFreeGiftResult.getData().getTime());
                                            } else {
                                                comboView.startRun();
                                            }
                                        } else {
                                            comboView.stopRun();
                                        }
                                    }

                                    @Override
                                    public void onRequestSuccess(BaseResult result) {
                                        GrabFreeGiftResult grabFreeGiftResult = (GrabFreeGiftResult) result;
                                        if (grabFreeGiftResult != null) {
                                            grabTimeStamp = grabFreeGiftResult.getData().getGrabGiftTimeStamp();
                                            // Rebinds only when the server's time differs from the
                                            // current circle duration; otherwise it restarts the
                                            // run, and only this branch logs the free-gift
                                            // analytics event.
                                            if (comboView.getCircleDuration() != grabFreeGiftResult.getData().getTime()) {
                                                bindComboView(comboView, grabFreeGiftResult.getData().getTime());
                                            } else {
                                                comboView.startRun();

                                                try {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("client_type", "Android");
                                                    jsonObject.put("type", SensorsConfig.LiveMobileRoomType.FREE_MEMEDA.getLabel());
                                                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", jsonObject);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });

                                if (floatingView != null) {
                                    floatingView.setVisibility(VISIBLE);
                                    // Moves from the bottom-right corner toward the top-left. For
                                    // example, on a 1080x1920 screen at density 3, X ends at -1080
                                    // + 330 = -750 and Y ends at -1920 + 285 = -1635, or -1563 in
                                    // portrait with a 72px status bar added.
                                    ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(floatingView, "translationX", 0, -DisplayUtils.getScreenWidth() + DisplayUtils.dpToPx(110));
                                    int y = -DisplayUtils.getScreenHeight() +
                                            DisplayUtils.dpToPx(95);
                                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                        y += DisplayUtils.getStatusBarHeight();
                                    }
                                    ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(floatingView, "translationY", 0, y);
                                    ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(floatingView, "rotation", 0.0f, -18.0f, 33.0f, 0.0f);
                                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(floatingView, "scaleX", 1, 0.5f);
                                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(floatingView, "scaleY", 1, 0.5f);
                                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatingView, "alpha", 1f, 0.5f);
                                    // Listeners are removed before cancel because cancelling fires
                                    // onAnimationEnd, and the old listener would hide the view
                                    // that was just made visible.
                                    if (animatorSet != null && animatorSet.isRunning()) {
                                        animatorSet.removeAllListeners();
                                        animatorSet.cancel();
                                    }
                                    // Rotation runs from 600 ms to 2200 ms, so it finishes inside
                                    // the 3000 ms that the other animators share.
                                    rotationAnimator.setStartDelay(600);
                                    rotationAnimator.setDuration(1600);
                                    alphaAnimator.setDuration(3000);
                                    scaleXAnimator.setDuration(3000);
                                    scaleYAnimator.setDuration(3000);
                                    translateXAnimator.setDuration(3000);
                                    translateYAnimator.setDuration(3000);

                                    animatorSet = new AnimatorSet();
                                    animatorSet.play(translateXAnimator).with(translateYAnimator).with(rotationAnimator).with(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
                                    animatorSet.start();
                                    animatorSet.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public final void onAnimationEnd(Animator animation) {
                                            // Hides the view once the flight ends; a cancelled run
                                            // never gets here because its listeners were removed
                                            // first.
                                            floatingView.setVisibility(GONE);
                                        }
                                    });
                                }
                            } else {
                                LoginUtils.showLoginDialog(getContext());
                            }
                        }
                    });
            view.settingMorphParams(comboParams);
        } else {
            comboParams.circleDuration(circleDuration);
            view.settingMorphParams(comboParams);
        }

        // A duration of zero or less binds the params without calling startRun.
        if (circleDuration > 0) {
            // Refills the static retry budget used by loadFreeGiftInfo each time a countdown
            // starts.
            retryCount = 3;
            view.startRun();
        }


    }

    @Override
    public void clearAnimation() {
        // Clears every child's animation and then removes all children, including those inflated
        // from XML, not only floating hearts.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).clearAnimation();
        removeAllViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_gift_button:
                // Hides the keyboard first so it does not sit over the gift dialog.
                if (InputMethodUtils.isSoftInputEnabled()) {
                    InputMethodUtils.hideSoftInput(this);
                }
                if (UserUtils.isLoggedIn()) {
                    ShowUiUtils.showMobileGiftDialog(getContext(), null);
                } else {
                    LoginUtils.showLoginDialog(getContext());
                }
                // The menu may be open; the gift button closes it whether or not a dialog opens.
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.LiveMobileRoomType.GIFT.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * View当前是否可见
     *
     * @return true: View可见<br> false:View不可见
     */
    private boolean isViewVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // A praise event gets a heart only while the layout is visible and the app is in the
        // foreground. The color is picked before posting, and the heart is built in the posted
        // runnable.
        if (IssueKey.ISSUE_MOBILE_LIVE_PRAISE_EFFECT.equals(key) && this.isViewVisible()) {
            if (AppUtils.isAppInForeground()) {
                final int color = Color.parseColor(heartColors[random.nextInt(heartColors.length)]);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Without animation support the event is dropped and no view is added.
                        if (SDKVersionUtils.isAnimationSupported()) {
                            heartView = new HeartView(getContext());
                            Bitmap heartBitmap = heartView.getTintedBitmap(color);
                            Drawable heartDrawable = new BitmapDrawable(heartView.getResources(), heartBitmap);
                            heartView.setImageDrawable(heartDrawable);
                            pathAnimator.animate(heartView, HeartLayout.this);
                        }
                    }
                });
            }
        } else if (IssueKey.ISSUE_MOBILE_LIVE_FREE_GIFT.equals(key) && this.isViewVisible()) {
            if (AppUtils.isAppInForeground()) {
                FreeGiftResult freeGiftResult = (FreeGiftResult) value;
                // Skips gifts sent by the current user and gifts for other rooms, so only other
                // viewers' gifts in this room produce a box.
                if (UserUtils.getUserId() != freeGiftResult.getData().getUser().getId() && LiveCommonData.getRoomId() == freeGiftResult.getData().getRoomId()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SDKVersionUtils.isAnimationSupported()) {
                                ImageView imageView = new ImageView(getContext());
                                imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40)));
                                imageView.setImageResource(R.drawable.icon_color_gift_box);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                pathAnimator.animate(imageView, HeartLayout.this);
                            }
                        }
                    });
                }
            }
        }

        // Count-down and room-open events refresh the combo button. Logged-in users fetch info,
        // with room-open always fetching and count-down fetching only while live. Logged-out users
        // get a fixed duration of 8 * 4000 = 32000, which starts the countdown.
        if ((IssueKey.ISSUE_MOBILE_FREE_GIFT_COUNT_DOWN.equals(key) || IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(key)) && !openPending) {
            if (UserUtils.isLoggedIn()) {
                if (IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(key) || LiveCommonData.isLive()) {
                    loadFreeGiftInfo();
                }
            } else {
                bindComboView(comboView, 8 * 4000l);
            }
        } else if (IssueKey.ROOM_ILLEGAL_FORCE_CLOSE.equals(key) || IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE.equals(key) || IssueKey.WEB_SOCKET_DISCONNECT.equals(key)) {
            if (comboView != null)
                comboView.stopRun();
        }

    }

    /**
     * Static, so every HeartLayout instance shares the same budget; bindComboView resets it to 3
     * whenever a countdown starts.
     */
    static int retryCount = 3;

    /**
     * Fetches the free-gift time for the room. Success stores the grab timestamp and rebinds the
     * combo view with the returned duration. Failure retries after 2000 ms only for the two listed
     * codes and only while retryCount is above zero; from 3 this allows three retries, four
     * requests in total.
     */
    final void loadFreeGiftInfo() {
        MobileLiveAPI.getFreeGiftTime(UserUtils.getAccessToken(), LiveCommonData.getRoomId()).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                FreeGiftInfoResult freeGiftInfoResult = (FreeGiftInfoResult) baseResult;
                if (freeGiftInfoResult != null
                        && (freeGiftInfoResult.getCode() == ResultCode.UNABLE_CONNECT_TO_SERVER.getCode()
                        || freeGiftInfoResult.getCode() == ResultCode.FREE_GIFT_GET_USERINFO_ERROR.getCode()) && retryCount > 0) {
                    retryCount--;
                    // postDelayed runs the retry on this view's thread after 2000 ms.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFreeGiftInfo();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                FreeGiftInfoResult freeGiftInfoResult = (FreeGiftInfoResult) result;
                if (freeGiftInfoResult != null) {
                    // The stored timestamp is what the next grab request sends.
                    grabTimeStamp = freeGiftInfoResult.getData().getGrabGiftTimeStamp();
                    bindComboView(comboView, freeGiftInfoResult.getData().getTime());
                }
            }
        });
    }

    /**
     * Created in onFinishInflate; onClick checks it for null because it is unset before inflation.
     */
    MobileBottomAreaMoreMenuForAudience moreMenu = null;

}
