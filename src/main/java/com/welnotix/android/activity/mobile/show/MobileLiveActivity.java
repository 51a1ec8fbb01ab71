package com.welnotix.android.activity.mobile.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.adapter.MobilePanelFragmentViewPagerAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShutupRoomCountResult;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.fragment.live.mobile.LiveShowInBeautyFaceFragment;
import com.welnotix.android.fragment.live.mobile.MobileCloseVideoStateFragment;
import com.welnotix.android.fragment.live.mobile.MobileLiveEditInfoFragment;
import com.welnotix.android.fragment.live.mobile.MobileLivePlayerFragment;
import com.welnotix.android.fragment.live.mobile.MobileOperPanelFragment;
import com.welnotix.android.fragment.live.mobile.MobileTransparentFragment;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.CallMonitor;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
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
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.GifImageUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.EmotionLoader;
import com.welnotix.android.utils.FastBlur;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.NotificationUtils;
import com.welnotix.android.utils.PropertyConfigUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.common.VerticalScrollableViewGroup;
import com.welnotix.android.widget.dialog.BuyGuardDialog;
import com.welnotix.android.widget.dialog.MessageDialog;
import com.welnotix.android.widget.dialog.MobilePrivilegeDialog;
import com.welnotix.android.widget.dialog.MobileRecommendDialog;
import com.welnotix.android.widget.dialog.MobileRoomStyleDialog;
import com.welnotix.android.widget.dialog.SwitchRoomDialog;
import com.welnotix.android.widget.live.H5GameComWindow;
import com.welnotix.android.widget.live.MobileLiveClosedStateView;
import com.welnotix.android.widget.live.bottom.MobileLiveBottomArea;
import com.welnotix.android.widget.live.bottom.combo.SelectedVideoResolutionView;
import com.welnotix.android.widget.live.chat.spannable_string.CommonData;
import com.welnotix.android.widget.live.gift.GiftListDialog;
import com.welnotix.android.widget.live.menu.LiveMenuItem;
import com.welnotix.android.widget.popwindow.MobileMoreMenuView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机直播间入口和主页面
 */
public class MobileLiveActivity extends BaseActivity implements View.OnClickListener,
        MobileLiveEditInfoFragment.BeginLiveListener, CallMonitor.OnCallStateChangeListener, OnDataChangeObserver, LiveGuideHelper.OnCloseLiveRequestedListener, VerticalScrollableViewGroup.OnCurrentViewChangedListener, MobileLiveBottomArea.MobileLiveListener {

    /**
     * Static handle to the running instance. It is set at the start of onCreate and cleared in
     * finish just before super.finish, so it is null once the room is closing.
     */
    public static MobileLiveActivity mMobileLiveActivity;
    /**
     * Intent extra key read once in onCreate; true selects broadcaster mode. showClosedStateView
     * later forces mIsLiveShowMode to false, so back and close handling then behave as in viewer
     * mode.
     */
    public static final String INTENT_KEY_LIVE_SHOW_MODE = "INTENT_KEY_LIVE_SHOW_MODE";
    private boolean mIsLiveShowMode;

    /**
     * Message codes for mMessageHandler. CHECK_RECOVER fires when a mute period ends.
     * MSG_CHECK_FOREGROUND polls app visibility every MSG_CHECK_FOREGROUND_INTERVAL milliseconds
     * (500) after onStop while a stream is playing.
     */
    private static final int CHECK_RECOVER = 6;
    private static final int MSG_CHECK_FOREGROUND = 5;
    private static final int MSG_CHECK_FOREGROUND_INTERVAL = 500;
    private MobileLivePlayerFragment mLivePlayerFragment;
    /**
     * Room list used for vertical swipe switching. It is filled from outside this class, read
     * through sRoomIndex, and cleared and nulled in finish, so it never outlives the room screen.
     */
    public static ArrayList<RoomListResult.Data> sRoomList;

    private FragmentManager mFragmentManager;
    private MobileMoreMenuView mMoreMenuView;

    /**
     * Cached size of sRoomList, used by onCurrentViewChanged for wrap-around. It is only non-zero
     * while sRoomIndex is valid and at least two rooms exist, and it is reset to 0 together with
     * sRoomIndex = -1.
     */
    private int mRoomListSize = 0;
    /**
     * Index of the current room in sRoomList; -1 means swipe switching is off. Many scroll-lock
     * branches in onDataChanged do nothing while it is negative.
     */
    public static int sRoomIndex = -1;
    private H5GameComWindow mH5GameWindows;

    /**
     * Pages of the operation ViewPager: [oper panel] in broadcaster mode, [transparent page, oper
     * panel] in viewer mode, so page 1 is the normal panel and page 0 is the clean-screen page.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * True while clean-screen mode has pushed the pager to page 0. onPageSelected reads it to
     * decide which clear-view value to post.
     */
    private boolean isScreenMode = false;
    private int mOrientation = 0;

    private ViewPager mOperationPanelViewPager;
    private VerticalScrollableViewGroup mVerticalScrollView;

    public int getmOrientation() {
        return mOrientation;
    }

    private LiveShowInBeautyFaceFragment mLiveShowFragment;
    private MobileOperPanelFragment mOperPanelFragment;
    private MobileCloseVideoStateFragment mMobileCloseVideoStateFragment;
    private MobileTransparentFragment mTransFragment;
    private MobileLiveEditInfoFragment mMobileLiveEditInfoFragment;

    /**
     * Guards openCamera so the camera preview starts only once. onNewIntent and
     * setIsCameraPreviewOpenFlag can re-arm it.
     */
    private boolean mIsCameraPreviewOpenFlag = false;
    private MobileLiveClosedStateView mClosedStateView;

    /**
     * Time of the last CUSTOM_INPUT_METHOD_CLOSED that was acted on. Later close notices within
     * 400 ms of it are ignored, so the scroll view is re-enabled at most once per burst.
     */
    private long mLatestCustomInputCloseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only one live room activity is kept: an open LiveActivity is closed before this one sets
        // itself as the static instance.
        if (LiveActivity.mLiveActivity != null){
            LiveActivity.mLiveActivity.closeActivity();
        }
        mMobileLiveActivity = this;
        // Native libraries are loaded before super.onCreate and before WrapZegoApiManager is
        // initialised further down, so both see them already present.
        if (!Application.areNativeLibsLoaded()) {
            Application.loadNativeLibs();
        }
        super.onCreate(savedInstanceState);
        // Keeps the display on while the room is in front. onPause separately turns off
        // keepScreenOn on the decor view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化表情
        if(!EmotionLoader.getInstance().isLoading() && !EmotionLoader.getInstance().isLoaded()){
            // Emotion loading starts only when it is neither running nor finished, so entering
            // several rooms does not start duplicate loads.
            EmotionLoader.getInstance().loadEmotions();
        }

        try {
            // Releases the shared image cache and asks for a collection before the heavy room UI
            // is built. Any exception is swallowed so entering the room never fails here.
            ImageCacheUtils.getCache().release();
            System.gc();
        } catch (Exception e) {
        }

        // The SDK is initialised once per process. The stored server type defaults to 1; values 1
        // and 3 call init with false (logged as the 正试 mode), and any other value calls init with
        // true (logged as test mode). For example, a stored 2 gives init(..., true).
        if (!WrapZegoApiManager.getInstance().isInitialized()) {
            int lastServerType = Preferences.getIntPref("last_connect_server_type_key", 1);
            if ((lastServerType != 1) && (lastServerType != 3)) {
                WrapZegoApiManager.getInstance().init(Application.getInstance(), true);
                LogUtils.debug("WrapZegoApiManager", "initSDK 测试模式");
            } else {
                WrapZegoApiManager.getInstance().init(Application.getInstance(), false);
                LogUtils.debug("WrapZegoApiManager", "initSDK 正试模式");
            }
        }
        // User info is pushed to the SDK on every entry, even when it was already initialised.
        WrapZegoApiManager.getInstance().setUserInfo();

        mIsLiveShowMode = getIntent().getBooleanExtra(INTENT_KEY_LIVE_SHOW_MODE, false);

        // LiveCommonData is cleared first so nothing from a previous room remains, then filled
        // from the intent, and only then is the mode flag applied, so the mode always matches this
        // activity's extra.
        LiveCommonData.reset();
        LiveCommonData.parseIntent(getIntent());
        LiveCommonData.setLiveShowMode(mIsLiveShowMode);

        // The layout must be set before initUI, which looks up views and fragment containers in
        // it.
        setContentView(R.layout.layout_live_mobile);

        initUI();
        // This receiver lets the live notification close the room; it is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE_ACTIVITY_FROM_NOTIFY);
        registerReceiver(mReceiver, intentFilter);
        registerDataObserver();

        // These commands run once per creation. onNewIntent and playRoom send the room-specific
        // ones again whenever the room changes.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
        //获取直播间节日元素
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO, UserUtils.getAccessToken()));

        MobclickAgent.onEvent(MobileLiveActivity.this, "手机直播间", "进入直播间");
        // Start of the watch period. uMengStatistics and sensorsStatistics measure from it, and
        // onCurrentViewChanged restarts it on each swipe switch.
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Puts the mode's main fragment into center_view. Broadcaster mode also adds the edit-info
     * panel to star_panel and turns swiping off; viewer mode binds the background view and applies
     * room style and the scroll state.
     */
    private void initUI() {
        mFragmentManager = getSupportFragmentManager();
        mClosedStateView = (MobileLiveClosedStateView) findViewById(R.id.id_mobile_live_closed_state_view);
        mVerticalScrollView = (VerticalScrollableViewGroup) findViewById(R.id.vertical_scroll_view);

        if (mIsLiveShowMode) {
            mLiveShowFragment = new LiveShowInBeautyFaceFragment();

            mMobileLiveEditInfoFragment = new MobileLiveEditInfoFragment();
            mMobileLiveEditInfoFragment.setBeginLiveListener(this);
            // Two separate transactions are committed asynchronously, so neither fragment's view
            // exists yet when initUI returns.
            mFragmentManager.beginTransaction().replace(R.id.center_view, mLiveShowFragment).commit();
            mFragmentManager.beginTransaction().replace(R.id.star_panel, mMobileLiveEditInfoFragment).commit();
            LiveUtils.preloadSoundEffects();
            mVerticalScrollView.setPreviousEnabled(false);
            mVerticalScrollView.setNextEnabled(false);
            // Broadcaster mode never switches rooms by swiping, so the shared index and size go
            // back to their "no list" values.
            sRoomIndex = -1;
            mRoomListSize = 0;
        } else {
            mLivePlayerFragment = new MobileLivePlayerFragment();
            mFragmentManager.beginTransaction().replace(R.id.center_view, mLivePlayerFragment).commit();
            // mRoomBgView is bound only in viewer mode; updateStyle touches it only when live show
            // mode is off, which matches this.
            mRoomBgView = (ImageView) findViewById(R.id.mobile_bg);
            updateStyle();
            updateRoomListScroll();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //窗口获得焦点后再加载操作面板
        if (hasFocus && mOperationPanelViewPager == null) {
            delayLoadedUI();
        }
    }

    private void delayLoadedUI() {
        // Broadcaster mode gets a single-page pager holding the oper panel. Viewer mode gets a
        // transparent page plus the oper panel, the more menu, the swipe touch listener, an
        // optional guide and page-change handling.
        mOperationPanelViewPager = (ViewPager) findViewById(R.id.view_pager_operation_panel);
        if (mIsLiveShowMode) {
            mOperPanelFragment = new MobileOperPanelFragment();
            mOperPanelFragment.setLiveShowMode(mIsLiveShowMode);
            fragmentList.add(mOperPanelFragment);
            mOperationPanelViewPager.setAdapter(new MobilePanelFragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList));

            mLiveShowFragment.setButtonsView(mOperPanelFragment.getView());
        } else {
            mTransFragment = new MobileTransparentFragment();
            fragmentList.add(mTransFragment);
            mOperPanelFragment = new MobileOperPanelFragment();
            mOperPanelFragment.setLiveShowMode(mIsLiveShowMode);
            fragmentList.add(mOperPanelFragment);

            mOperationPanelViewPager.setAdapter(new MobilePanelFragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList));
            // Page 1, the oper panel, is shown first. An offscreen limit of 2 keeps both pages
            // alive while the user pages between them.
            mOperationPanelViewPager.setCurrentItem(1);
            mOperationPanelViewPager.setOffscreenPageLimit(2);

            //更多按钮菜单
            mMoreMenuView = new MobileMoreMenuView(this);
            // The more menu is attached to the vertical scroll view and is opened by the
            // left-swipe gesture in onTouchListener or by ISSUE_MOBILE_SHOW_MORE_VIEW.
            mMoreMenuView.attachToView(mVerticalScrollView);

            // Touches on the scroll view are also passed to onTouchListener for the menu swipe,
            // game-window exit and keyboard dismissal.
            mVerticalScrollView.enableTouchListener();
            mVerticalScrollView.setTouchListener(onTouchListener);

            if (LiveGuideHelper.isMobileGuideNeeded(this)) {
                new LiveGuideHelper(this).showMobileGuideIfNeeded(LiveGuideHelper.GUIDE_TYPE_SOFA_MOBILE);
            }
            mOperationPanelViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Reaching page 0 by a swipe (isScreenMode false) posts clear-view true; any
                    // other selection, including page 0 reached through clean-screen mode, posts
                    // false.
                    if (position == 0 && !isScreenMode) {
                        if (mTransFragment != null) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_CLEAR_VIEW, true);
                        }
                    } else {
                        if (mTransFragment != null) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_CLEAR_VIEW, false);
                        }
                    }
                    // Returning to page 1 leaves clean-screen mode. The notice posted here also
                    // reaches this activity's onDataChanged, but there isScreenMode is already
                    // false, so it does not call setCurrentItem again.
                    if (position == 1) {
                        isScreenMode = false;
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Swipe switching is turned on only for a valid index into a list of at least two rooms. For
     * example, a list of one room resets the index to -1 and leaves swiping off; a list of 5 at
     * index 4 turns it on with neighbours 3 and 0.
     */
    public void updateRoomListScroll() {
        mVerticalScrollView.setPreviousEnabled(false);
        mVerticalScrollView.setNextEnabled(false);
        if (sRoomIndex >= 0 && sRoomList != null && sRoomList.size() > 1 && sRoomIndex < sRoomList.size()) {
            mRoomListSize = sRoomList.size();
        } else {
            sRoomIndex = -1;
            mRoomListSize = 0;
        }

        if (sRoomIndex >= 0 && mRoomListSize > 1) {
            // The blurred neighbour pictures are added above and below the current view first,
            // then filled for the current index.
            addStarPicForScroll(sRoomIndex);
            setStarPicForScroll(sRoomIndex);
            mVerticalScrollView.setPreviousEnabled(true);
            mVerticalScrollView.setNextEnabled(true);
            // Runs after a 100 ms delay so the added children are laid out first. The listener is
            // attached only after scrollToCurrentIndex, so this first positioning is not reported
            // as a room change.
            mVerticalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVerticalScrollView.scrollToCurrentIndex();
                    mVerticalScrollView.setOnCurrentViewChangedListener(MobileLiveActivity.this);
                }
            }, 100);
        }
    }

    private void registerDataObserver() {
        // Each key handled in onDataChanged must be registered here to be received. All of them
        // are removed together by unregister(this) in onDestroy.
        DataChangeNotification.getInstance().register(IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH, this);
        DataChangeNotification.getInstance().register(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this);
        DataChangeNotification.getInstance().register(IssueKey.SELECT_SEND_GIFT, this);
        DataChangeNotification.getInstance().register(IssueKey.SHUT_UP, this);
        DataChangeNotification.getInstance().register(IssueKey.LIVE_CENTER_CLICK, this);
        DataChangeNotification.getInstance().register(IssueKey.DOWNLOAD_COMPLETED, this);
        DataChangeNotification.getInstance().register(IssueKey.VIDEO_STREAM_REQUEST_FINISH, this);
        DataChangeNotification.getInstance().register(IssueKey.ROOM_ILLEGAL_FORCE_CLOSE, this);
        DataChangeNotification.getInstance().register(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().register(IssueKey.CUSTOM_INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().register(IssueKey.CUSTOM_INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().register(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().register(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().register(IssueKey.MOBILE_INPUT_EDIT_CLICK, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_NETWORK_DISCONNECTION, this);
        DataChangeNotification.getInstance().register(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().register(IssueKey.WEB_SOCKET_REFRESH, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_GUARD_BUY, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_SHOW_MORE_VIEW, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_CLOSE_MORE_VIEW, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_SHUTUP_ROOM, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_OPEN_GAME_WINDOW, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_REFRESH_GAME_WINDOW, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_SET_LIVE_MODE, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_STOP_STREAM, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_CLOSE_VIDEO_PHONE, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_SHOW_CLOSED_STATE_VIEW, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_SWITCH_CAMERA, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_SHOW_SPOOF_STAR, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_UPDATE_ROOM_SCROLL, this);
        DataChangeNotification.getInstance().register(IssueKey.UPDATE_STYLE, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_MOBILE_SHOW_UPDATE_STYLE, this);
        DataChangeNotification.getInstance().register(IssueKey.SEND_GIFT_COMPLETED, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mIsCameraPreviewOpenFlag = false;
        if (intent.getBooleanExtra("close_from_notify", false)) {
            finish();
        } else if (intent.getLongExtra("room_id", 0) != LiveCommonData.getRoomId()) {
            if (mLivePlayerFragment != null) {
                mLivePlayerFragment.stopStream();
            }
            // Rebuilds room data from the new intent before the commands below read room and star
            // ids from it.
            LiveCommonData.resetWithIntent(intent);
            CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO, UserUtils.getAccessToken()));
            RequestUtils.refreshUserInfo(this, false, true, false, false);
            CommandCenter.getInstance().execute(new Command(CommandID.CONNECT_SOCKET, LiveCommonData.getRoomId(), LiveCommonData.isNearEntry()));
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getRoomId()));
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getRoomId(), false));
            requestSpoofInfo(LiveCommonData.getRoomId());
            if (mLivePlayerFragment != null) {
                mFragmentManager.beginTransaction().remove(mLivePlayerFragment);
            }
            // A fresh player fragment is placed in center_view by replace, which takes out
            // whatever fragment was there.
            mLivePlayerFragment = new MobileLivePlayerFragment();
            mFragmentManager.beginTransaction().replace(R.id.center_view, mLivePlayerFragment).commit();
            if (mOperPanelFragment != null) {
                mOperPanelFragment.onNewIntent();
            }
            // These per-room flags are reset in the same way as in finish and playRoom.
            MessageDialog.friendState = 0;
            LiveCommonData.setLoveGroupVisible(false);
            LiveCommonData.setLoveGroupEnabled(true);
        }
    }

    /**
     * Neighbour room pictures are fetched at this small square size (20 dp in pixels) and then
     * blurred. For example, at density 3.0 that is 60 by 60 pixels.
     */
    public static final int mBlurPicSize = DisplayUtils.dpToPx(20);
    private ImageView mRoomBgView;


    /**
     * No command handlers are mapped here; this activity only sends commands through
     * CommandCenter.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap)
            throws NoSuchMethodException {

    }

    /**
     * Allows the closed-video-state fragment to be added once per room. showMobileCloseVideoState
     * clears it after adding, and onCurrentViewChanged sets it again for each new room.
     */
    private boolean isInitShowVideoStateFragmentFlag = true;

    public void setInitShowVideoStateFragmentFlag(boolean initShowVideoStateFragmentFlag) {
        isInitShowVideoStateFragmentFlag = initShowVideoStateFragmentFlag;
    }

    private void showMobileCloseVideoState(boolean isShow) {
        // Showing adds the fragment only when allowed and none is present, so repeated show
        // notices do nothing. Hiding removes it only if it exists and nulls the field so a later
        // show can add it again.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isShow) {
            if (isInitShowVideoStateFragmentFlag && mMobileCloseVideoStateFragment == null) {
                mMobileCloseVideoStateFragment = new MobileCloseVideoStateFragment();
                findViewById(R.id.mobile_close_state_content).setVisibility(View.VISIBLE);
                // commitAllowingStateLoss lets this run even after the activity state has been
                // saved; the change is then not restored with the state.
                fragmentManager.beginTransaction().replace(R.id.mobile_close_state_content, mMobileCloseVideoStateFragment).commitAllowingStateLoss();
                isInitShowVideoStateFragmentFlag = false;
            }
        } else {
            if (mMobileCloseVideoStateFragment != null) {
                findViewById(R.id.mobile_close_state_content).setVisibility(View.GONE);
                fragmentManager.beginTransaction().remove(mMobileCloseVideoStateFragment).commitAllowingStateLoss();
                mMobileCloseVideoStateFragment = null;
            }
        }
    }

    private long mEndTime, mStartTime;

    /**
     * Set only by the switch button of the room-type dialog. It makes finish keep LiveCommonData
     * and reopen the room through ShowUtils.openRoom.
     */
    private boolean isSwitchRoomTypeRequest;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SHARE with chat_type 0 opens a conversation that carries the current room for
        // sharing. Code 1000 goes to the operation panel, and any other code goes to the edit-info
        // fragment while it still exists.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            // A missing chat_type reads as 0 and so also opens the conversation. The room id, star
            // nick name and visitor level come from LiveCommonData at the moment of the result,
            // and share_box_room_id is always 0.
            if (data != null && data.getIntExtra("chat_type", 0) == 0) {
                Intent intent = new Intent(this, ConversationActivity.class);
                intent.putExtra("from_user_name",
                        data.getStringExtra("from_user_name"));
                intent.putExtra("from_user_id",
                        data.getLongExtra("from_user_id", -1));
                intent.putExtra("from_user_pic_url",
                        data.getStringExtra("from_user_pic_url"));
                intent.putExtra("share_star_room_id", LiveCommonData.getRoomId());
                intent.putExtra("shar_star_nick_name", LiveCommonData.getStarNickName());
                intent.putExtra("shar_star_audience_size", LiveCommonData.getVisitorCountLevel());
                intent.putExtra("share_box_room_id", 0);
                startActivity(intent);
            }
        } else if (requestCode == 1000) {
            // Forwarded to the oper panel, which exists from the first window focus onward.
            mOperPanelFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            // Any other result code goes to the edit-info fragment only while it exists; beginLive
            // nulls that fragment once streaming starts.
            if (mMobileLiveEditInfoFragment != null) {
                mMobileLiveEditInfoFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    private void closeVideoPhone() {
        // Stops whichever side is active, viewer playback or the broadcaster's video, and
        // disconnects the room socket. It is used on network loss and for
        // ISSUE_MOBILE_CLOSE_VIDEO_PHONE.
        if (mLivePlayerFragment != null) {
            mLivePlayerFragment.stopStream();
        }
        if (mLiveShowFragment != null) {
            mLiveShowFragment.closeVideoPhone();
        }
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
    }

    @Override
    public void onPhoneStateChanged(int state) {
        // Only viewer playback reacts to calls: an idle state resumes with continuePlay(true), and
        // ringing or off-hook pauses. The broadcaster fragment is not touched here.
        if (mLivePlayerFragment != null) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                mLivePlayerFragment.continuePlay(true);
            } else {
                mLivePlayerFragment.pause();
            }
        }
    }

    private float mDownMotionX, mDownMotionY;
    /**
     * Handles raw touches on the scroll view. A down event records the start point, closes a game
     * window that needs logout when the touch is in the top half, and lets the panel check chat
     * mode. A move event can open the more menu, and an up event can close the keyboard.
     */
    VerticalScrollableViewGroup.OnTouchListener onTouchListener = new VerticalScrollableViewGroup.OnTouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mDownMotionX = event.getX();
                    mDownMotionY = event.getY();
                    if (mH5GameWindows != null) {
                        float y = event.getY();
                        // The game window is shown at the bottom, about half the screen tall, so a
                        // touch above the midpoint (y below 960 on a 1920-pixel screen) is outside
                        // it.
                        if (mH5GameWindows.isShowing() && y < DisplayUtils.getScreenHeight() / 2) {
                            if (mH5GameWindows.isShowing() && mH5GameWindows.logoutRequired) {
                                mH5GameWindows.exitGame();
                            }
                        }
                    }
                    // Raw Y is passed because the panel compares it in screen coordinates.
                    mOperPanelFragment.checkBottomAreaSwitchChatMode(event.getRawY());
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // A left swipe of more than 17 dp with vertical drift under 20 dp opens the
                    // menu. For example, at density 3.0 a move of dx -60 px and dy 45 px passes
                    // (-60 < -51, 45 < 60). The touch must stay inside the band between the scroll
                    // view's top and bottom margins, with no keyboard, emoji panel or game window
                    // showing, and the pager on page 1.
                    int moveDx = (int) (event.getX() - mDownMotionX);
                    float y = event.getY();
                    int moveDy = (int) (y - mDownMotionY);
                    //水平左滑时显示更多菜单
                    if (Math.abs(moveDy) < DisplayUtils.dpToPx(20) &&
                            y > DisplayUtils.dpToPx(VerticalScrollableViewGroup.topMarginDp) && y < DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(VerticalScrollableViewGroup.bottomMarginDp)) {
                        if (!InputMethodUtils.isSoftInputEnabled() && !MobileLiveBottomArea.isExpressionVisible()) {
                            if (mH5GameWindows == null || !mH5GameWindows.isShowing()) {
                                if (moveDx < -DisplayUtils.dpToPx(17) && mOperationPanelViewPager.getCurrentItem() == 1) {
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_MORE_VIEW);
                                }
                            }
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                    // Only while the keyboard or emoji panel is open: a release above the chat
                    // view bottom hides the keyboard and posts both close notices so the bottom
                    // area and the scroll lock both reset.
                    if (InputMethodUtils.isSoftInputEnabled() || MobileLiveBottomArea.isExpressionVisible()) {
                        float y = event.getY();
                        if (action == MotionEvent.ACTION_UP && y > 0 && y < getChatViewBottom()) {
                            InputMethodUtils.hideSoftInput(MobileLiveActivity.this);
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CUSTOM_INPUT_METHOD_CLOSED);
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_CLOSED);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In viewer mode the menu key opens the gift dialog with no recipient and is consumed.
        if (KeyEvent.KEYCODE_MENU == keyCode && !mIsLiveShowMode) {
            ShowUiUtils.showMobileGiftDialog(MobileLiveActivity.this, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu key release is always consumed, in both modes, to match the press handling.
        if ((KeyEvent.KEYCODE_MENU == keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLiveCloseRequested(boolean allowed) {
        if (allowed) {
            if (LiveCommonData.isInputShowing() && InputMethodUtils.isSoftInputEnabled()) {
                InputMethodUtils.hideSoftInput(findViewById(R.id.input_box));
            }
        } else {
            if (mIsLiveShowMode) {
                showCloseConfirmDialog();
            } else {
                MobileLiveActivity.this.finish();
                MobclickAgent.onEvent(MobileLiveActivity.this, "手机直播间", "退出直播间");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: the more menu, then a game window that needs logout, then
        // three panel checks (chat mode, large chat view, panel back handling). Each check stops
        // the chain by returning true; only when all return false does the room close. Before the
        // panel exists, back closes straight away.
        if (mMoreMenuView != null && mMoreMenuView.isShowing()) {
            mMoreMenuView.dismiss();
        } else if (mH5GameWindows != null && mH5GameWindows.isShowing() && mH5GameWindows.logoutRequired) {
            mH5GameWindows.exitGame();
        } else if (mOperPanelFragment == null || (!mOperPanelFragment.checkBottomAreaSwitchChatMode() && !mOperPanelFragment.setLargeChatViewHidden() && !mOperPanelFragment.requestActivityBackKeyPress())) {
            if (mIsLiveShowMode) {
                showCloseConfirmDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void setIsCameraPreviewOpenFlag(boolean isOpen) {
        mIsCameraPreviewOpenFlag = isOpen;
    }

    /**
     * Does nothing while broadcasting, so an outside request to close the room cannot end a live
     * broadcast.
     */
    public void closeActivity() {
        if (!mIsLiveShowMode) {
            finish();
        }
    }

    @Override
    public void finish() {
        sRoomIndex = -1;
        mRoomListSize = 0;
        if (sRoomList != null) {
            sRoomList.clear();
            sRoomList = null;
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_LIVE_ROOM);
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
        //umeng友盟统计
        uMengStatistics();
        //神策统计
        sensorsStatistics();
        MessageDialog.friendState = 0;
        LiveCommonData.setLoveGroupVisible(false);
        LiveCommonData.setLoveGroupEnabled(true);

        if (!isSwitchRoomTypeRequest) {
            LiveCommonData.reset();
        }
        CommonData.reset();
        if (mOperPanelFragment != null) {
            mOperPanelFragment.release();
        }
        if (mLiveShowFragment != null) {
            mLiveShowFragment.closeVideoPhone();
        }

        // A type switch reopens the same star's room. Otherwise, if other activities are still
        // open, the room just closes; if this is the last one, MainActivity starts unless the
        // launcher icon is missing.
        if (isSwitchRoomTypeRequest || ActivityManager.getInstance().getActivities().size() > 1) {
            if (isSwitchRoomTypeRequest) {
                ShowUtils.openRoom(this,
                        new StarRoomInfo(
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
                                LiveCommonData.getRoomType().getValue()
                                , null
                        ));
            }
        } else {
            if (!Application.isLauncherIconMissing()) {
                startActivity(new Intent(MobileLiveActivity.this, MainActivity.class));
            }
        }

        if (mH5GameWindows != null && mH5GameWindows.isShowing()) {
            mH5GameWindows.dismiss();
        }

        // The static handle is cleared just before the real finish so other classes stop reaching
        // this closing instance.
        mMobileLiveActivity = null;
        super.finish();
    }

    private void uMengStatistics() {
        // Reports the time since mStartTime in seconds as a value event.
        mEndTime = System.currentTimeMillis();
        //umeng友盟统计
        MobclickAgent.onEventValue(MobileLiveActivity.this, "APP观看视频时长", null, TimeUtils.millisToSeconds(mEndTime - mStartTime));
    }

    private void sensorsStatistics() {
        // Stay time is in whole minutes, capped at 480; for example 500 minutes is sent as 480.
        // event_duration equals stay time only while the room is live, otherwise 0. starId prefers
        // the room id and falls back to the star id. Any JSON or tracking exception is printed and
        // ignored. It is called from finish and on every swipe switch.
        try {
            JSONObject properties = new JSONObject();
            int stay_duration = -1, event_duration = -1;

            mEndTime = System.currentTimeMillis();
            stay_duration = TimeUtils.millisToMinutes(mEndTime - mStartTime);
            if (stay_duration > 480) {
                stay_duration = 480;
            }
            properties.put("stay_duration", stay_duration);

            if (LiveCommonData.isLive()) {
                event_duration = stay_duration;
                properties.put("event_duration", event_duration);
            } else {
                properties.put("event_duration", 0);
            }
            if (UserUtils.getUserId() > 0) {
                properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            if (LiveCommonData.getRoomId() > 0) {
                properties.put("starId", String.valueOf(LiveCommonData.getRoomId()));
            } else if (LiveCommonData.getStarId() > 0) {
                properties.put("starId", String.valueOf(LiveCommonData.getStarId()));
            }
            if (!TextUtils.isEmpty(LiveCommonData.getStarNickName())) {
                properties.put("starName", LiveCommonData.getStarNickName());
            }

            if (!TextUtils.isEmpty(SensorsConfig.channelName)) {
                properties.put("videoChannel", SensorsConfig.channelName);
            }
            properties.put("roomType", "手机");
            properties.put("is_mobile_room", SensorsConfig.ResultType.YES.getLabel());
            SensorsDataAPI.sharedInstance(MobileLiveActivity.this).track("watch_video", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH.equals(key) || IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM.equals(key)) {
            MobileLiveActivity.this.finish();
            MobclickAgent.onEvent(MobileLiveActivity.this, "手机直播间", "退出直播间");
        } else if (IssueKey.SELECT_SEND_GIFT.equals(key)) {
            // value is the chosen user. It is resolved against a copy of the audience list, and
            // the gift dialog opens only while this activity is the resumed one; a logged-out user
            // gets the login dialog instead.
            ChatUserInfo chatUserInfo = (ChatUserInfo) value;
            if (UserUtils.isLoggedIn()) {
                To toFriendInfo = AudienceUtils.createChatTo(chatUserInfo, LiveCommonData.getAudienceListCopy());
                if (toFriendInfo != null && ActivityManager.getInstance().isResumedActivity(this)) {
                    ShowUiUtils.showMobileGiftDialog(this, toFriendInfo);
                }
            } else {
                AppUtils.showLoginDialog(this);
            }
        } else if (IssueKey.SHUT_UP.equals(key)) {        // 被禁言
            // value is the mute length in seconds as a Long. Any pending recovery check is
            // replaced, and the new one fires after value × 1000 ms; for example 300 schedules
            // CHECK_RECOVER after 300000 ms.
            mMessageHandler.removeMessages(CHECK_RECOVER);
            mMessageHandler.sendEmptyMessageDelayed(CHECK_RECOVER, (Long) value * 1000);
        } else if (IssueKey.LIVE_CENTER_CLICK.equals(key)) {
            if (InputMethodUtils.isSoftInputEnabled()) {
                InputMethodUtils.hideSoftInput(findViewById(R.id.input_box));
            }
        } else if (IssueKey.DOWNLOAD_COMPLETED.equals(key)) {
            // value is an array with the file path at index 1 and the payload at index 2; only
            // gift-send payloads start the gift animation parse.
            Object[] values = (Object[]) value;
            String filePath = (String) values[1];
            Object obj = values[2];
            if (obj instanceof com.welnotix.android.cloudapi.data.Message.SendGiftModel) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY, filePath);
            }
        } else if (IssueKey.VIDEO_STREAM_REQUEST_FINISH.equals(key)) {
            // Once the stream request ends (skipped while finishing), the requesting flag is
            // cleared and room type and star info are fetched.
            if (!isFinishing()) {
                LiveCommonData.setStreamRequesting(false);
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE, LiveCommonData.getRoomId()));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                MobclickAgent.onEvent(MobileLiveActivity.this, "进入直播间并成功观看视频时间统计");
            }
        } else if (IssueKey.ROOM_ILLEGAL_FORCE_CLOSE.equals(key)) {
            com.welnotix.android.cloudapi.data.Message.ForceCloseModel model = (com.welnotix.android.cloudapi.data.Message.ForceCloseModel) value;
            // The dialog appears only when the closed user id matches the current room id, in
            // broadcaster mode, and after the broadcast has actually gone live.
            if (model != null && model.getData().getUserId() == LiveCommonData.getRoomId()) {
                if (mIsLiveShowMode && LiveShowInBeautyFaceFragment.getmLived()) {
                    showRoomIllegalStatusDialog(model.getData().getReason());
                }
            }
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // Two checks on fresh star info: a limited room shows a non-cancelable notice whose
            // button calls closeActivity, and an old-style room with live type 1 that is live
            // offers a type switch. Exceptions from missing data are swallowed.
            try {
                RoomStarResult.Data roomStarData = LiveCommonData.getRoomStarResult().getData();
                if (roomStarData.getRoom().isRoomLimit()) {
                    StandardPromptDialog confirmDlg = new StandardPromptDialog(this, new StandardPromptDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            closeActivity();
                        }
                    });
                    confirmDlg.setCanceledOnTouchOutside(false);
                    confirmDlg.setCancelable(false);
                    confirmDlg.setBuyingPrompt("该房间已被限制");
                    confirmDlg.setSureButtonText(getString(R.string.just_know_about_text));
                    confirmDlg.show();
                }

                if (!LiveCommonData.isNewRoomStyle() && roomStarData.getRoom().getLiveType() == 1 && roomStarData.getRoom().isLive()) {
                    // The singleton check keeps repeated star info results from stacking switch
                    // dialogs. Back simply finishes; switch sets isSwitchRoomTypeRequest first so
                    // finish reopens the room.
                    if (SwitchRoomDialog.getInstance() == null) {
                        SwitchRoomDialog dialog = new SwitchRoomDialog(this, roomStarData.getRoom().getRoomId(), roomStarData.getUser().getNickName(), false);
                        dialog.setBackButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.setSwitchButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isSwitchRoomTypeRequest = true;
                                finish();
                            }
                        });
                        // The flag passed is true whenever the current configuration is not
                        // landscape.
                        dialog.setOrientation(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
                        dialog.show();
                    }
                }
            } catch (Exception e) {
            }
        } else if (IssueKey.CUSTOM_INPUT_METHOD_OPENED.equals(key)) {
            // While the custom input is open, swiping, the edge pictures and the room-change
            // listener are turned off, but only if swipe switching is active.
            if (sRoomIndex >= 0) {
                mVerticalScrollView.setScrollEnabled(false);
                mVerticalScrollView.setEdgeViewsVisible(false);
                mVerticalScrollView.setOnCurrentViewChangedListener(null);
            }
        } else if (IssueKey.CUSTOM_INPUT_METHOD_CLOSED.equals(key)) {
            if (mOperPanelFragment != null) {
                mOperPanelFragment.requestActivityBackKeyPress();
            }
            // Scrolling comes back 300 ms later only if the system keyboard is not up and more
            // than 400 ms have passed since the last accepted close. For example, closes at 1000
            // and 1200 ms act once; one at 1500 ms acts again.
            long currentTimeMillis = System.currentTimeMillis();
            if (!InputMethodUtils.isSoftInputEnabled() && currentTimeMillis - mLatestCustomInputCloseTime > 400) {
                mVerticalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sRoomIndex >= 0){
                            mVerticalScrollView.setScrollEnabled(true);
                            mVerticalScrollView.setEdgeViewsVisible(true);
                            // Each child is full height and the current room is child 1, so
                            // scrolling to one height re-centres on it.
                            mVerticalScrollView.scrollTo(0, mVerticalScrollView.getHeight());
                            mVerticalScrollView.setOnCurrentViewChangedListener(MobileLiveActivity.this);
                        }
                    }
                }, 300);
                mLatestCustomInputCloseTime = currentTimeMillis;
            }
        } else if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            // No debounce here; scrolling is restored 300 ms later unless the emoji panel still
            // covers the input.
            if (!MobileLiveBottomArea.isExpressionVisible()) {
                mVerticalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sRoomIndex >= 0){
                            mVerticalScrollView.setScrollEnabled(true);
                            mVerticalScrollView.setEdgeViewsVisible(true);
                            mVerticalScrollView.scrollTo(0, mVerticalScrollView.getHeight());
                            mVerticalScrollView.setOnCurrentViewChangedListener(MobileLiveActivity.this);
                        }
                    }
                }, 300);
            }
        } else if (IssueKey.MOBILE_INPUT_EDIT_CLICK.equals(key)) {
            // Tapping the input box locks swiping in the same way as opening the custom input.
            if (sRoomIndex >= 0){
                mVerticalScrollView.setScrollEnabled(false);
                mVerticalScrollView.setEdgeViewsVisible(false);
                mVerticalScrollView.setOnCurrentViewChangedListener(null);
            }
        } else if (IssueKey.ISSUE_NETWORK_DISCONNECTION.equals(key)) {
            // Only when LiveCommonData's mute flag is set: a notice is shown (dialog failures are
            // ignored) and the video phone is closed.
            if (LiveCommonData.isMuteFlag()) {
                try {
                    StandardPromptDialog confirmDlg = new StandardPromptDialog(this, null);
                    confirmDlg.setBuyingPrompt(getString(R.string.video_phone_network_disconnection));
                    confirmDlg.setSureButtonText(getString(R.string.just_know_about_text));
                    confirmDlg.show();
                } catch (Exception e) {
                }
                closeVideoPhone();
            }
        } else if (IssueKey.WEB_SOCKET_REFRESH.equals(key)) {
            // Reconnects the socket for the current room with true as the second argument, where
            // CONNECT_SOCKET elsewhere passes isNearEntry.
            CommandCenter.getInstance().execute(new Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getRoomId(), true));
        } else if (IssueKey.ISSUE_MOBILE_GUARD_BUY == key) {
            // A logged-out user's request is ignored silently.
            if (UserUtils.isLoggedIn()) {
                new BuyGuardDialog(this).show();
            }
        } else if (IssueKey.ISSUE_MOBILE_SHOW_MORE_VIEW == key) {
            // The menu opens only while resumed, but the tracking event is sent whenever the menu
            // exists.
            if (mMoreMenuView != null) {
                if (isResume) {
                    mMoreMenuView.showMenu();
                }

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("type", SensorsConfig.LiveMobileRoomType.MORE_ALL.getLabel());
                    //神策统计事件
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (IssueKey.ISSUE_MOBILE_CLOSE_MORE_VIEW == key) {
            if (mMoreMenuView != null && isResume) {
                mMoreMenuView.dismiss();
            }
        } else if (IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR == key) {
            // Star info is refreshed alongside the recommend-count request, which picks which
            // recommend dialog to show.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
            getRecommendCount();
        } else if (IssueKey.ISSUE_SHUTUP_ROOM.equals(key)) {
            shutupRoom();
        } else if (IssueKey.ISSUE_OPEN_GAME_WINDOW.equals(key)) {
            // value is either a game item, from which the URL is built, or a ready URL string. A
            // disabled game returns early, and so does an item that requires real-name auth from a
            // user who lacks it. Item id 8 formats the URL with the token only and uses the item
            // name as the title; others add the room id and "&p=android".
            String gameUrl = "";
            String gameName = "游戏";
            long gameId = 0;
            // CrashReport user data under key M12 is overwritten at each step, so a crash report
            // carries the last step reached while opening the game.
            CrashReport.putUserData(this.getBaseContext(), "M12", "game crash0");
            if (value instanceof GameUtils.GameItemInfo) {
                GameUtils.GameItemInfo gameItemInfo = (GameUtils.GameItemInfo) value;
                if (gameItemInfo == null || !GameUtils.isGameEnabled()) {
                    return;
                }
                if (PropertyConfigUtils.isRealNameAuthPassed(gameItemInfo) && !UserUtils.isRealAuthed()) {
                    ShowUtils.showRealNameAuthDialog(this);
                    return;
                }
                if(gameItemInfo.getId()==8){
                    gameUrl=String.format(gameItemInfo.getApkUrl(),UserUtils.getAccessToken());
                    gameName= gameItemInfo.getName();
                }else{
                    gameUrl = String.format(gameItemInfo.getApkUrl(), UserUtils.getAccessToken(), LiveCommonData.getRoomId()) + "&p=android";
                }

                gameId = gameItemInfo.getId();
            } else if (value instanceof String) {
                gameUrl = (String) value;
            }
            if (gameUrl != null) {
                CrashReport.putUserData(this.getBaseContext(), "M12", "game crash1");
                int width = DisplayUtils.getScreenWidth();
                int height = DisplayUtils.getScreenHeight();
                CrashReport.putUserData(this.getBaseContext(), "M12", "game crash2");
                // The game gets the lower part of the screen, height minus half: a 1921-pixel
                // screen gives 1921 - 960 = 961, also appended to the URL.
                height = height - height / 2;
                gameUrl = gameUrl + "&height=" + height;
                mH5GameWindows = new H5GameComWindow(this, gameUrl, gameId, gameName);
                CrashReport.putUserData(this.getBaseContext(), "M12", "game crash3");
                mH5GameWindows.setHeight(height);
                mH5GameWindows.setWidth(width);
                mH5GameWindows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                CrashReport.putUserData(this.getBaseContext(), "M12", "game crash4");
                CrashReport.putUserData(this.getBaseContext(), "M12", "game crash5");
                mH5GameWindows.showAtLocation(mVerticalScrollView, Gravity.BOTTOM, 0, 0);
            }
        } else if (IssueKey.ISSUE_REFRESH_GAME_WINDOW.equals(key)) {
            // Reloads only a game window that is currently showing.
            if (mH5GameWindows != null && mH5GameWindows.isShowing()) {
                mH5GameWindows.reloadWebView();
            }
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE.equals(key)) {
            // A Boolean value sets the flag first, so posting true always returns to page 1. A
            // notice with no value acts only if clean-screen mode is already on.
            if (value != null && value instanceof Boolean) {
                isScreenMode = (boolean) value;
            }
            if (isScreenMode) {
                isScreenMode = false;
                if (mOperationPanelViewPager != null) {
                    mOperationPanelViewPager.setCurrentItem(1);
                }
            }
        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE.equals(key)) {
            // The flag is set before paging, so the onPageSelected(0) that follows posts
            // clear-view false, unlike a manual swipe to page 0, which posts true.
            isScreenMode = true;
            if (mOperationPanelViewPager != null) {
                mOperationPanelViewPager.setCurrentItem(0);
            }
        } else if (IssueKey.ISSUE_SET_LIVE_MODE.equals(key)) {
            // Runs only once the panel exists. Broadcaster mode hides the pager; viewer mode also
            // refreshes star info. Both then refresh the user and send the same per-room commands
            // as playRoom.
            if (mOperPanelFragment != null) {
                if (mIsLiveShowMode) {
                    mOperPanelFragment.setLiveShowMode(true, this);
                    mOperationPanelViewPager.setVisibility(View.GONE);
                } else {
                    mOperPanelFragment.setLiveShowMode(false, this);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                }
                RequestUtils.refreshUserInfo(this, false, true, false, false);
                CommandCenter.getInstance().execute(new Command(CommandID.CONNECT_SOCKET, LiveCommonData.getRoomId(), LiveCommonData.isNearEntry()));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getRoomId()));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getRoomId(), false));
                requestSpoofInfo(LiveCommonData.getRoomId());
            }
        } else if (IssueKey.ISSUE_MOBILE_STOP_STREAM.equals(key)) {
            if (mLivePlayerFragment != null) {
                mLivePlayerFragment.stopStream();
            }
        } else if (IssueKey.ISSUE_MOBILE_CLOSE_VIDEO_PHONE.equals(key)) {
            closeVideoPhone();
        } else if (IssueKey.ISSUE_MOBILE_SHOW_CLOSED_STATE_VIEW.equals(key)) {
            showClosedStateView();
        } else if (IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW.equals(key)) {
            // value must be a Boolean; true shows the closed-state fragment and false removes it.
            showMobileCloseVideoState((boolean) value);
        } else if (IssueKey.ISSUE_MOBILE_SWITCH_CAMERA.equals(key)) {
            if (mLiveShowFragment != null) {
                // Only the broadcaster camera fragment can switch cameras, so viewer mode ignores
                // this.
                mLiveShowFragment.switchCamera();
            }
        } else if (IssueKey.ISSUE_MOBILE_SHOW_SPOOF_STAR == key) {
            showSpoofView();
        } else if (IssueKey.ISSUE_MOBILE_UPDATE_ROOM_SCROLL == key) {
            updateRoomListScroll();
        } else if (IssueKey.UPDATE_STYLE == key) {
            updateStyle();
        } else if (IssueKey.ISSUE_MOBILE_SHOW_UPDATE_STYLE == key) {
            new MobileRoomStyleDialog(this).show();
        } else if (IssueKey.SEND_GIFT_COMPLETED == key) {
            // value is the view that carries the sent gift's animation; null is ignored.
            ImageView imageView = (ImageView) value;
            if (imageView != null) {
                GiftUtils.playGiftAnimation(imageView, this);
            }
        }
    }

    /**
     * True between onResume and onPause; the more menu is shown or dismissed only while it is
     * true.
     */
    private boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Other components learn of resume and pause through these notices instead of holding a
        // reference to this activity.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.LIVE_ACTIVITY_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        getWindow().getDecorView().setKeepScreenOn(false);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.LIVE_ACTIVITY_PAUSE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the start state cancels any pending background polling.
        mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling starts only if the viewer stream is still playing; the first check runs at once.
        if (mLivePlayerFragment != null && mLivePlayerFragment.isPlaying()) {
            mMessageHandler.sendEmptyMessage(MSG_CHECK_FOREGROUND);
        }
    }

    @Override
    protected void onDestroy() {
        // Observers are removed and both pending message types cancelled before teardown, so no
        // notice or delayed message reaches a destroyed activity.
        DataChangeNotification.getInstance().unregister(MobileLiveActivity.this);
        GiftListDialog.release();
        mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
        mMessageHandler.removeMessages(CHECK_RECOVER);
        unregisterReceiver(mReceiver);
        // The stored share record room id is reset to 0 when the room closes.
        Preferences.edit().putLong("star_room_id_share_record", 0).apply();
        NotificationUtils.cancelLiveNotification(this);
        GifImageUtils.getInstance().reset();
        ChatUtils.getInstance().clear();
        super.onDestroy();
    }

    private final static String ACTION_CLOSE_ACTIVITY_FROM_NOTIFY = "action_close_live_from_notify";

    private Handler mMessageHandler = new Handler() {
        // Created without an explicit Looper, so it runs on the thread that builds the activity.
        // MSG_CHECK_FOREGROUND re-posts itself every 500 ms while the app is in front. Once the
        // app is in the background it makes one decision: stop the stream if isHuntingAppOnTop
        // reports true, otherwise post a notification leading back here. CHECK_RECOVER asks again
        // for the shut-up state with true.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_FOREGROUND:
                    if (AppUtils.isAppInForeground()) {
                        mMessageHandler.sendEmptyMessageDelayed(MSG_CHECK_FOREGROUND, MSG_CHECK_FOREGROUND_INTERVAL);
                    } else {
                        if (AppUtils.isHuntingAppOnTop(MobileLiveActivity.this) && mLivePlayerFragment != null) {
                            mLivePlayerFragment.stopStream();
                        } else {
                            NotificationUtils.showLiveNotification(MobileLiveActivity.this, MobileLiveActivity.class);
                        }
                    }
                    break;
                case CHECK_RECOVER:
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getRoomId(), true));
                    break;

                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the notification's close action is registered, and it ends the room.
            if (intent.getAction().equals(ACTION_CLOSE_ACTIVITY_FROM_NOTIFY)) {
                MobileLiveActivity.this.finish();
            }
        }
    };

    public void showOperationViewPagerPanel(boolean show) {
        // Must only be called after the first window focus, when the pager exists.
        if (show) {
            mOperationPanelViewPager.setVisibility(View.VISIBLE);
        } else {
            mOperationPanelViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * 房间违规强制关闭提示
     */
    private void showRoomIllegalStatusDialog(String reason) {
        // The positive listener is empty, so acknowledging takes no action in this activity; the
        // broadcast view stays as it is.
        StandardPromptDialog confirmDlg = new StandardPromptDialog(this, new StandardPromptDialog.OnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
            }
        });
        confirmDlg.showSureButton();
        confirmDlg.setCanceledOnTouchOutside(false);
        confirmDlg.disablePrompt();
        confirmDlg.setBuyingPrompt(reason);
        confirmDlg.setSureButtonText(getResources().getString(R.string.just_know_about_text));
        confirmDlg.show();
    }

    @Override
    public void onClick(View v) {
    }

    private void showClosedStateView() {
        // Turning the mode flag off means later back presses and closeActivity act as in viewer
        // mode while the closed-state view is on screen.
        mIsLiveShowMode = false;
        mClosedStateView.setVisibility(View.VISIBLE);
        mClosedStateView.refreshContent();
    }

    private void showCloseConfirmDialog() {
        // On confirm, the closed-state view is shown and the panel ends the broadcast. The
        // activity finishes at once only if the broadcast never went live; otherwise the
        // closed-state view remains.
        StandardDialog dialog = new StandardDialog(this);
        dialog.setMainContentText(R.string.stop_live_dialog_title);
        dialog.setViceContentText(R.string.stop_live_dialog_content);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClosedStateView();
                mOperPanelFragment.closeLive();
                if (!LiveShowInBeautyFaceFragment.getmLived()) {
                    MobileLiveActivity.this.finish();
                }

            }
        });
        dialog.show();
    }


    @Override
    public boolean getVideoPhoneState() {
        // Reports false when there is no broadcaster fragment, as in viewer mode.
        return mLiveShowFragment != null ? mLiveShowFragment.getVideoPhone() : false;
    }

    @Override
    public void setTitleShowAlpha(int orientation, float alpha) {
        // The orientation argument is not used; only the alpha reaches the panel.
        mOperPanelFragment.setTitleShowAlpha(alpha);
    }

    @Override
    public void beginLive(String address) {
        if (mLiveShowFragment != null && mMobileLiveEditInfoFragment != null) {
            int resolution = 0;
            if (mMobileLiveEditInfoFragment.getView().findViewById(R.id.video_resolution_btn).getTag() != null) {
                resolution = Integer.parseInt(mMobileLiveEditInfoFragment.getView().findViewById(R.id.video_resolution_btn).getTag().toString());

                try {
                    JSONObject properties = new JSONObject();
                    if (resolution == 0) {
                        properties.put("clarity", SensorsConfig.MoblieLiveStartPropertyType.FLUENCY.getLabel());
                    } else if (resolution == 1) {
                        properties.put("clarity", SensorsConfig.MoblieLiveStartPropertyType.HIGH_DEFINITION.getLabel());
                    }
                    if (address.equals("室内")) {
                        properties.put("live_type", SensorsConfig.MoblieLiveStartPropertyType.INDOOR.getLabel());
                    } else if (address.equals("室外")) {
                        properties.put("live_type", SensorsConfig.MoblieLiveStartPropertyType.OUTDOOR.getLabel());
                    }
                    //神策统计事件
                    SensorsDataAPI.sharedInstance(this).track("moblie_live_start_property", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mLiveShowFragment.requestStartVideoPhone(resolution, address);

            mFragmentManager.beginTransaction().remove(mMobileLiveEditInfoFragment).commit();
            mMobileLiveEditInfoFragment = null;
        }
    }

    @Override
    public void closeCamera() {
    }

    @Override
    public void openCamera() {
        // Starts the preview once; the flag stops repeat calls until it is re-armed.
        if (mLiveShowFragment != null && !mIsCameraPreviewOpenFlag) {
            mLiveShowFragment.startPreview();
            mIsCameraPreviewOpenFlag = true;
        }
    }

    @Override
    public void closeVideoResolution() {
        // Only while the edit-info fragment exists, that is, before beginLive.
        if (mMobileLiveEditInfoFragment != null) {
            ((SelectedVideoResolutionView) (mMobileLiveEditInfoFragment.getView().findViewById(R.id.video_resolution_btn))).hideResolutionPanel();
        }
    }

    @Override
    public void onCurrentViewChanged(View currentView, int currentIndex) {
        setInitShowVideoStateFragmentFlag(true);
        int index = sRoomIndex;

        if (currentIndex <= 0) {
            index--;
        } else if (currentIndex > 1) {
            index++;
        }
        if (index < 0) {
            index = index + mRoomListSize;
        } else if (index >= mRoomListSize) {
            index = index - mRoomListSize;
        }

        if (index != sRoomIndex) {
            //取消监听,制定一个延迟时间启用监听
            mVerticalScrollView.setNextEnabled(false);
            mVerticalScrollView.setPreviousEnabled(false);

            sensorsStatistics();
            mStartTime = System.currentTimeMillis();
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MOBILE_ROOM_SLIDING_SWITCHING.getLabel();

            sRoomIndex = index;
            mVerticalScrollView.setOnCurrentViewChangedListener(null);
            // The old stream and socket are shut before playRoom builds the new room state.
            mLivePlayerFragment.stopStream();
            CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
            MobileLiveActivity.this.playRoom(index);

            try {
                JSONObject properties = new JSONObject();
                properties.put("type", SensorsConfig.LiveMobileRoomType.TOUCH_SWITCH_ROOM.getLabel());
                //神策统计事件
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO, UserUtils.getAccessToken()));
            // At 100 ms the view is re-centred on the middle child. At 500 ms swiping comes back
            // for lists of more than one room, the neighbour pictures are refreshed, and the
            // listener is attached again.
            mVerticalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVerticalScrollView.scrollToCurrentIndex();
                }
            }, 100);

            mVerticalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sRoomIndex >= 0 && sRoomList != null) {
                        if (mRoomListSize > 1) {
                            mVerticalScrollView.setNextEnabled(true);
                            mVerticalScrollView.setPreviousEnabled(true);
                        }
                        setStarPicForScroll(sRoomIndex);
                        mVerticalScrollView.setOnCurrentViewChangedListener(MobileLiveActivity.this);
                    }
                }
            }, 500);
        }
    }

    private void removeStarPicForScroll() {
        // Removes the two neighbour pictures; index 2 goes first so removing index 0 does not
        // shift it.
        if (mVerticalScrollView.getChildCount() > 2) {
            mVerticalScrollView.removeViewAt(2);
            mVerticalScrollView.removeViewAt(0);
        }
    }

    private void addStarPicForScroll(int index) {

        // Adds a picture view at index 0 and one at index 2 around the existing content. This
        // happens when the index is negative or the group has at most two children, so a group
        // holding only the room view grows from one to three children.
        if (index < 0 || mVerticalScrollView.getChildCount() <= 2) {
            ImageView backGroundUp = new ImageView(getBaseContext());
            mVerticalScrollView.addView(backGroundUp, 0);
            ViewGroup.LayoutParams layoutParams = backGroundUp.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            backGroundUp.setLayoutParams(layoutParams);
            backGroundUp.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backGroundUp.setBackgroundResource(R.color.transparent);

            ImageView backGroundDown = new ImageView(getBaseContext());
            mVerticalScrollView.addView(backGroundDown, 2);
            ViewGroup.LayoutParams layoutParams1 = backGroundDown.getLayoutParams();
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            backGroundDown.setLayoutParams(layoutParams1);
            backGroundDown.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void setStarPicForScroll(int index) {
        // Children 0 and 2 show the previous and next rooms with wrap-around; for 5 rooms at index
        // 0 they show rooms 4 and 1. sRoomList must be non-empty because its size is used as the
        // modulus.
        ImageView backGroundViewUp = (ImageView) mVerticalScrollView.getChildAt(0);
        ImageView backGroundViewDown = (ImageView) mVerticalScrollView.getChildAt(2);
        int preIndex = index - 1;
        if (preIndex < 0) {
            preIndex += sRoomList.size();
        }
        if (preIndex < sRoomList.size() && preIndex >= 0) {
            setBackGroundBlur(backGroundViewUp, sRoomList.get(preIndex).getPicUrl());
        }
        int nextIndex = (index + 1) % sRoomList.size();
        if (nextIndex < sRoomList.size() && nextIndex >= 0) {
            setBackGroundBlur(backGroundViewDown, sRoomList.get(nextIndex).getPicUrl());
        }
    }

    /**
     * 播放当前直播间
     */
    private void playRoom(int roomIndex) {
        // LiveCommonData is reset before the bounds check, so an out-of-range index leaves it
        // cleared and starts nothing.
        LiveCommonData.reset();
        MessageDialog.friendState = 0;
        if (sRoomList == null || roomIndex < 0 || roomIndex >= sRoomList.size()) {
            return;
        }
        RoomListResult.Data room = sRoomList.get(roomIndex);
        LiveCommonData.markStartTime();
        Location location = null;

        if (room != null) {
            // The room's id is used as both star id and room id.
            LiveCommonData.setStarId(room.getId());
            LiveCommonData.setRoomId(room.getId());
            LiveCommonData.setStarNickName(room.getNickName());
            LiveCommonData.setStarPicUrl(room.getPicUrl());
            LiveCommonData.setRoomCover(room.getCoverUrl());
            location = room.getLocation();
        }
        LiveCommonData.setLive(true);
        // A missing location or empty city falls back to a fixed placeholder city string.
        final String address = null == location || StringUtils.isEmpty(location.getCity()) ? "么么星球"
                : location.getCity();
        LiveCommonData.setStarLocation(address);
        if (room.isShowNearEntry()) {
            LiveCommonData.setNearEntry();
        }
        mFragmentManager.beginTransaction().remove(mLivePlayerFragment);
        mLivePlayerFragment = new MobileLivePlayerFragment();
        // The new player fragment replaces the old one in center_view; commitAllowingStateLoss
        // lets this happen even after state has been saved.
        mFragmentManager.beginTransaction().replace(R.id.center_view, mLivePlayerFragment).commitAllowingStateLoss();
        if (mOperPanelFragment != null) {
            // The more menu exists whenever the panel does in viewer mode, as both are built in
            // delayLoadedUI.
            mOperPanelFragment.playRoom(roomIndex);
            mMoreMenuView.refreshMenu();
        }
        // These are the same per-room refresh and commands that onNewIntent and
        // ISSUE_SET_LIVE_MODE send.
        RequestUtils.refreshUserInfo(this, false, true, false, false);
        CommandCenter.getInstance().execute(new Command(CommandID.CONNECT_SOCKET, LiveCommonData.getRoomId(), LiveCommonData.isNearEntry()));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getRoomId()));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getRoomId(), false));
        requestSpoofInfo(LiveCommonData.getRoomId());
    }

    private void updateStyle() {
        // Viewer mode only. The white style shows a three-stop vertical gradient and the night
        // style a fixed image, both in mRoomBgView with the two layered backgrounds hidden; any
        // other style shows the layered backgrounds instead. Running out of memory clears the
        // image caches instead of crashing.
        if (!LiveCommonData.isLiveShowMode()) {
            RelativeLayout bgTop = (RelativeLayout) findViewById(R.id.mobile_bg_top);
            RelativeLayout bgBottom = (RelativeLayout) findViewById(R.id.mobile_bg_bottom);
            try {
                if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE) {
                    mRoomBgView.setVisibility(View.VISIBLE);
                    bgBottom.setVisibility(View.GONE);
                    bgTop.setVisibility(View.GONE);
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFE3E3EF, 0xFFF2F2F2, 0xFFE3E3EF});
                    mRoomBgView.setImageDrawable(drawable);
                } else if (LiveCommonData.getRoomStyle() == RoomStyleType.NIGHT) {
                    mRoomBgView.setVisibility(View.VISIBLE);
                    bgBottom.setVisibility(View.GONE);
                    bgTop.setVisibility(View.GONE);
                    mRoomBgView.setImageResource(R.drawable.img_room_style_night);
                } else {
                    mRoomBgView.setVisibility(View.GONE);
                    bgBottom.setVisibility(View.VISIBLE);
                    bgTop.setVisibility(View.VISIBLE);
                    bgTop.setBackgroundResource(R.drawable.mobile_live_bg_top);
                    bgBottom.setBackgroundResource(R.drawable.mobile_live_bg);
                }
            } catch (OutOfMemoryError error) {
                ImageCacheUtils.getCache().clearMemory();
                Cache.clear();
                System.gc();
            }
        }
    }

    private void setBackGroundBlur(final ImageView imageView, final String imageUrl) {
        // The URL is stored as the view's tag before an async load, and a loaded bitmap is applied
        // only if the tag still matches. A view that was given another URL meanwhile therefore
        // drops the late result. An empty URL shows the loading placeholder.
        if (imageView == null) {
            return;
        }

        if (!StringUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(imageUrl, null, mBlurPicSize, mBlurPicSize);
            if (bitmap == null) {
                imageView.setTag(imageUrl);
                ImageCacheUtils.getCache().loadAsync(imageUrl, mBlurPicSize, mBlurPicSize, new ImageCache.Callback() {
                    @Override
                    public void onBitmapLoaded(String url, Bitmap bitmap) {
                        if (imageView.getTag().equals(url)) {
                            setBitmapForImage(imageView, bitmap);
                        }
                    }
                });
            } else {
                imageView.setTag(imageUrl);
                setBitmapForImage(imageView, bitmap);
            }
        } else {
            imageView.setImageResource(R.drawable.mobile_live_loading_bg);
        }
    }

    private void setBitmapForImage(final ImageView imageView, final Bitmap bitmap) {
        // Blurs the small bitmap before showing it. Any failure shows the loading placeholder, and
        // running out of memory also clears the caches.
        try {
            imageView.setImageBitmap(FastBlur.stackBlur(bitmap));
        } catch (OutOfMemoryError e) {
            imageView.setImageResource(R.drawable.mobile_live_loading_bg);
            e.printStackTrace();
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.mobile_live_loading_bg);
        }
    }

    @Override
    public boolean fullWindow(boolean full) {
        // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are set or cleared together; the argument is
        // returned unchanged.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (full) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        return full;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void getRecommendCount() {
        // Runs only with an access token. A failure shows the plain recommend dialog; a success
        // passes the result to the dialog only when either unused count is above zero.
        if (UserUtils.hasAccessToken()) {
            UserManageAPI.getRecommendStatus(UserUtils.getAccessToken()).enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult result) {
                    if (!MobileLiveActivity.this.isFinishing()) {
                        MobileRecommendDialog recommendDialog = new MobileRecommendDialog(MobileLiveActivity.this);
                        recommendDialog.show();
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    RecommendStatusResult recommendStatusResult = (RecommendStatusResult) result;

                    if (!MobileLiveActivity.this.isFinishing()) {
                        if (recommendStatusResult.getHighUnusedCount() > 0 || recommendStatusResult.getUnusedCount() > 0) {
                            MobileRecommendDialog recommendDialog = new MobileRecommendDialog(MobileLiveActivity.this, recommendStatusResult);
                            recommendDialog.show();
                        } else {
                            MobileRecommendDialog recommendDialog = new MobileRecommendDialog(MobileLiveActivity.this);
                            recommendDialog.show();
                        }
                    }
                }

            });

        }
    }

    private void shutupRoom() {
        // The user's level is derived from total coins spent. Level 25 or higher goes on to the
        // count check, lower levels see a condition notice, and logged-out users are sent to
        // login.
        if (UserUtils.isLoggedIn()) {
            int rank = (int) LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();

            if (rank >= 25) {
                checkShutupRoomCount();
            } else {
                StandardPromptDialog confirmDlg = new StandardPromptDialog(this, null);
                confirmDlg.setBuyingPrompt(R.string.shutup_room_condition);
                confirmDlg.setSureButtonText(R.string.just_know_about_text);
                confirmDlg.show();
            }
        } else {
            AppUtils.startLoginActivity(this);
        }
    }

    private void checkShutupRoomCount() {
        String token = UserUtils.getAccessToken();
        // An empty token sends no request. A failure still opens the privilege dialog, with a null
        // count.
        if (!StringUtils.isEmpty(token)) {
            UserSystemAPI.getShutupRoomCount(token).enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult result) {
                    if (!MobileLiveActivity.this.isFinishing()) {
                        MobilePrivilegeDialog dialog = new MobilePrivilegeDialog(MobileLiveActivity.this, LiveMenuItem.SHUTUP_ROOM);
                        dialog.showShutupRoomCount(null);
                        dialog.show();
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    ShutupRoomCountResult shutupRoomCountResult = (ShutupRoomCountResult) result;

                    if (!MobileLiveActivity.this.isFinishing()) {
                        MobilePrivilegeDialog dialog = new MobilePrivilegeDialog(MobileLiveActivity.this, LiveMenuItem.SHUTUP_ROOM);

                        dialog.showShutupRoomCount(shutupRoomCountResult);
                        dialog.show();

                    }

                }

            });

        }
    }

    public void requestSpoofInfo(final long starId) {
        // Callers pass LiveCommonData.getRoomId(). The spoof view notice is posted only for a
        // positive time while the activity is not finishing; failures are ignored.
        PublicAPI.getSpoofInfo(starId).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {

            }

            @Override
            public void onRequestSuccess(final BaseResult result) {
                SpoofInfoResult spoofInfoResult = (SpoofInfoResult) result;
                if (!MobileLiveActivity.this.isFinishing() && spoofInfoResult.getData().getTime() > 0) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SPOOF_VIEW, spoofInfoResult);
                }
            }
        });
    }

    private void showSpoofView() {

        // Both outcomes open the same privilege dialog with the response cast to a count result.
        if (UserUtils.hasAccessToken()) {
            PublicAPI.getSpoofCount(UserUtils.getAccessToken()).enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult result) {
                    SpoofCountResult spoofCountResult = (SpoofCountResult) result;
                    if (!MobileLiveActivity.this.isFinishing()) {
                        MobilePrivilegeDialog dialog = new MobilePrivilegeDialog(MobileLiveActivity.this, LiveMenuItem.SPOOF_STAR);
                        dialog.showSpoofCount(spoofCountResult);
                        dialog.show();
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    SpoofCountResult spoofCountResult = (SpoofCountResult) result;
                    if (!MobileLiveActivity.this.isFinishing()) {
                        MobilePrivilegeDialog dialog = new MobilePrivilegeDialog(MobileLiveActivity.this, LiveMenuItem.SPOOF_STAR);
                        dialog.showSpoofCount(spoofCountResult);
                        dialog.show();
                    }
                }
            });

        }
    }

    public float getChatViewBottom() {
        // Returns 0 before the panel exists, so the release check in onTouchListener (y > 0 and y
        // below this) never hides the keyboard then.
        return mOperPanelFragment != null ? mOperPanelFragment.getChatViewBottom() : 0;
    }
}
