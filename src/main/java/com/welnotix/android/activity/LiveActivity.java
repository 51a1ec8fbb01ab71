package com.welnotix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.activity.user.account.BindMobileActivity;
import com.welnotix.android.activity.user.account.TelephonePrefixCodeActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.VideoPhoneAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Message.DrawRedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.ForceCloseModel;
import com.welnotix.android.cloudapi.data.Message.RedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.SendGiftModel;
import com.welnotix.android.cloudapi.data.Message.ShareAwards;
import com.welnotix.android.cloudapi.data.Message.VideoPhoneMessageCommon;
import com.welnotix.android.cloudapi.data.ShareAwardsData;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.MissionListResult;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.fragment.live.GiftEffectFragment;
import com.welnotix.android.fragment.live.LivePlayerFragment;
import com.welnotix.android.fragment.live.MyShowFragment;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.CallMonitor;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.ChatUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.EmotionLoader;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.NotificationUtils;
import com.welnotix.android.utils.PropertyConfigUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.common.RelativeLayoutWithRelativeScreenRatio;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.aspectratio.FixedAspectRatioView;
import com.welnotix.android.widget.dialog.FastSpeakDialog;
import com.welnotix.android.widget.dialog.GetBonusDialog;
import com.welnotix.android.widget.dialog.LineConversationDialog;
import com.welnotix.android.widget.dialog.MessageDialog;
import com.welnotix.android.widget.dialog.SwitchRoomDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.live.H5GameComWindow;
import com.welnotix.android.widget.live.bottom.LiveBottomArea;
import com.welnotix.android.widget.live.bottom.VideoPhoneView;
import com.welnotix.android.widget.live.center.LiveCenterFragment;
import com.welnotix.android.widget.live.chat.spannable_string.CommonData;
import com.welnotix.android.widget.live.game.redpacket.RedPacketView;
import com.welnotix.android.widget.live.game.slotmachine.SlotMachineDialog;
import com.welnotix.android.widget.live.game.star_pk.StarPKSuccessView;
import com.welnotix.android.widget.live.game.star_pk.StarPKView;
import com.welnotix.android.widget.live.gift.GiftListDialog;
import com.welnotix.android.widget.live.title.LiveTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveActivity extends BaseActivity implements CallMonitor.OnCallStateChangeListener, OnDataChangeObserver, LiveGuideHelper.OnCloseLiveRequestedListener {
    /**
     * Message id for polling whether the app is still in the foreground; while it is, the handler
     * re-sends it every MSG_CHECK_FOREGROUND_INTERVAL milliseconds.
     */
    private static final int MSG_CHECK_FOREGROUND = 5;
    /**
     * Delay in milliseconds between foreground polls, so a backgrounded app is noticed within
     * about half a second.
     */
    private static final int MSG_CHECK_FOREGROUND_INTERVAL = 500;
    /**
     * Message id scheduled from the SHUT_UP issue; when it fires the shut-up state of the room is
     * requested again so a timed mute can end.
     */
    private static final int CHECK_RECOVER = 6;

    /**
     * 延迟初始化StarPKView的时间
     */
    private static final long INIT_STAR_PK_VIEW_DELAY = 1500L;

    /**
     * Message id sent from onStart with INIT_STAR_PK_VIEW_DELAY, so the PK widget reloads its data
     * each time the screen becomes visible.
     */
    private static final int INIT_STAR_PK_VIEW = 7;

    /**
     * Mic-link states. Within this class the flow is: NONE or OTHER_CALLING goes to APPLY when
     * userApply succeeds, APPLY goes to APPLY_SUCCESS when the star requests the link, and most
     * resets go back to NONE or to OTHER_CALLING when another user holds the mic. CALLING and
     * APPLY_FAIL are never assigned directly here; they arrive only through setVideoPhoneStatus.
     */
    public static final int VIDEO_PHONE_STATUS_NONE = 0;
    public static final int VIDEO_PHONE_STATUS_APPLY = 1;
    public static final int VIDEO_PHONE_STATUS_CALLING = 2;
    public static final int VIDEO_PHONE_STATUS_OTHER_CALLING = 3;
    public static final int VIDEO_PHONE_STATUS_APPLY_FAIL = 4;
    public static final int VIDEO_PHONE_STATUS_APPLY_SUCCESS = 5;
    /**
     * Static, so the state outlives a single instance; it is reset to NONE by closeVideoPhone, by
     * the reset branches of onDataChanged and by finish() once the screen is really finishing.
     */
    public static int mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
    /**
     * Set in onCreate and cleared in finishActivity() and onDestroy(). MobileLiveActivity uses the
     * same pattern, which lets each screen close the other.
     */
    public static LiveActivity mLiveActivity;

    /**
     * Set only by the switch button of SwitchRoomDialog; finishActivity then keeps LiveCommonData
     * instead of resetting it and reopens the same star through ShowUtils.openRoom.
     */
    private boolean isSwitchRoomTypeRequest;
    private LiveGuideHelper mGuideHelper;
    private LivePlayerFragment mLivePlayerFragment;
    private LiveCenterFragment mLiveCenterFragment;
    private GiftEffectFragment mGiftEffectFragment;
    private ImageView mSwitchView;
    private MyShowFragment mMyShowFragment;
    private VideoPhoneView mVideoPhoneLayout;
    /**
     * Captured in onCreate; finishActivity and uMengStatistics subtract it from endTime to get the
     * time spent watching.
     */
    private long startTime;
    private long endTime;
    /**
     * Wall-clock start of the current mic link shown by MyShowFragment; 0 means no start time is
     * known yet, and closeVideoPhone sets it back to 0.
     */
    private long videoPhoneStartTime;
    /**
     * True while the player is shifted aside for a mic link; startVideoPhone does nothing when it
     * is already true, and updateSwitchVideoButton hides the stream and danmu switches while it
     * holds.
     */
    private boolean isShowVideoPhoneConnect;
    private LiveBottomArea mBottomArea;
    private LiveTitleView mLiveTitleView;
    private RedPacketView mRedPacketView;
    private StarPKView mStarPkView;
    /**
     * Single-button prompt reused by showSingleButtonDialog; the two dialog helpers each dismiss
     * the other dialog so only one is visible at a time.
     */
    private StandardPromptDialog mStandardPromptDialog;
    /**
     * Confirm dialog reused by showStandardDialog for leave and cancel confirmations.
     */
    private StandardDialog showDialog;

    private FrameLayout mGamefastEnterLayout;
    private FrameLayout mGameFastDirectEnterLayout;
    /**
     * Mission list copied from Cache by onMissionChanged.
     */
    private MissionListResult mResultList;

    /**
     * Popup that hosts an H5 game; a new one is built for every ISSUE_OPEN_GAME_WINDOW, and
     * finishActivity dismisses it if it is still showing.
     */
    private H5GameComWindow mH5GameWindows;


    /**
     * Read once in onCreate from GameUtils.isGameEnabled; when false the fast game entries stay
     * hidden and their click handlers do nothing.
     */
    private boolean isShowGame = true;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper; fastSpeakTask is posted to it as well.
     */
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_FOREGROUND: {
                    // When the app has left the foreground the poll stops: the stream is stopped
                    // if isHuntingAppOnTop reports true, otherwise a notification is shown that
                    // reopens this activity. Only while still in the foreground is the next poll
                    // scheduled.
                    if (!AppUtils.isAppInForeground()) {
                        if (AppUtils.isHuntingAppOnTop(LiveActivity.this)) {
                            mLivePlayerFragment.stopStream();
                        } else {
                            NotificationUtils.showLiveNotification(LiveActivity.this, LiveActivity.class);
                        }
                    } else {
                        mMessageHandler.sendEmptyMessageDelayed(MSG_CHECK_FOREGROUND, MSG_CHECK_FOREGROUND_INTERVAL);
                    }

                    break;
                }
                case CHECK_RECOVER: {
                    // The true argument here differs from the false used when the stream first
                    // connects in onDataChanged.
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getRoomId(), true));
                    break;
                }

                case INIT_STAR_PK_VIEW:
                    // The failure count is reset first so loadPkInfo starts a fresh attempt.
                    if (mStarPkView != null) {
                        mStarPkView.resetFailureCount();
                        mStarPkView.loadPkInfo();
                    }
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Closes an open mobile live screen before this one takes the static slot, so the two live
        // screens are not open together.
        if (MobileLiveActivity.mMobileLiveActivity != null) {
            MobileLiveActivity.mMobileLiveActivity.closeActivity();
        }
        mLiveActivity = this;
        // Native libraries are loaded before the streaming SDK below is initialised.
        if (!Application.areNativeLibsLoaded()) {
            Application.loadNativeLibs();
        }
        //加载表情
        if (!EmotionLoader.getInstance().isLoading() && !EmotionLoader.getInstance().isLoaded()) {
            EmotionLoader.getInstance().loadEmotions();
        }
        // 初始化sdk
        if (!WrapZegoApiManager.getInstance().isInitialized()) {
            // The last server type chosen defaults to 1; types 1 and 3 initialise the SDK with
            // false (logged as formal mode), any other value with true (logged as test mode).
            // Initialisation runs only once per process.
            int type = Preferences.getIntPref("last_connect_server_type_key", 1);
            if (type == 1 || type == 3) {
                WrapZegoApiManager.getInstance().init(Application.getContext(), false);
                LogUtils.debug("WrapZegoApiManager", "initSDK 正试模式");
            } else {
                WrapZegoApiManager.getInstance().init(Application.getContext(), true);
                LogUtils.debug("WrapZegoApiManager", "initSDK 测试模式");
            }
        }
        // User info is pushed to the SDK on every create, even when it was initialised earlier, so
        // it follows the currently logged-in account.
        WrapZegoApiManager.getInstance().setUserInfo();
        // super.onCreate runs only after the SDK and libraries are ready.
        super.onCreate(savedInstanceState);
        // 维持屏幕常亮
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 清除上一次的数据
        LiveCommonData.reset();
        // 解析传递过来的数据
        LiveCommonData.parseIntent(getIntent());

        //添加parent app昵称
        addParentNickName(getIntent());

        //记录开始时间
        startTime = System.currentTimeMillis();
        // 添加至最近访问列表
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));

        // 加载道具列表
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        // The content view is set after LiveCommonData is filled, because fragments in this layout
        // read it while they are created.
        setContentView(R.layout.layout_live);
        findViewById(R.id.video_layout).setOnClickListener(mClickListener);
        findViewById(R.id.game_fast_enter).setOnClickListener(mClickListener);
        mGameFastDirectEnterLayout = (FrameLayout) findViewById(R.id.game_fast_direct_enter_layout);
        mGamefastEnterLayout = (FrameLayout) findViewById(R.id.game_fast_enter_layout);

        // Fragments are looked up from the inflated layout; the rest of the class uses them
        // without null checks, so the layout must keep these ids.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        mGiftEffectFragment = (GiftEffectFragment) fragmentManager.findFragmentById(R.id.fragment_gift_effect);
        mLivePlayerFragment = (LivePlayerFragment) fragmentManager.findFragmentById(R.id.fragment_live_ijk);
        mLiveCenterFragment = (LiveCenterFragment) fragmentManager.findFragmentById(R.id.fragment_live_center);
        mBottomArea = (LiveBottomArea) findViewById(R.id.live_bottom_area);
        // Picking a phone prefix opens TelephonePrefixCodeActivity with request code 1000; the
        // result returns through onActivityResult, which passes every result on to the bottom
        // area.
        mBottomArea.onPrefixCodeResult(new VerifyMobileDialog.PrefixCodeResult() {
            @Override
            public void onPrefixCodeRequested() {
                startActivityForResult(new Intent(LiveActivity.this, TelephonePrefixCodeActivity.class), 1000);
            }
        });
        // 输入框触摸监听
        mBottomArea.setTouchInputListener(new LiveBottomArea.OnTouchInputListener() {
            @Override
            public void onInputTouched() {
                // Touching the input box cancels a pending fast-speak prompt so it does not pop up
                // while the user types.
                stopFastSpeakTask();
            }
        });

        mRedPacketView = (RedPacketView) findViewById(R.id.id_red_packet);

        mLiveTitleView = (LiveTitleView) findViewById(R.id.id_live_title);
        // The title view reports close requests back to onLiveCloseRequested.
        mLiveTitleView.setLiveCloseListener(this);
        mLiveTitleView.delayedHideView();
        mStarPkView = (StarPKView) findViewById(R.id.id_star_pk_widget);

        mSwitchView = (ImageView) findViewById(R.id.ijk_video_switch);
        // The stream switch starts as not clickable; the player fragment holds the view and
        // supplies its click handler.
        mLivePlayerFragment.setSwitchView(mSwitchView);
        mSwitchView.setImageResource(R.drawable.icon_video_state);
        mSwitchView.setClickable(false);
        mSwitchView.setOnClickListener(mLivePlayerFragment.onClickSwitch());

        // Danmu display defaults to on; the same preference key is flipped by the click handler
        // below.
        final boolean isDanmuOpen = Preferences.getBooleanPref("show_text_marquee", true);
        mDanmuEffectSwitchView = (ImageView) findViewById(R.id.id_danmu_effect_switch);
        mDanmuEffectSwitchView.setImageResource(isDanmuOpen ? R.drawable.icon_danmu_open : R.drawable.icon_danmu_close);
        mDanmuEffectSwitchView.setOnClickListener(mClickListener);
        mLivePlayerFragment.setDanmuSwitchView(mDanmuEffectSwitchView);

        mMyShowFragment = (MyShowFragment) fragmentManager.findFragmentById(R.id.fragment_live_my_show);
        // The video-phone view lives inside the star data card of the center fragment, not
        // directly in this activity's layout.
        mVideoPhoneLayout = (VideoPhoneView) mLiveCenterFragment.getStarDataCardView().findViewById(R.id.video_phone_view);
        mVideoPhoneLayout.setButtonListeners(videoPhoneBottomButtonOnclick, videoPhoneCancelOnclick);
        mVideoPhoneLayout.setVideoPhoneCallback(new VideoPhoneView.VideoPhoneCallback() {
            @Override
            public void onCancelStarApply() {
                userCancelStarApply();
            }
        });

        // Family rooms show the broadcast-gift guide, other rooms the input-gift guide; the helper
        // decides whether it is still needed.
        mGuideHelper = new LiveGuideHelper(this);
        if (LiveCommonData.getRoomType().equals(RoomType.FAMILY)) { // 家族房
            mGuideHelper.showLiveGuideIfNeeded(LiveGuideHelper.GUIDE_TYPE_BROADCAST_GIFT);
        } else {
            mGuideHelper.showLiveGuideIfNeeded(LiveGuideHelper.GUIDE_TYPE_INPUT_GIFT);
        }

        // Lets a notification close the room. The receiver is unregistered in finishActivity(),
        // or in onDestroy when the screen goes away without it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_close_live_from_notify");
        registerReceiver(mReceiver, intentFilter);

        // Every observer registered here is removed in one removeObserver(this) call, in
        // finishActivity and again in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SEND_GIFT_COMPLETED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SHUT_UP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.LIVE_CENTER_CLICK, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_COMPLETED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.VIDEO_ASPECT_RATIO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.VIDEO_STREAM_REQUEST_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ROOM_ILLEGAL_FORCE_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_SHARE_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_USER_APPLY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_REFUSE_USER_APPLY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_STAR_REQUEST_APPLY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_PEOPLE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_STAR_CANCEL_APPLY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_USER_REFUSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_USER_ACCEPT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_USER_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_PHONE_STAR_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_VIDEOPHONE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NETWORK_DISCONNECTION, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_GAME_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_SHARE_AWARDS_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_REFRESH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FAST_GAME_DISP_SWITCHER, this);

        // 向服务请求观众列表
        requestAudienceList();
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DataChangeNotification.getInstance().postIssue(IssueKey.VIDEO_STREAM_REQUEST_FINISH);
            }
        }, 500L);
        // Schedules the fast-speak prompt only when enableFastSpeak allows it.
        startFastSpeakTask();


        // Shows the direct game entry only when games are enabled; otherwise both game entries are
        // hidden.
        isShowGame = GameUtils.isGameEnabled();
        if (isShowGame) {
            initFastGameEnterBtn();
        } else {
            hidenFastGameEntry();
        }
    }

    /**
     * Assigned in onCreate and updated by the danmu click handler.
     */
    private ImageView mDanmuEffectSwitchView;

    public LivePlayerFragment getLivePlayerFragment() {
        return mLivePlayerFragment;
    }

    /**
     * Changes the shared state and posts ISSUE_UPDATE_VIDEOPHONE so views bound to it redraw;
     * within this class it is the only way the CALLING and APPLY_FAIL states are set.
     */
    public void setVideoPhoneStatus(int status) {
        mVideoPhoneStatus = status;
        DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
    }

    /**
     * Called on each resume and whenever a room red-packet notice arrives, so the red-packet view
     * follows the server.
     */
    private void getRedPacketInfo() {
        RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getRoomId());
    }

    /**
     * 客户端快聊，满足条件时30秒后弹出快聊
     */
    public void startFastSpeakTask() {
        // enableFastSpeak also builds mFastSpeakDialog as a side effect, so the task posted here
        // shows that dialog 30 seconds later.
        if (enableFastSpeak()) {
            mMessageHandler.postDelayed(fastSpeakTask, 30000L);
        }
    }

    /**
     * 停止快聊任务
     */
    public void stopFastSpeakTask() {
        // Removes only a pending run; a dialog already on screen stays open.
        if (fastSpeakTask != null) {
            mMessageHandler.removeCallbacks(fastSpeakTask);
        }
    }

    /**
     * 已登录、有快聊配置、未绑定手机、不是主播本人且当天未弹出过快聊时才需要弹出快聊
     */
    private boolean enableFastSpeak() {
        // All must hold: logged in, an open fast-message config, no mobile number on the account,
        // the viewer is not the star, and no prompt shown today. Any failure leaves flag false and
        // the dialog unchanged.
        boolean flag = false;
        if (UserUtils.isLoggedIn()) {
            List<String> content = getFastMessages();
            if (content != null) {
                final UserInfo userInfo = UserUtils.getUserInfo().getData();
                if (StringUtils.isEmpty(userInfo.getDetailInfo().getMobile()) && userInfo.getId() != LiveCommonData.getStarId()) {
                    // The last prompt day is stored per user id, so each account on the device
                    // gets its own daily limit.
                    String beforeDay = Preferences.getStringPref("user_fast_speak_date_" + userInfo.getId(), "");
                    // Comparing the stored string with today's formatted date means a prompt shown
                    // yesterday allows a new one today.
                    if (!DateUtils.formatNow(0).equals(beforeDay)) {
                        mFastSpeakDialog = new FastSpeakDialog(LiveActivity.this, content);
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    // 快聊弹框
    private FastSpeakDialog mFastSpeakDialog;

    // 快聊任务
    private Runnable fastSpeakTask = new Runnable() {
        @Override
        public void run() {

            // Runs only when a dialog was built and is not already showing; the day flag is
            // written before showing so the prompt appears at most once per day even if the dialog
            // is closed at once.
            if (mFastSpeakDialog != null && !mFastSpeakDialog.isShowing()) {
                setFastSpeakFlag();
                mFastSpeakDialog.show();
                try {
                    String quickSpeech = SensorsConfig.QuickSpeechType.QUICK_SPEECH_TRIGGER.getLabel();
                    JSONObject obj = new JSONObject();
                    // The user id goes into the tracking event only for a positive id; JSON or
                    // tracking errors are caught so the dialog still shows.
                    if (UserUtils.getUserId() > 0) {
                        obj.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    }
                    obj.put("client_type", "Android");
                    obj.put("first_chat", quickSpeech);
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("chat", obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reads the message_guide property as JSON with Gson into a map; the content list is returned
     * only when open equals 1, otherwise null.
     */
    private List<String> getFastMessages() {
        String messageGuide = (String) Cache.getPropertiesList().get("message_guide");
        if (messageGuide != null) {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = new Gson().fromJson(messageGuide, type);

            if (map != null) {
                Object value = map.get("content");
                ArrayList<String> content = (ArrayList) value;
                value = map.get("open");
                String open = String.valueOf(value);
                // Gson turns JSON numbers in an Object map into Double, so an open value of 1
                // becomes 1.0 and prints as "1.0"; the "1" branch covers it when stored as a
                // string.
                if ("1.0".equals(open) || "1".equals(open)) {

                    return content;
                }
            }
        }
        return null;
    }

    /**
     * 设置快聊弹框标志
     */
    private void setFastSpeakFlag() {
        // Saves today's date under the same per-user key enableFastSpeak reads; commit writes at
        // once, before the dialog is shown.
        final long id = UserUtils.getUserId();
        final String fastSpeakDate = "user_fast_speak_date_" + id;
        String beforeDay = Preferences.getStringPref(fastSpeakDate, "");
        String currentDay = DateUtils.formatNow(0);
        if (!currentDay.equals(beforeDay)) {
            Preferences.edit().putString(fastSpeakDate, currentDay).commit();
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Each CommandID is bound to a public method of this class by name and found through
        // reflection, so renaming onUploadUserInfoFinished, onLoginFinished or
        // onRequestRoomTypeSuccess breaks the mapping with NoSuchMethodException.
        CommandMapBuilder.of(this, map)
                .register(CommandID.UPLOAD_USER_INFO_FINISH, "onUploadUserInfoFinished")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinished")
                .register(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess");
    }

    /**
     * Applies only to the room now shown. When the type changes into FAMILY, both audience lists
     * are cleared, the live flag is taken from the reply and SWITCH_STAR_IN_LIVE is posted with
     * FAMILY; a change to any other type only stores the new type.
     */
    public void onRequestRoomTypeSuccess(Long ownerId, RoomType roomType, Boolean commond) {
        if (LiveCommonData.getRoomId() == ownerId) {
            RoomType oldRoomType = LiveCommonData.getRoomType();
            LiveCommonData.setRoomType(roomType);
            if (roomType != oldRoomType && roomType == RoomType.FAMILY) {
                // 清空常在内存中的观众列表
                LiveCommonData.getAudienceList().clear();
                LiveCommonData.getAudienceListCopy().clear();

                // 更新状态
                LiveCommonData.setLive(commond);

                // 切换房间
                DataChangeNotification.getInstance().postIssue(IssueKey.SWITCH_STAR_IN_LIVE, RoomType.FAMILY);
            }
        }
    }

    /**
     * Acts only while this activity is resumed. NEED_BIND_MOBILE opens a dialog leading to
     * BindMobileActivity; any other non-success code shows a toast, with a separate text for
     * AUTH_CODE_ERROR.
     */
    public void onGetBonusFinished(CommonResult commonResult) {
        if (ActivityManager.getInstance().isResumedActivity(this)) {
            if (commonResult.getResultCode() == ResultCode.NEED_BIND_MOBILE) {
                showStandardDialog(getString(R.string.please_bind_mobile), null, getString(R.string.bind_phone_num_now), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(LiveActivity.this, BindMobileActivity.class));
                    }
                }, 0);
            } else if (commonResult.getResultCode() != ResultCode.SUCCESS) {
                PromptUtils.showToast(commonResult.getResultCode() == ResultCode.AUTH_CODE_ERROR ? R.string.auth_code_error
                        : R.string.draw_bonus_fail);
            }
        }
    }

    /**
     * Looks up the send_gift entry of completed missions; 0 means it is not done, so the coin
     * reward of the send_gift mission is found and offered in a GetBonusDialog. If no such mission
     * is listed the dialog shows 0 coins.
     */
    public void onMissionChanged() {
        mResultList = Cache.getMissionList();
        int sendGift = (int) mResultList.getData().getCompletedMission().get("send_gift");
        if (sendGift == 0) {
            long coin = 0;
            for (MissionListResult.Data.Mission mission : mResultList.getData().getMissions()) {
                if (mission.getId().equals("send_gift")) {
                    coin = mission.getCoin();
                    break;
                }
            }
            GetBonusDialog getBonusDialog = new GetBonusDialog(LiveActivity.this, coin);
            getBonusDialog.setBonusType("send_gift");
            getBonusDialog.setCanceledOnTouchOutside(true);
            getBonusDialog.show();
        }
    }

    /**
     * Acts only when this is the current activity; a successful nickname change reconnects the
     * chat socket so the room sees the new name.
     */
    public void onUploadUserInfoFinished(CommonResult commonResult) {
        if (isCurrentActivity()) {
            if (commonResult.getResultCode() == ResultCode.MODIFY_NICKNAME_ILLEGAL) {
                PromptUtils.showToast(R.string.modify_nick_name_fail);
            } else {
                final boolean success = commonResult.getResultCode() == ResultCode.SUCCESS;
                PromptUtils.showToast(success ? R.string.modify_nick_name_success : R.string.modify_nick_name_fail);

                // 重连聊天室
                if (success) {
                    CommandCenter.getInstance().execute(new Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getRoomId(), true));
                }
            }
        }
    }

    /**
     * On success the fast-speak timer is stopped, the chat socket reconnected and login-dependent
     * state rebuilt: a chat target equal to the new user is cleared, the user is removed from both
     * audience lists, share-award state is refreshed and fast speak is scheduled again for the new
     * account.
     */
    public void onLoginFinished(CommonResult loginResult) {
        if (loginResult.getResultCode() == ResultCode.SUCCESS) {
            stopFastSpeakTask();
            // 重连聊天室
            CommandCenter.getInstance().execute(new Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getRoomId(), true));
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO, UserUtils.getAccessToken()));
            if (LiveCommonData.getCurrentTo() != null && LiveCommonData.getCurrentTo().getId() == UserUtils.getUserId()) {
                LiveCommonData.setCurrentTo(null);
            }

            LiveCommonData.setFlagA(false);
            LiveCommonData.markStartTime();
            MessageDialog.friendState = 0;

            if (mBottomArea != null) {
                mBottomArea.refreshTarget();
            }

            DataChangeNotification.getInstance().postIssue(IssueKey.CLEAR_PRIVATE_MESSAGE);
            CommandCenter.getInstance().execute(new Command(CommandID.SHOW_STAR_WELCOME_MSG, this));
            CommonData.reset();

            removeSelfTarget(LiveCommonData.getAudienceList());
            removeSelfTarget(LiveCommonData.getAudienceListCopy());

            // 刷新当天分享状态
            getShareAwardsState();

            startFastSpeakTask();
        }
    }

    /**
     * Removes the first entry whose id equals the logged-in user and stops there; a null list is
     * ignored.
     */
    private void removeSelfTarget(List<To> list) {
        if (list != null) {
            Iterator<To> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == UserUtils.getUserId()) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        closeVideoPhone();
        setIntent(intent);
        addParentNickName(intent);
        // 重置消息弹框状态
        MessageDialog.friendState = 0;
        boolean closeLiveFormNotify = getIntent().getBooleanExtra("close_from_notify", false);
        DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_STOP_SPOOF_VIEW);
        if (closeLiveFormNotify) {
            finish();
        } else {
            long newRoomId = intent.getLongExtra("room_id", 0);
            if (newRoomId != LiveCommonData.getRoomId()) {
                stopFastSpeakTask();
                // 重置切换状态并停止当前流
                mLivePlayerFragment.resetSwitchState();
                mLivePlayerFragment.stopStream();
                LiveCommonData.resetWithIntent(intent);
                mLiveTitleView.setIsShowTitle(true);
                // The cover layout is shown while the new room is live and hidden otherwise, until
                // a video aspect ratio arrives.
                findViewById(R.id.fn_cover_layout).setVisibility(LiveCommonData.isLive() ? View.VISIBLE : View.GONE);
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
                DataChangeNotification.getInstance().postIssue(IssueKey.SWITCH_STAR_IN_LIVE);
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
                CommandCenter.getInstance().execute(new Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getRoomId(), true));

                // 通知礼物列表
                DataChangeNotification.getInstance().postIssue(IssueKey.SELECT_GIFT, null);

                // 重新设置快聊事件
                startFastSpeakTask();
            }
        }
    }

    /**
     * A non-empty parent_app extra overrides the group name; finishActivity then skips opening
     * MainActivity.
     */
    private void addParentNickName(Intent intent) {
        final String parent = intent.getStringExtra("parent_app");
        if (parent != null && !parent.isEmpty()) {
            // 设置 parent app 昵称
            LiveCommonData.setGroupNameOverride(parent);
        }
    }

    /**
     * Stores the room admin reply as the audience list result; failures are ignored and leave the
     * previous result in place.
     */
    private void requestAudienceList() {
        LiveAPI.getRoomAdmins(LiveCommonData.getRoomId()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                LiveCommonData.setAudienceListResult((AudienceListResult) result);

            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // Ignore
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes the chat target and guard count, removes the background live notification, and
        // hides the red-packet view before requesting its current state again.
        super.onResume();
        mBottomArea.refreshTarget();
        mLiveTitleView.updateGuardCount();
        DataChangeNotification.getInstance().postIssue(IssueKey.LIVE_ACTIVITY_RESUME);
        NotificationUtils.cancelLiveNotification(this);
        mRedPacketView.hide();
        getRedPacketInfo();
        getShareAwardsState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears keep-screen-on on the decor view when the screen loses focus.
        getWindow().getDecorView().setKeepScreenOn(false);
        DataChangeNotification.getInstance().postIssue(IssueKey.LIVE_ACTIVITY_PAUSE);
    }

    @Override
    protected void onStart() {
        // Returning to the foreground cancels any pending foreground poll, and star PK data is
        // reloaded after the delay.
        super.onStart();
        mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);

        mMessageHandler.sendEmptyMessageDelayed(INIT_STAR_PK_VIEW, INIT_STAR_PK_VIEW_DELAY);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Foreground polling starts only while a stream is playing; a stopped player needs no
        // notification or stream stop.
        if (mLivePlayerFragment.isPlaying()) {
            mMessageHandler.sendEmptyMessage(MSG_CHECK_FOREGROUND);
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still open, removes all handler messages and observers, and clears
        // the static reference only if it still points here, since a newer instance may already
        // hold it.
        super.onDestroy();
        GiftListDialog.release();
        if (mStandardPromptDialog != null && mStandardPromptDialog.isShowing()) {
            mStandardPromptDialog.dismiss();
        }
        if (showDialog != null && showDialog.isShowing()) {
            showDialog.dismiss();
        }
        if (mFastSpeakDialog != null && mFastSpeakDialog.isShowing()) {
            mFastSpeakDialog.dismiss();
        }
        mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
        mMessageHandler.removeMessages(CHECK_RECOVER);
        mMessageHandler.removeMessages(INIT_STAR_PK_VIEW);
        DataChangeNotification.getInstance().removeObserver(this);
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered in finishActivity().
        }
        stopFastSpeakTask();
        ChatUtils.getInstance().clear();
        if (mLiveActivity == this) {
            mLiveActivity = null;
        }
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the video area first exits an H5 game that needs logout, then hides the
            // keyboard, the emoji panel or toggles the title, in that order.
            switch (v.getId()) {
                case R.id.video_layout:
                    if (mH5GameWindows != null && mH5GameWindows.isShowing() && mH5GameWindows.logoutRequired)
                        mH5GameWindows.exitGame();
                    hideShowingView();
                    break;
                case R.id.game_fast_enter:
                    // Opens the game list only for a logged-in user and when games are enabled;
                    // otherwise the login dialog is shown.
                    if (UserUtils.isLoggedIn()) {
                        if (isShowGame) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("client_type", "Android");
                                obj.put("type", SensorsConfig.LiveRoomType.FASTER_GAME_TOP.getLabel());
                                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", obj);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(LiveActivity.this, GameGridListActivity.class);
                            LiveActivity.this.startActivity(intent);
                        }
                    } else
                        LoginUtils.showLoginDialog(LiveActivity.this);
                    break;
                case R.id.id_danmu_effect_switch:
                    // Flips the stored danmu flag: for example, a stored true becomes false, so
                    // the closed icon and the off toast appear and false is saved.
                    final boolean isDanmuOpened = !(Preferences.getBooleanPref("show_text_marquee", true));
                    mDanmuEffectSwitchView.setImageResource(isDanmuOpened ? R.drawable.icon_danmu_open : R.drawable.icon_danmu_close);
                    LiveCommonData.setShowTextMarquee(isDanmuOpened);
                    PromptUtils.showToast(isDanmuOpened ? R.string.danmu_effect_on : R.string.danmu_effect_off);
                    Preferences.edit().putBoolean("show_text_marquee", isDanmuOpened).apply();
                    break;
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on the close action; finish() still asks for confirmation first when a mic
            // link is active.
            if (intent.getAction().equals("action_close_live_from_notify")) {
                finish();
            }
        }
    };

    private View.OnClickListener videoPhoneCancelOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // During an application (APPLY with the room-close flag) the user must confirm before
            // the apply is withdrawn; after the star accepted (APPLY_SUCCESS) the acceptance is
            // refused at once and star info is fetched again 500 ms later.
            if ((mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY) && LiveCommonData.isRoomCloseFlag()) {
                showStandardDialog(getString(R.string.cancel_apply_dialog_main_text), getString(R.string.cancel_apply_dialog_vice_text), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userCancelApply();
                    }
                }, 0);
            } else if ((mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY_SUCCESS)) {
                userCancelStarApply();
                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);
            }
        }
    };

    private View.OnClickListener videoPhoneBottomButtonOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same button applies in NONE or OTHER_CALLING, hangs up in CALLING when the mute
            // flag marks the user as on the mic, refreshes the card after a failed application and
            // starts pushing the user's own stream after acceptance.
            if ((mVideoPhoneStatus == VIDEO_PHONE_STATUS_NONE) || (mVideoPhoneStatus == VIDEO_PHONE_STATUS_OTHER_CALLING)) {
                userApply();
            } else if ((mVideoPhoneStatus == VIDEO_PHONE_STATUS_CALLING) && LiveCommonData.isMuteFlag()) {
                userClose();
                closeVideoPhone();
                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);
            } else if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY_FAIL) {
                mLiveCenterFragment.checkStarDataView();
                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);
            } else if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY_SUCCESS) {
                startVideoPhone(String.valueOf(UserUtils.getUserId()), 0);
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
            }
        }
    };

    /**
     * Leaves without any confirmation, first hanging up, withdrawing the application or closing
     * another user's link as the current state needs; the room-limit dialog uses it.
     */
    public void closeActivity() {
        if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_CALLING && LiveCommonData.isRoomCloseFlag()) {
            userClose();
            closeVideoPhone();
        } else if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY && LiveCommonData.isRoomCloseFlag()) {
            userCancelApply();
        } else if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_OTHER_CALLING) {
            closeVideoPhone();
        }
        finishActivity();
    }

    @Override
    public void finish() {
        if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_CALLING && LiveCommonData.isRoomCloseFlag()) {
            showStandardDialog(getString(R.string.text_quit_connecting_hint), null, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClose();
                    closeVideoPhone();
                    finishActivity();
                }
            }, 3);
        } else if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY && LiveCommonData.isRoomCloseFlag()) {
            showStandardDialog(getString(R.string.text_quit_connecting_hint), null, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userCancelApply();
                    finishActivity();
                    mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                }
            }, 3);
        } else {
            if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_OTHER_CALLING && !LiveCommonData.isRoomCloseFlag()) {
                closeVideoPhone();
            }
            finishActivity();

        }
        // Runs only once the screen is really finishing, not while the confirmation dialog is open.
        if (isFinishing()) {
            mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
        }
    }

    /**
     * Does nothing when there is no game config; a missing fast game id (0) or an id with no game
     * item hides the direct entry instead.
     */
    private void initFastGameEnterBtn() {
        final GameUtils.GameConfigModel config = GameUtils.getGameConfig();
        if (config != null) {
            final int gameId = config.getFasterGameId();
            final GameUtils.GameItemInfo gameItem = GameUtils.getGameById(this, gameId);
            if (gameId != 0 && gameItem != null && isShowGame) {
                FrameLayout directEnterLayout = (FrameLayout) findViewById(R.id.game_fast_direct_enter_layout);
                final RoundImageView avatarImg = (RoundImageView) directEnterLayout.findViewById(R.id.game_fast_direct_enter_1);
                directEnterLayout.setVisibility(View.VISIBLE);
                String gameUrl = gameItem.getPicUrl();
                // An empty picture url falls back to the default game image; otherwise the image
                // loads at the view size or a default size.
                if (TextUtils.isEmpty(gameUrl)) {
                    avatarImg.setImageResource(R.drawable.img_game_default);
                } else {
                    ImageUtils.loadImage(avatarImg, gameUrl, AppUtils.getViewWidthOrDefault(avatarImg), AppUtils.getViewHeightOrDefault(avatarImg), R.drawable.img_game_default);
                }
                findViewById(R.id.game_fast_direct_enter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ids 9 and 3 open the game grid list with a key; id 6 opens the slot
                        // machine dialog after 500 ms on the top activity unless real-name auth is
                        // required but missing; other games with an apk url open full screen in
                        // BannerActivity or as the in-room window.
                        if (gameId == 9) {
                            ShowUtils.openGameGridList("download_fish");
                        } else if (gameId == 3) {
                            ShowUtils.openGameGridList("download_dezhou");
                        } else if (gameId == 6) {
                            if (PropertyConfigUtils.isRealNameAuthPassed(gameItem) && !UserUtils.isRealAuthed()) {
                                ShowUtils.showRealNameAuthDialog(LiveActivity.this);
                                return;
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new SlotMachineDialog(ActivityManager.getInstance().getTopActivity()).show();
                                }
                            }, 500);
                            SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_SLOT_GAME.getLabel();
                        } else if (gameItem != null && !TextUtils.isEmpty(gameItem.getApkUrl())) {
                            if ("1".equals(gameItem.getFullScreen())) {
                                if (PropertyConfigUtils.isRealNameAuthPassed(gameItem) && !UserUtils.isRealAuthed()) {
                                    ShowUtils.showRealNameAuthDialog(LiveActivity.this);
                                    return;
                                }
                                final String gameTitle = gameItem.getName();
                                final String gameUrl = gameItem.getApkUrl();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(LiveActivity.this, BannerActivity.class);
                                        intent.putExtra("title", gameTitle);
                                        intent.putExtra("click_url", gameUrl);
                                        intent.putExtra("hide_share", true);
                                        LiveActivity.this.startActivity(intent);
                                    }
                                }, 500);
                            } else {
                                DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_OPEN_GAME_WINDOW, gameItem);
                            }
                        }

                        // The click is tracked after any branch, including ones that did nothing;
                        // the early returns for real-name auth skip it.
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("client_type", "Android");
                            obj.put("type", SensorsConfig.LiveRoomType.HOT_GAME.getLabel());
                            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", obj);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                findViewById(R.id.game_fast_direct_enter_layout).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Reports the watch time to the analytics service in seconds, from startTime in onCreate to
     * now.
     */
    private void uMengStatistics() {
        endTime = System.currentTimeMillis();
        MobclickAgent.onEventValue(this, "APP观看视频时长", null, TimeUtils.toSeconds(endTime - startTime));
    }

    /**
     * super.finish runs first so isFinishing is true for every later check; the rest sits in one
     * try block, so an exception part-way skips the remaining clean-up but leaves the screen
     * finishing.
     */
    private void finishActivity() {
        super.finish();
        try {
            DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_CLOSE_LIVE_ROOM);
            uMengStatistics();
            // 神策统计
            try {
                SensorsConfig.distinctId = "";
                JSONObject properties = new JSONObject();

                endTime = System.currentTimeMillis();
                // Stay time is capped at 480 seconds: a 600-second visit reports 480, and
                // event_duration copies it only when the room is live, otherwise 0.
                int stayDuration = TimeUtils.toSecondsInt(endTime - startTime);
                if (stayDuration > 480) { // 停留时长上限为480
                    stayDuration = 480;
                }
                properties.put("stay_duration", stayDuration);
                if (LiveCommonData.isLive()) {
                    properties.put("event_duration", stayDuration);
                } else {
                    properties.put("event_duration", 0);
                }
                if (UserUtils.getUserId() > 0) {
                    properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                }
                // The room id is reported when positive, otherwise the star id when positive; with
                // neither, no starId is sent.
                if (LiveCommonData.getRoomId() > 0)
                    properties.put("starId", String.valueOf(LiveCommonData.getRoomId()));
                else if (LiveCommonData.getStarId() > 0)
                    properties.put("starId", String.valueOf(LiveCommonData.getStarId()));
                if (!TextUtils.isEmpty(LiveCommonData.getStarNickName()))
                    properties.put("starName", LiveCommonData.getStarNickName());
                properties.put("roomType", "传统");
                if (!TextUtils.isEmpty(SensorsConfig.channelName)) {
                    properties.put("videoChannel", SensorsConfig.channelName);
                }

                properties.put("client_type", "Android");
                properties.put("is_mobile_room", SensorsConfig.ResultType.NO.getLabel());
                SensorsDataAPI.sharedInstance(this).track("watch_video", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
            // A room-type switch keeps LiveCommonData because openRoom below reads the star and
            // room data from it.
            if (!isSwitchRoomTypeRequest) {
                LiveCommonData.reset();
            }
            CommonData.reset();
            MessageDialog.friendState = 0;
            mGiftEffectFragment.stopGift();

            // After a room-type switch the same star is reopened; when this is the only activity
            // and no parent app overrides the group name, MainActivity is started so the user does
            // not leave the app; with other activities open nothing is started.
            if (isSwitchRoomTypeRequest || ActivityManager.getInstance().getActivities().size() > 1) {
                if (isSwitchRoomTypeRequest) {
                    ShowUtils.openRoom(LiveActivity.this, new StarRoomInfo(
                            true,
                            LiveCommonData.getStarId(),
                            LiveCommonData.getStarId(),
                            LiveCommonData.getStarPicUrl(),
                            LiveCommonData.getRoomPicUrl(),
                            LiveCommonData.getStarNickName(),
                            0,
                            0,
                            "",
                            0,
                            0,
                            0,
                            LiveCommonData.getVideoType(),
                            LiveCommonData.getRoomType().getValue(),
                            null));
                }
            } else {
                if (TextUtils.isEmpty(LiveCommonData.getGroupNameOverride()) && !Application.isLauncherIconMissing())
                    startActivity(new Intent(this, MainActivity.class));
            }
            mLiveActivity = null;
            mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
            mMessageHandler.removeMessages(CHECK_RECOVER);
            mMessageHandler.removeMessages(INIT_STAR_PK_VIEW);
            DataChangeNotification.getInstance().removeObserver(this);
            // Unregistered here, so the later call in onDestroy raises IllegalArgumentException,
            // which it catches.
            unregisterReceiver(mReceiver);
            // Clears the stored room id for share records.
            Preferences.edit().putLong("star_room_id_share_record", 0L).apply();

            // 清理切换Dialog
            try {
                if (SwitchRoomDialog.getInstance() != null)
                    SwitchRoomDialog.getInstance().dismiss();
            } catch (Exception e) {
            }

            NotificationUtils.cancelLiveNotification(this);
            if (mH5GameWindows != null && mH5GameWindows.isShowing()) {
                mH5GameWindows.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disStarPkSuccess(String name) {
        StarPKSuccessView starPKSuccessView = (StarPKSuccessView) findViewById(R.id.id_star_pk);
        starPKSuccessView.showSuccess(name);
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        // Stays 0 unless the game window is opened from a game item.
        long gameId = 0;
        if (IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH.equals(key) || IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM.equals(key)) {
            finish();
        } else if (IssueKey.SEND_GIFT_COMPLETED.equals(key)) {
            ImageView imageView = (ImageView) value;
            if (imageView != null) {
                GiftUtils.playGiftAnimation(imageView, this);
            }
            GiftUtils.updateRecentGifts();
        } else if (IssueKey.SELECT_SEND_GIFT.equals(key)) {
            final ChatUserInfo userInfo = (ChatUserInfo) value;
            if (UserUtils.isLoggedIn()) {
                To toFriendInfo = AudienceUtils.createChatTo(userInfo, LiveCommonData.getAudienceListCopy());
                if (toFriendInfo != null && ActivityManager.getInstance().isResumedActivity(this)) {
                    ShowUiUtils.showGiftDialog(this, toFriendInfo);
                }
            } else {
                AppUtils.showLoginDialog(this);
            }
        } else if (IssueKey.SHUT_UP.equals(key)) {
            mMessageHandler.removeMessages(CHECK_RECOVER);
            // The SHUT_UP value is a duration in seconds: 60 schedules the recovery check after
            // 60000 ms, and a new value replaces any pending check.
            mMessageHandler.sendEmptyMessageDelayed(CHECK_RECOVER, (long) value * 1000);
        } else if (IssueKey.LIVE_CENTER_CLICK.equals(key)) {
            // A tap on the center closes, in order, the keyboard, then the emoji panel, and only
            // then hides the title bar if it is showing; it never opens the title bar.
            if (InputMethodUtils.isSoftInputEnabled()) {
                InputMethodUtils.hideSoftInput(findViewById(R.id.input_box));
            } else if (mBottomArea.isExpressionPanelVisible()) {
                mBottomArea.hideExpressionPanel();
            } else {
                if (mLiveTitleView.isShowing()) {
                    mLiveTitleView.toggle();
                    updateSwitchVideoButton();
                }
            }
        } else if (IssueKey.DOWNLOAD_COMPLETED.equals(key)) {
            // The value is an Object array with the file name at index 1 and the download's model
            // at index 2; only gift downloads start the gift animation.
            String fileName = (String) ((Object[]) value)[1];
            if (((Object[]) value)[2] instanceof SendGiftModel) {
                DataChangeNotification.getInstance().postIssue(IssueKey.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY, fileName);
            }
        } else if (IssueKey.VIDEO_ASPECT_RATIO.equals(key)) {
            // The ratio sets both the video container and the spacer view, then hides the cover
            // because video has arrived.
            float aspectRatio = (float) value;
            RelativeLayoutWithRelativeScreenRatio videoLayout = (RelativeLayoutWithRelativeScreenRatio) findViewById(R.id.video_layout);
            videoLayout.setAspectRatio(aspectRatio);
            videoLayout.requestLayout();

            FixedAspectRatioView viewSpace = (FixedAspectRatioView) findViewById(R.id.video_space_view);
            viewSpace.setAspectRatio(aspectRatio);
            viewSpace.requestLayout();

            mLiveTitleView.delayedHideView();
            findViewById(R.id.fn_cover_layout).setVisibility(View.GONE);
        } else if (IssueKey.VIDEO_STREAM_REQUEST_FINISH.equals(key)) {
            // Skipped when the screen is already finishing, so a late post after a fast exit does
            // not reconnect the socket. Family rooms request family info; other rooms request room
            // type and star info.
            if (!isFinishing()) {
                LiveCommonData.setShutUp(false);
                RequestUtils.refreshUserInfo(this, false, true, false, false);
                // 连接聊天服务
                CommandCenter.getInstance().execute(new Command(CommandID.CONNECT_SOCKET, LiveCommonData.getRoomId(), LiveCommonData.isNearEntry()));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getRoomId()));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getRoomId(), false));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO, UserUtils.getAccessToken()));
                requestSpoofInfo(LiveCommonData.getRoomId()); // 请求刷假信息

                if (LiveCommonData.getRoomType() == RoomType.FAMILY) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAMILY_ROOM_INFO, LiveCommonData.getRoomId()));
                } else {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE, LiveCommonData.getRoomId()));
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                }
                MobclickAgent.onEvent(this, "进入直播间并成功观看视频时间统计");
            }
        } else if (IssueKey.ROOM_ILLEGAL_FORCE_CLOSE.equals(key)) {
            final ForceCloseModel model = (ForceCloseModel) value;
            // Only a force-close aimed at the current room id shows the dialog.
            if (model != null && model.getData().getUserId() == LiveCommonData.getRoomId()) {
                showRoomIllegalStatusDialog(model.getData().getReason());
            }
        } else if (IssueKey.ISSUE_RED_PACKET_NOTIFY.equals(key)) {
            // Shows the packet view with its expire time, count, countdown, price and the sender's
            // picture.
            if (value instanceof RedPacketGiftInfoResult) {
                RedPacketGiftInfoResult redPacketGiftInfoResult = (RedPacketGiftInfoResult) value;
                long count = redPacketGiftInfoResult.getCount();
                long time = redPacketGiftInfoResult.getExpireTime();
                long countDown = redPacketGiftInfoResult.getTimeStamp();
                long price = redPacketGiftInfoResult.getPrice();

                String pic = redPacketGiftInfoResult.getData().getFromUser().getUserPic();
                mRedPacketView.show(time, count, countDown, price, pic);
            }
        } else if (IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY.equals(key)) {
            // A room notice only triggers a fresh request; the reply then updates the view.
            if (value instanceof RedPacketGiftInfo) {
                getRedPacketInfo();
            }
        } else if (IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY.equals(key)) {
            // Only the remaining count is updated; a notice without data is ignored.
            if (value instanceof DrawRedPacketGiftInfo && ((DrawRedPacketGiftInfo) value).getData() != null) {
                DrawRedPacketGiftInfo result = (DrawRedPacketGiftInfo) value;
                mRedPacketView.updateCount(result.getData().getCount());
            }
        } else if (IssueKey.ISSUE_STAR_PK_WIN_NOTIFY.equals(key)) {
            disStarPkSuccess((String) value);
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {

            //切换主播时，StarPK重新加载
            if (mStarPkView != null) {
                mStarPkView.resetFailureCount();
                mStarPkView.loadPkInfo();
            }
            // A star switch reloads PK data and collapses open subviews without finishing the
            // screen.
            onLiveCloseRequested(true);
        } else if (IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY.equals(key)) {
            if (mStarPkView != null) {
                mStarPkView.resetFailureCount();
                mStarPkView.loadPkInfo();
            }
        } else if (IssueKey.ISSUE_WECHAT_SHARE_FINISH.equals(key)) {
            mLiveCenterFragment.dismissUpgradeDialog();
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            try {
                RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
                // A limited room gets a dialog that cannot be dismissed by touch or back; its only
                // button leaves through closeActivity.
                if (data.getRoom().isRoomLimit()) {
                    StandardPromptDialog standardPromptDialog = new StandardPromptDialog(LiveActivity.this, new StandardPromptDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            closeActivity();
                        }
                    });
                    standardPromptDialog.setCanceledOnTouchOutside(false);
                    standardPromptDialog.setCancelable(false);
                    standardPromptDialog.setBuyingPrompt("该房间已被限制");
                    standardPromptDialog.setSureButtonText(getString(R.string.just_know_about_text));
                    standardPromptDialog.show();
                }
                // When the mic holds another user and video is playing, a link is shown for
                // viewing (type 1). Start time is derived once: if now is 1,000,000 ms and the
                // link has run 30,000 ms, the start is 970,000.
                if (data != null && data.getMicInfo() != null && data.getMicInfo().getUserInfo() != null && data.getMicInfo().getUserInfo().getId() > 0 && !mLivePlayerFragment.isAudioPlaying()) {
                    if (videoPhoneStartTime <= 0) {
                        videoPhoneStartTime = System.currentTimeMillis() - data.getMicInfo().getConnectTime();
                        mMyShowFragment.setStartTime(videoPhoneStartTime);
                    }
                    startVideoPhone(String.valueOf(data.getMicInfo().getUserInfo().getId()), 1);
                }
                if (data != null) {
                    // A live room of live type 2 offers a switch once, while no switch dialog
                    // exists; back finishes, switch sets isSwitchRoomTypeRequest before finishing
                    // so finishActivity reopens the room.
                    if (data.getRoom().getLiveType() == 2 && data.getRoom().isLive()) {
                        if (SwitchRoomDialog.getInstance() == null) {
                            SwitchRoomDialog switchRoomDialog = new SwitchRoomDialog(this, data.getRoom().getRoomId(), data.getUser().getNickName(), true);
                            switchRoomDialog.setBackButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            switchRoomDialog.setSwitchButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isSwitchRoomTypeRequest = true;
                                    finish();
                                }
                            });
                            switchRoomDialog.show();
                        }
                    }
                }

            } catch (Exception e) {

            }
        } else if (IssueKey.ISSUE_VIDEO_PHONE_USER_APPLY.equals(key)) {
            // 用户连麦申请消息在此无需处理
        } else if (IssueKey.ISSUE_VIDEO_PHONE_REFUSE_USER_APPLY.equals(key)) {
            // Applies only to the user's own pending application. Status returns to NONE, or
            // OTHER_CALLING when someone else holds the mic, the room-close flag is cleared, an
            // error dialog shows and star info is fetched again after 500 ms.
            if ((mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY) && LiveCommonData.isRoomCloseFlag()) {
                VideoPhoneMessageCommon videoPhoneMessageCommon = (VideoPhoneMessageCommon) value;
                RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
                if (videoPhoneMessageCommon.getData() != null) {
                    LiveCommonData.setMuteFlag(false);
                    mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                    if ((data.getMicInfo() != null) && (data.getMicInfo().getUserInfo() != null) && (data.getMicInfo().getUserInfo().getId() > 0)) {
                        if ((data.getMicInfo().getUserInfo().getId() != UserUtils.getUserId())) {
                            LiveCommonData.setMuteFlag(false);
                            mVideoPhoneStatus = VIDEO_PHONE_STATUS_OTHER_CALLING;
                        }
                    }
                }
                LiveCommonData.setRoomCloseFlag(false);
                showSingleButtonDialog(getString(R.string.error_apply_video_phone));
                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);
                DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
            }
        } else if (IssueKey.ISSUE_VIDEO_PHONE_STAR_REQUEST_APPLY.equals(key)) {
            VideoPhoneMessageCommon videoPhoneMessageCommon = (VideoPhoneMessageCommon) value;
            // A pending application becomes APPLY_SUCCESS; otherwise, when the request targets
            // this user in this room, open dialogs are closed and a line dialog is offered whose
            // choice pushes the user's own stream (type 0).
            if (mVideoPhoneStatus == VIDEO_PHONE_STATUS_APPLY) {
                mVideoPhoneStatus = VIDEO_PHONE_STATUS_APPLY_SUCCESS;
                DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
            } else if ((videoPhoneMessageCommon.getData().getRoomId() == LiveCommonData.getRoomId()) && (videoPhoneMessageCommon.getData().getToUserId() == UserUtils.getUserId())) {
                try {
                    if (mStandardPromptDialog != null && mStandardPromptDialog.isShowing()) {
                        mStandardPromptDialog.dismiss();
                    }
                    if (showDialog != null && showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    LineConversationDialog lineConversationDialog = new LineConversationDialog(this, new LineConversationDialog.OnLineSelectedListener() {
                        @Override
                        public void onLineSelected() {
                            startVideoPhone(String.valueOf(UserUtils.getUserId()), 0);
                        }
                    });
                    lineConversationDialog.setAudioMode(mLivePlayerFragment.isAudioPlaying());
                    lineConversationDialog.show();
                } catch (Exception e) {

                }
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
            }
        } else if (IssueKey.ISSUE_VIDEO_PHONE_PEOPLE_CHANGE.equals(key)) {
            // Any change of people on the mic is handled by fetching star info again.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
        } else if (IssueKey.ISSUE_VIDEO_PHONE_STAR_CANCEL_APPLY.equals(key)) {
            // The notice dialog shows only while the user had an application pending; the state is
            // then rebuilt from mic info as elsewhere and both flags cleared.
            if (LiveCommonData.isRoomCloseFlag()) {
                showSingleButtonDialog(getString(R.string.video_phone_star_close));
            }
            RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();

            if ((data.getMicInfo() != null) && (data.getMicInfo().getUserInfo() != null) && (data.getMicInfo().getUserInfo().getId() > 0)) {
                if ((data.getMicInfo().getUserInfo().getId() != UserUtils.getUserId())) {
                    mVideoPhoneStatus = VIDEO_PHONE_STATUS_OTHER_CALLING;
                } else {
                    mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                }
            } else {
                mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
            }
            LiveCommonData.setRoomCloseFlag(false);
            LiveCommonData.setMuteFlag(false);
            DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
            mVideoPhoneLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                }
            }, 500);
        } else if (IssueKey.ISSUE_VIDEO_PHONE_USER_REFUSE.equals(key)) {
            // Clears the local state only while a pending application is marked by the room-close
            // flag.
            if (LiveCommonData.isRoomCloseFlag()) {
                mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                LiveCommonData.setMuteFlag(false);
                LiveCommonData.setRoomCloseFlag(false);
            }
        } else if (IssueKey.ISSUE_VIDEO_PHONE_USER_ACCEPT.equals(key)) {
            // For this room: when the accepted user is the current user, only the mute flag is set
            // to mark the own link; another accepted user's stream is shown for viewing. Nothing
            // is started in audio mode, but star info is still fetched again after 500 ms.
            VideoPhoneMessageCommon videoPhoneMessageCommon = (VideoPhoneMessageCommon) value;
            if (videoPhoneMessageCommon.getData().getRoomId() == LiveCommonData.getRoomId()) {

                if (!mLivePlayerFragment.isAudioPlaying()) {
                    if (videoPhoneMessageCommon.getData() != null && videoPhoneMessageCommon.getData().getUserId() == UserUtils.getUserId() && UserUtils.getUserId() > 0) {
                        LiveCommonData.setMuteFlag(true);
                    } else {
                        LiveCommonData.setMuteFlag(false);
                        startVideoPhone(String.valueOf(videoPhoneMessageCommon.getData().getUserId()), 1);
                    }
                }

                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);

            }
        } else if (IssueKey.ISSUE_VIDEO_PHONE_USER_CLOSE.equals(key)) {
            VideoPhoneMessageCommon videoPhoneMessageCommon = (VideoPhoneMessageCommon) value;
            // Only a close for the current room ends the shown link.
            if (videoPhoneMessageCommon.getData().getRoomId() == LiveCommonData.getRoomId()) {
                closeVideoPhone();
                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);
            }
        } else if (IssueKey.ISSUE_VIDEO_PHONE_STAR_CLOSE.equals(key)) {
            // The notice shows only while the user was the one on the mic, marked by the mute
            // flag.
            if (LiveCommonData.isMuteFlag()) {
                showSingleButtonDialog(getString(R.string.video_phone_star_close));
            }
            VideoPhoneMessageCommon videoPhoneMessageCommon = (VideoPhoneMessageCommon) value;
            if (videoPhoneMessageCommon.getData().getRoomId() == LiveCommonData.getRoomId()) {
                closeVideoPhone();
                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);
            }
        } else if (IssueKey.ISSUE_CLOSE_VIDEOPHONE.equals(key)) {
            closeVideoPhone();
        } else if (IssueKey.INPUT_METHOD_OPENED.equals(key) || IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            // 输入法状态变化在此无需处理
        } else if (IssueKey.ISSUE_NETWORK_DISCONNECTION.equals(key)) {
            // A lost network ends the link only when the user is on the mic.
            if (LiveCommonData.isMuteFlag()) {
                showSingleButtonDialog(getString(R.string.video_phone_network_disconnection));
                closeVideoPhone();
            }
        } else if (IssueKey.ISSUE_OPEN_GAME_WINDOW.equals(key)) {
            // A game item builds its url from its apk url pattern with the access token, and for
            // ids other than 8 also the room id plus the platform suffix; a String value is used
            // as the url. Disabled games and missing real-name auth return early.
            String url = "";
            String gameTitle = "游戏";
            CrashReport.putUserData(getBaseContext(), "M12", "game crash0");
            if (value instanceof GameUtils.GameItemInfo) {
                GameUtils.GameItemInfo gameItemInfo = (GameUtils.GameItemInfo) value;
                if (gameItemInfo == null || !GameUtils.isGameEnabled())
                    return;
                if (PropertyConfigUtils.isRealNameAuthPassed(gameItemInfo) && !UserUtils.isRealAuthed()) {
                    ShowUtils.showRealNameAuthDialog(this);
                    return;
                }
                //id为8的游戏只拼接token，并使用游戏名作为标题
                if (gameItemInfo.getId() == 8) {
                    url = String.format(gameItemInfo.getApkUrl(), UserUtils.getAccessToken());
                    gameTitle = gameItemInfo.getName();
                } else {
                    url = String.format(gameItemInfo.getApkUrl(), UserUtils.getAccessToken(), LiveCommonData.getRoomId()) + "&p=android";
                }
                gameId = gameItemInfo.getId();
            } else if (value instanceof String) {
                url = (String) value;
            }

            if (url != null) {
                CrashReport.putUserData(getBaseContext(), "M12", "game crash1");
                int width = DisplayUtils.getScreenWidth();
                int height = DisplayUtils.getScreenHeight();
                CrashReport.putUserData(getBaseContext(), "M12", "game crash2");
                // The window height is the screen height minus the player view height and 60
                // pixels: a 1920 screen with a 608 player gives 1252, which is added to the url
                // and set on the window.
                int windowHeight = height - (mLivePlayerFragment.getView().getHeight() + 60);
                url += "&height=";
                url += windowHeight;
                mH5GameWindows = new H5GameComWindow(LiveActivity.this, url, gameId, gameTitle);
                CrashReport.putUserData(getBaseContext(), "M12", "game crash3");
                mH5GameWindows.setHeight(windowHeight);
                mH5GameWindows.setWidth(width);
                mH5GameWindows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                CrashReport.putUserData(getBaseContext(), "M12", "game crash4");
                CrashReport.putUserData(getBaseContext(), "M12", "game crash5");
                mH5GameWindows.showAtLocation(mBottomArea, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            }
        } else if (IssueKey.ISSUE_REFRESH_GAME_WINDOW.equals(key)) {
            if (mH5GameWindows != null && mH5GameWindows.isShowing()) {
                mH5GameWindows.reloadWebView();
            }
        } else if (IssueKey.IM_SHARE_AWARDS_MSG.equals(key)) {
            ShareAwards shareAwards = (ShareAwards) value;
            // The display text is built from the sharer's name and the experience gained, then
            // share state is fetched again.
            String message = "恭喜 " + shareAwards.getData().getName() + " 分享直播间获得" + shareAwards.getData().getExp() + "富豪值";
            shareAwards.getData().setMessage(message);
            mLiveCenterFragment.receivedShareAwardsMessage(shareAwards);
            getShareAwardsState();
        } else if (IssueKey.CHAT_PAGE_CHANGE.equals(key)) {
            // Chat pages 1 to 3 show the fast game entry; page 0 or 4 and above hide it.
            if ((Integer) value > 0 && (Integer) value < 4) {
                showFastGameEntry();
            } else {
                hidenFastGameEntry();
            }
        } else if (IssueKey.WEB_SOCKET_REFRESH.equals(key)) {
            CommandCenter.getInstance().execute(new Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getRoomId(), true));
        } else if (IssueKey.ISSUE_FAST_GAME_DISP_SWITCHER.equals(key)) // 控制快游戏显示与否
        {
            // The value must be a Boolean; true shows the entries only when games are enabled.
            boolean stateNow_isShow = (boolean) value;
            if (stateNow_isShow) {
                showFastGameEntry();
            } else {
                hidenFastGameEntry();
            }
        }
    }


    /**
     * The room cannot be kept open: the only button goes through finish(), and touching outside
     * does not close the dialog.
     */
    private void showRoomIllegalStatusDialog(String msg) {
        StandardPromptDialog dialog = new StandardPromptDialog(LiveActivity.this, new StandardPromptDialog.OnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                LiveActivity.this.finish();
            }
        });
        dialog.showSureButton();
        dialog.setCanceledOnTouchOutside(false);
        dialog.disablePrompt();
        dialog.setBuyingPrompt(msg);
        dialog.setSureButtonText(getResources().getString(R.string.ok));
        dialog.show();
    }

    /**
     * 隐藏正在显示的View
     */
    private void hideShowingView() {
        // Unlike the LIVE_CENTER_CLICK case, the last branch toggles the title whether or not it
        // is showing.
        if (InputMethodUtils.isSoftInputEnabled()) {
            InputMethodUtils.hideSoftInput(findViewById(R.id.input_box));
        } else if (mBottomArea.isExpressionPanelVisible()) {
            mBottomArea.hideExpressionPanel();
        } else {
            mLiveTitleView.toggle();
            updateSwitchVideoButton();
        }
    }

    @Override
    public void onLiveCloseRequested(boolean isCloseAllSubview) {
        if (isCloseAllSubview) {
            if (LiveCommonData.isLive()) {
                if (InputMethodUtils.isSoftInputEnabled()) {
                    InputMethodUtils.hideSoftInput(findViewById(R.id.input_box));
                }
                if (mBottomArea.isExpressionPanelVisible()) {
                    mBottomArea.hideExpressionPanel();
                }
            }
            if (mLiveTitleView.isShowing()) {
                mLiveTitleView.toggle();
                updateSwitchVideoButton();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onPhoneStateChanged(int state) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            mLivePlayerFragment.continuePlay(true);
        } else {
            mLivePlayerFragment.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu opens the gift dialog with no target unless a game window is open; the key is
        // consumed either way, and onKeyUp consumes it too.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (mH5GameWindows == null || !mH5GameWindows.isShowing())
                ShowUiUtils.showGiftDialog(this, null);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyUp(keyCode, event);
    }

    private void updateSwitchVideoButton() {
        // With the title hidden, the room live and no link shown, the cover, stream switch and
        // danmu switch are all visible; showing the title or a link hides the switches but keeps
        // their space.
        findViewById(R.id.fn_cover_layout).setVisibility(!mLiveTitleView.isShowing() && LiveCommonData.isLive() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ijk_video_switch).setVisibility(!mLiveTitleView.isShowing() && !isShowVideoPhoneConnect ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.id_danmu_effect_switch).setVisibility(mLiveTitleView.isShowing() || isShowVideoPhoneConnect ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful share result with chat type 0 (the default) opens a conversation about
        // this room.
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SHARE with chat type 0 opens a conversation that shares this room. Missing
        // extras fall back to -1 or null.
        if (requestCode == REQUEST_CODE_SHARE) {
            if (resultCode == RESULT_OK) {
                mLiveCenterFragment.dismissUpgradeDialog();
                if (data != null) {
                    int chatType = data.getIntExtra("chat_type", 0);
                    if (chatType == 0) {
                        Intent intent = new Intent(LiveActivity.this, ConversationActivity.class);
                        intent.putExtra("from_user_name", data.getStringExtra("from_user_name"));
                        intent.putExtra("from_user_id", data.getLongExtra("from_user_id", -1));
                        intent.putExtra("from_user_pic_url", data.getStringExtra("from_user_pic_url"));
                        intent.putExtra("share_star_room_id", LiveCommonData.getRoomId());
                        intent.putExtra("shar_star_nick_name", LiveCommonData.getStarNickName());
                        intent.putExtra("shar_star_audience_size", LiveCommonData.getVisitorCountLevel());
                        intent.putExtra("share_box_room_id", 0);
                        startActivity(intent);
                    }
                }
            }
        }
        // Every result is forwarded, including the prefix code request started with code 1000.
        if (mBottomArea != null)
            mBottomArea.onVerifyActivityResult(requestCode, data);
    }

    /**
     * Moves the player left by a quarter of the screen: on a 1080-wide screen the left margin
     * becomes -270 and the right 270, leaving room for MyShowFragment. Type 0 pushes the user's
     * own stream, type 1 plays another user's unless the mute flag shows the user is on the mic.
     */
    private void startVideoPhone(String id, int playType) {
        if (!isShowVideoPhoneConnect) {
            isShowVideoPhoneConnect = true;
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLivePlayerFragment.getView().getLayoutParams();
            final View view = mLivePlayerFragment.getView();
            params.leftMargin = -DisplayUtils.getScreenWidth() / 4;
            params.rightMargin = DisplayUtils.getScreenWidth() / 4;
            view.setLayoutParams(params);

            if (playType == 0) {
                mMyShowFragment.pushVideoStream(id);
            } else if (playType == 1) {
                if (!LiveCommonData.isMuteFlag()) {
                    mMyShowFragment.startVideoPhone(id);
                }
            }
        }
    }

    /**
     * Undoes startVideoPhone and also resets the status and both flags, then posts an update; it
     * is called with or without an open link, for example on every new intent.
     */
    public void closeVideoPhone() {
        videoPhoneStartTime = 0;
        isShowVideoPhoneConnect = false;
        if (mLivePlayerFragment != null && mLivePlayerFragment.getView() != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLivePlayerFragment.getView().getLayoutParams();
            final View view = mLivePlayerFragment.getView();
            params.leftMargin = 0;
            params.rightMargin = 0;
            view.setLayoutParams(params);
        }
        mMyShowFragment.closeVideoPhone();
        mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
        LiveCommonData.setMuteFlag(false);
        LiveCommonData.setRoomCloseFlag(false);
        DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
    }

    /**
     * Checks in order: low-end CPU or unsupported SDK, audio mode, login, then the required level.
     * A missing or unparsable video_phone_level counts as 0, meaning no level requirement.
     */
    private void userApply() {
        if (AppUtils.isArmLowEndCpu() || !SDKVersionUtils.isSdkSupported()) {
            showSingleButtonDialog(getString(R.string.video_phone_not_enough_cpu_hint));
            return;
        } else if (mLivePlayerFragment.isAudioPlaying()) {
            showSingleButtonDialog(getString(R.string.video_phone_audio_mode_hint));
            return;
        } else if (!UserUtils.isLoggedIn()) {
            AppUtils.startLoginActivity(this);
            return;
        } else {
            int videoLevel = 0;
            try {
                videoLevel = Integer.parseInt((String) Cache.getPropertiesList().get("video_phone_level"));
            } catch (Exception e) {

            }
            if (videoLevel > 0) {
                long coinSpend = 0;
                if (UserUtils.isLoggedIn()) {
                    Finance finance = UserUtils.getUserInfo().getData().getFinance();
                    if ((finance != null)) {
                        coinSpend = finance.getCoinSpendTotal();
                    }
                }
                // The user's level is derived from total coins spent; a level below the
                // requirement shows the required level name and stops.
                if (LevelUtils.userLevelOf(coinSpend).getLevel() < videoLevel) {
                    String userLevel = LevelUtils.levelName(videoLevel);
                    showSingleButtonDialog(String.format(getString(R.string.video_phone_not_enough_level_hint), userLevel));
                    return;
                }
            }
            VideoPhoneAPI.applyMic(UserUtils.getAccessToken(), LiveCommonData.getStarId()).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    MobclickAgent.onEvent(LiveActivity.this, "连麦申请", "点击连麦申请");
                    // On success the application is pending: status APPLY plus the room-close
                    // flag, which many other branches test.
                    mVideoPhoneStatus = VIDEO_PHONE_STATUS_APPLY;
                    LiveCommonData.setRoomCloseFlag(true);
                    DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
                    try {
                        String videoPhone = SensorsConfig.LiveRoomType.MIC_CONNECT.getLabel();
                        JSONObject obj = new JSONObject();
                        obj.put("client_type", "Android");
                        obj.put("type", videoPhone);
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    int resultId = R.string.error_apply_video_phone;
                    // Server codes 30800 to 30808 each pick their own message; any other code
                    // keeps the generic apply error.
                    if (result.getCode() == 30800) {
                        resultId = R.string.text_video_phone_room_not_live_error;
                    } else if (result.getCode() == 30801) {
                        resultId = R.string.text_video_phone_mic_switch_off_error;
                    } else if (result.getCode() == 30802) {
                        resultId = R.string.text_video_phone_had_applied_error;
                    } else if (result.getCode() == 30803) {
                        resultId = R.string.text_video_phone_not_in_room_error;
                    } else if (result.getCode() == 30804) {
                        resultId = R.string.text_video_phone_other_connecting_error;
                    } else if (result.getCode() == 30805) {
                        resultId = R.string.text_video_phone_user_connecting_error;
                    } else if (result.getCode() == 30806) {
                        resultId = R.string.text_video_phone_star_not_request_error;
                    } else if (result.getCode() == 30807) {
                        resultId = R.string.text_video_phone_not_connecting_error;
                    } else if (result.getCode() == 30808) {
                        resultId = R.string.text_video_phone_not_enough_level_error;
                    }
                    showSingleButtonDialog(getString(resultId));
                }
            });
        }
    }

    /**
     * Refuses the star's acceptance. USER_REFUSE is posted at once, before the reply; on success
     * the status comes from the mic info and star info is fetched again after 500 ms. A failure
     * leaves the status unchanged.
     */
    private void userCancelStarApply() {
        VideoPhoneAPI.cancelUser(UserUtils.getAccessToken(), LiveCommonData.getStarId()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
                if ((data.getMicInfo() != null) && (data.getMicInfo().getUserInfo() != null) && (data.getMicInfo().getUserInfo().getId() > 0)) {
                    if ((data.getMicInfo().getUserInfo().getId() != UserUtils.getUserId())) {
                        mVideoPhoneStatus = VIDEO_PHONE_STATUS_OTHER_CALLING;
                    } else {
                        mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                    }
                } else {
                    mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                }
                LiveCommonData.setRoomCloseFlag(false);
                LiveCommonData.setMuteFlag(false);
                DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
                mVideoPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                    }
                }, 500);
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
        DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_VIDEO_PHONE_USER_REFUSE);
    }

    /**
     * Reuses one prompt dialog with no button callback; any exception while showing it is
     * swallowed.
     */
    private void showSingleButtonDialog(String title) {
        try {
            if (showDialog != null && showDialog.isShowing()) {
                showDialog.dismiss();
            }
            if (mStandardPromptDialog == null) {
                mStandardPromptDialog = new StandardPromptDialog(this, null);
            }
            mStandardPromptDialog.setBuyingPrompt(title);
            mStandardPromptDialog.setSureButtonText(getString(R.string.just_know_about_text));
            mStandardPromptDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Because the dialog is reused, a null subtitle, button text or listener keeps the value from
     * an earlier call. status is passed to startCountdown; this class uses 0 or 3.
     */
    private void showStandardDialog(String title, String subTitle, String submit, View.OnClickListener buttonOnclick, int status) {
        if (mStandardPromptDialog != null && mStandardPromptDialog.isShowing()) {
            mStandardPromptDialog.dismiss();
        }

        if (showDialog == null) {
            showDialog = new StandardDialog(this);
        }
        showDialog.setMainContentText(title);
        if (subTitle != null) {
            showDialog.setViceContentText(subTitle);
        }
        if (submit != null) {
            showDialog.setConfirmText(submit);
        }
        if (buttonOnclick != null) {
            showDialog.setConfirmClickListener(buttonOnclick);
        }
        showDialog.startCountdown(status);
        showDialog.show();
    }

    /**
     * Builds a push url: the time in seconds as lowercase hex (255 seconds gives "ff"), and an MD5
     * of the key, "/meme/", stream name and that hex string; both go in as the k and t query
     * values.
     */
    public static String testPushUrl() {
        String timeHex = String.format("%x", System.currentTimeMillis() / 1000L);
        String rtmpUrl = "rtmp://live.example/meme";
        String authKey = "YOUR_PUSH_AUTH_KEY";
        String streamName = String.valueOf(13906875);
        return String.format("%s/%s?k=%s&t=%s",
                rtmpUrl,
                streamName,
                SecurityUtils.MD5.hash(String.format("%s/meme/%s%s", authKey, streamName, timeHex)),
                timeHex);
    }

    /**
     * On success the confirmation is closed, both flags cleared, the status rebuilt from mic info
     * and the star data card checked again; a failure leaves everything as it was.
     */
    public void userCancelApply() {
        VideoPhoneAPI.cancelApplyMic(UserUtils.getAccessToken(), LiveCommonData.getStarId()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (showDialog != null && showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                LiveCommonData.setRoomCloseFlag(false);
                LiveCommonData.setMuteFlag(false);
                RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
                if ((data.getMicInfo() != null) && (data.getMicInfo().getUserInfo() != null) && (data.getMicInfo().getUserInfo().getId() > 0)) {
                    if ((data.getMicInfo().getUserInfo().getId() != UserUtils.getUserId())) {
                        mVideoPhoneStatus = VIDEO_PHONE_STATUS_OTHER_CALLING;
                    } else {
                        mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                    }
                } else {
                    mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                }
                DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
                mLiveCenterFragment.checkStarDataView();
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Ends the user's own link on the server; a failure leaves the status alone, though callers
     * also run closeVideoPhone, which resets it locally.
     */
    private void userClose() {
        VideoPhoneAPI.userOff(UserUtils.getAccessToken(), LiveCommonData.getStarId()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (showDialog != null && showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                mVideoPhoneStatus = VIDEO_PHONE_STATUS_NONE;
                LiveCommonData.setRoomCloseFlag(false);
                LiveCommonData.setMuteFlag(false);
                DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_UPDATE_VIDEOPHONE);
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Runs only for a logged-in user with a non-empty token; the reply updates the share-award
     * state in the title view and failures are ignored.
     */
    private void getShareAwardsState() {
        if (UserUtils.isLoggedIn()) {
            String token = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(token)) {
                PublicAPI.getShareAwardsToday(token).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        ShareAwardsData shareAwardsData = (ShareAwardsData) result;
                        if (shareAwardsData != null) {
                            ShareAwardsData.DataBean dataBean = shareAwardsData.getData();
                            mLiveTitleView.upShareAwardsState(dataBean);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                    }
                });
            }
        }
    }

    /**
     * INVISIBLE keeps the space of both entries in the layout, so nearby views do not move.
     */
    private void hidenFastGameEntry() {
        mGamefastEnterLayout.setVisibility(View.INVISIBLE);
        mGameFastDirectEnterLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows nothing when games are disabled, so later page changes cannot bring the entries back.
     */
    private void showFastGameEntry() {
        if (isShowGame) {
            mGamefastEnterLayout.setVisibility(View.VISIBLE);
            mGameFastDirectEnterLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 请求假信息，有剩余时间时通知展示
     */
    public void requestSpoofInfo(long roomId) {
        // A positive remaining time posts the result for display; zero or a failed request shows
        // nothing.
        PublicAPI.getSpoofInfo(roomId).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                SpoofInfoResult spoofInfoResult = (SpoofInfoResult) result;
                long leftTime = spoofInfoResult.getData().getTime();
                if (leftTime > 0) {// 还有剩余的时间
                    DataChangeNotification.getInstance().postIssue(IssueKey.ISSUE_SPOOF_VIEW, spoofInfoResult);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }
}
