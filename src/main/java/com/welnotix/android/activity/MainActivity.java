/*
 * Runs the app's main screen: a four-page pager of tab fragments with a bottom tab bar, plus the
 * daily sign-in, rank and push prompts shown on top of it. onCreate wires the pager, tabs, sdk
 * setup, a broadcast receiver and data-change observers, and onDestroy removes the receiver,
 * observers and cover manager again. Command results come back through the public methods
 * registered in onLoadCommandMap. The sign-in flow runs as onResume requesting a record,
 * onRequestSignRecord showing DailySignDialog, onRequestSignCheck and onRequestSignChest updating
 * it, and onSignCheckComplete closing it. mCurFragment, mTabItems and mDailySignDialog are shared
 * by these paths.
 */
package com.welnotix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.user.account.BindMobileActivity;
import com.welnotix.android.activity.user.account.VerifyMobileActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.ChestGiftResult;
import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.cloudapi.result.StarLoveGroupResult;
import com.welnotix.android.cloudapi.result.TuHaoTop30RankResult;
import com.welnotix.android.fragment.main.FavFragment;
import com.welnotix.android.fragment.main.MessageFragment;
import com.welnotix.android.fragment.main.MyFragment;
import com.welnotix.android.fragment.main.PlazaFragment;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.command.GroupID;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.WebContentGetUtil;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.EmotionLoader;
import com.welnotix.android.utils.PropertyConfigUtils;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.DailySignDialog;
import com.welnotix.android.widget.DefaultPageTransformer;
import com.welnotix.android.widget.GetSignedChestDialog;
import com.welnotix.android.widget.common.slidingtabs.SlidingTabLayout;
import com.welnotix.android.widget.common.slidingtabs.SlidingTabPageAdapter;
import com.welnotix.android.widget.common.slidingtabs.TabItem;
import com.welnotix.android.widget.common.waterdrop.CoverManager;
import com.welnotix.android.widget.dialog.QQGroupTipDlg;
import com.welnotix.android.widget.dialog.UserConsumeTopDlg;
import com.umeng.message.PushAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pager's page listener, the observer for data-change issue keys, and the sign-check
 * listener for its own DailySignDialog.
 */
public class MainActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, OnDataChangeObserver, DailySignDialog.OnSignCheckCompleteListener {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Becomes true at the first onStop and is never reset, so every later onStart asks observers
     * to reload images.
     */
    private boolean mIsImageClear = false;
    private QQGroupTipDlg mQQTipDlg;
    private boolean mHasShowQQTipDlg = false;
    /**
     * Kept so that later sign-check and chest results can update the dialog that is open; it is
     * set to null once the dialog is closed or replaced.
     */
    private DailySignDialog mDailySignDialog;
    private PushAgent mPushAgent;

    /*-底部tab分别对应的tab的名字*/
    private static final int PAGE_PLAZA = 0;
    /**
     * These indexes must match the order in which initTabItems adds the tab items, because they
     * are used to index mTabItems and the pager.
     */
    private static final int PAGE_FAV = 1;
    private static final int PAGE_MSG = 2;
    private static final int PAGE_MY = 3;

    /**
     * Receives the tab-click broadcast registered in registerSlidingTabClickReceiver and forwards
     * it to the current page if that page supports sliding up; other pages ignore it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCurFragment instanceof OnSlidingUpListener) {
                ((OnSlidingUpListener) mCurFragment).slidingUp();
            }
        }
    };
    /**
     * Starts at 0, so the first back press always counts as more than 2000 ms after the last one.
     */
    private long exitTime = 0l;//上次按返回键的时间，用于双击退出

    /**
     * A missing first-login flag counts as false, so only an explicit true shows the group tip
     * before the sign dialog.
     */
    private boolean isFirstLogin() {
        return UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getmFirstLogin() != null && UserUtils.getUserInfo().getData().getmFirstLogin();
    }

    /**
     * A cached dialog that is no longer showing is thrown away and a new one is built, so the
     * listener is never attached to a stale instance. The listener is set after show and only when
     * it is non-null.
     */
    private void ensrueShowQQTipDlg(DialogInterface.OnDismissListener listener) {
        if (mQQTipDlg != null && !mQQTipDlg.isShowing()) {
            mQQTipDlg = null;
        }
        if (mQQTipDlg == null) {
            mQQTipDlg = new QQGroupTipDlg(this);
        }
        mQQTipDlg.show();
        if (listener != null) {
            mQQTipDlg.setOnDismissListener(listener);
        }
    }

    //根据PropertyConfigUtils.loadRichListConfig()的配置决定是否延迟检查土豪榜
    private void checkShowRich(){
        // The 4000 ms delay runs on a Handler made on the calling thread, so checkTop30 later runs
        // there too.
        if (PropertyConfigUtils.loadRichListConfig(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkTop30();
                }
            }, 4000);
        }
    }

    private void startPushAgent() {
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }


    /**
     * The extra defaults to false, so only a launch intent that sets "verify_mobile" opens the
     * verification screen, with from_activity set to 0.
     */
    private void checkIfVerifyMobile() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("verify_mobile", false)) {
            Intent verifyIntent = new Intent(this, VerifyMobileActivity.class);
            verifyIntent.putExtra("from_activity", 0);
            startActivity(verifyIntent);
        }
    }

    /**
     * The unread-count observer is notified right after it is added, so the tab badge gets its
     * count at startup rather than waiting for the first change.
     */
    private void addDataChangeObserver() {
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, this, ObserverGroup.getShared());
        DataChangeNotification.getInstance().notifyObservers(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_BOTTOM_TABBAR, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SWITCH_MAIN_TAB, this);
    }

    private void registerSlidingTabClickReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_TAB_CLICK_WHEN_IN_HERE");
        registerReceiver(mMessageReceiver, intentFilter);
    }

    /**
     * Application.isLauncherIconMissing is called only when AppUtils.isGooglePlayChannel returns
     * false.
     */
    private void checkGoolePlayChannel() {
        if (!AppUtils.isGooglePlayChannel()) {
            Application.isLauncherIconMissing();
        }
    }

    /**
     * Emotions are loaded only when no load is running and none has finished, so repeated onCreate
     * calls don't start a second load.
     */
    private void checkEmotionLoad() {
        if (!EmotionLoader.getInstance().isLoading() && !EmotionLoader.getInstance().isLoaded()) {
            EmotionLoader.getInstance().loadEmotions();
        }
    }

    /**
     * Setup runs once per process. The stored server type defaults to 1, and types 1 and 3 pass
     * false (logged as formal mode) while any other value passes true (logged as test mode).
     */
    private void initWrapZegoSdk() {
        if (!WrapZegoApiManager.getInstance().isInitialized()) {
            int serverType = Preferences.getIntPref("last_connect_server_type_key", 1);
            if (serverType == 1 || serverType == 3) {
                WrapZegoApiManager.getInstance().init(Application.getInstance(), false);
                LogUtils.debug("WrapZegoApiManager", "initSDK 正试模式");
            } else {
                WrapZegoApiManager.getInstance().init(Application.getInstance(), true);
                LogUtils.debug("WrapZegoApiManager", "initSDK 测试模式");
            }
        }
    }

    /**
     * The cover manager is bound to this activity here and released in onDestroy with the same
     * activity.
     */
    private void initCoverManager() {
        //初始化水滴拖拽覆盖层
        CoverManager coverManager = CoverManager.getInstance();
        coverManager.init(this);
        // Drag distance is capped at 75 dp, converted to pixels for the current screen.
        coverManager.setMaxDragDistance(DisplayUtils.dpToPx(75));
        CoverManager.getInstance();
        CoverManager.start();
    }

    private void initRtmpIpBakup() {
        WebContentGetUtil.fetchServerAddress();
    }

    /**
     * Three cases by top-30 flag: false shows the top-30 dialog at once; true does nothing; null
     * asks the server for the rank, at most once per calendar day per user, judged by the stored
     * show time.
     */
    private void checkTop30() {
        if (UserUtils.isLoggedIn()) {
            if (UserUtils.getUserInfo().getData().getTop30Flag() != null && !UserUtils.getUserInfo().getData().getTop30Flag()) {
                UserConsumeTopDlg dlg = new UserConsumeTopDlg(this, UserConsumeTopDlg.Type.USER_CONSUME_30_TOP);
                dlg.show();
            }else if (UserUtils.getUserInfo().getData().getTop30Flag() == null || !UserUtils.getUserInfo().getData().getTop30Flag()){
                // The key joins the fixed prefix with the user id, so each user on the device
                // keeps a separate last-shown time, defaulting to 0.
                if (!TimeUtils.isSameDay(Preferences.getLongPref("tuhao_top_30_dlg_show_time" + UserUtils.getUserId(), 0), System.currentTimeMillis())) {
                   PublicAPI.getMyTuHaoRank(UserUtils.getUserId()).enqueue(new RequestCallback() {
                       @Override
                       public void onRequestFailure(BaseResult result) {

                       }

                       @Override
                       public void onRequestSuccess(BaseResult result) {
                           TuHaoTop30RankResult tuHaoTop30RankResult =( TuHaoTop30RankResult)result;
                           // The dialog appears only for ranks 31 through 100; for example rank 45
                           // shows it with 45 and the previous rank, while rank 30 or rank 101
                           // shows nothing. A failed request is ignored.
                           if (tuHaoTop30RankResult.getData() !=null&&tuHaoTop30RankResult.getData().getmRanking() >30&&tuHaoTop30RankResult.getData().getmRanking()<=100) {
                               UserConsumeTopDlg dlg = new UserConsumeTopDlg(MainActivity.this, UserConsumeTopDlg.Type.USER_CONSUME_30_100_TOP);
                               dlg.setRank(tuHaoTop30RankResult.getData().getmRanking());
                               dlg.setLastRank(tuHaoTop30RankResult.getData().getMydRanking());
                               dlg.show();
                           }
                       }
                   });
                }
            }
        }
    }

    /**
     * Returns 1 when the hash code of the first signing signature equals the fixed constant, 0
     * when it differs, and -1 when any exception occurs during the lookup.
     */
    public int checkAPP(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            int hashCode = info.signatures[0].hashCode();
            Log.i("test", "hashCode : " + hashCode);

            if (hashCode == -82892576) {
                return 1;
            } else {
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // The observer group is created before any observer is added, because the base class may
        // rely on it when observers are registered.
        mObserverGroup = ObserverGroup.create();
        setContentView(R.layout.activity_main_layout);
        checkGoolePlayChannel();
        checkEmotionLoad();
        // The sliding tab is set up before the receiver and observers are registered, since their
        // callbacks use mViewPager, mTabItems and mSlidingTabLayout.
        initSlidingTab(savedInstanceState);
        initActionItems();
        initWrapZegoSdk();
        initCoverManager();
        initRtmpIpBakup();
        registerSlidingTabClickReceiver();
        addDataChangeObserver();
        checkIfVerifyMobile();

        checkAPP(this);
        checkShowRich();
        startPushAgent();

    }

    private void initActionItems() {
        hideActionBar();
    }

    /**
     * Tab items must exist before the adapter is built from them, and the pager needs its adapter
     * before the tab layout reads it in populateTabs and setViewPager.
     */
    private void initSlidingTab(Bundle savedInstanceState) {
        initTabItems(savedInstanceState);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mViewPager.setPageTransformer(true, new DefaultPageTransformer());
        SlidingTabPageAdapter pageAdapter = new SlidingTabPageAdapter(getSupportFragmentManager(), mTabItems);
        mViewPager.setAdapter(pageAdapter);
        // With four pages, an offscreen limit of 4 keeps every tab fragment alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(PAGE_PLAZA, false);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab);
        mSlidingTabLayout.applyDefaultStyle();
        mSlidingTabLayout.setTabTexts(getResources().getStringArray(R.array.radio_tabs_icon_font_normal),
                getResources().getStringArray(R.array.radio_tabs_icon_font_pressed));
        mSlidingTabLayout.populateTabs(pageAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        // The page listener is set on the tab layout rather than on the pager, so onPageSelected
        // is driven through SlidingTabLayout.
        mSlidingTabLayout.setOnPageChangeListener(this);
    }

    private List<TabItem> mTabItems;

    /**
     * The titles array must hold at least four entries. The same saved bundle is passed to every
     * tab item.
     */
    private void initTabItems(Bundle savedInstanceState) {
        String[] titles = getResources().getStringArray(R.array.radio_tabs_text);
        mTabItems = new ArrayList<TabItem>();
        mTabItems.add(new TabItem(titles[0], PlazaFragment.class, savedInstanceState));
        mTabItems.add(new TabItem(titles[1], FavFragment.class, savedInstanceState));
        mTabItems.add(new TabItem(titles[2], MessageFragment.class, savedInstanceState));
        mTabItems.add(new TabItem(titles[3], MyFragment.class, savedInstanceState));
        // Marks the plaza page as the default page; onPageSelected updates the value only for the
        // favourites page.
        SensorsConfig.deviceId = PlazaFragment.class.getSimpleName(); // 标记当前默认页面是广场页
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Each command id is bound by name to a method of this class, so renaming one of those
        // public methods or changing its parameters makes the lookup fail with
        // NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.REQUEST_SIGN_RECORD_FINISH, "onRequestSignRecord")
                .register(CommandID.REQUEST_SIGN_CHECK_FINISH, "onRequestSignCheck")
                .register(CommandID.REQUEST_SIGN_CHEST_FINISH, "onRequestSignChest")
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinished")
                .register(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfo");
    }

    /**
     * Results that arrive while this activity is not the resumed one are dropped, so no dialog
     * opens over another screen. On a first login the sign dialog waits until the group tip is
     * dismissed.
     */
    public void onRequestSignRecord(final CommonResult result) {
        if (!ActivityManager.getInstance().isResumedActivity(this)) {
            return;
        }
        if (result.getResultCode() == ResultCode.SUCCESS) {
            if (isFirstLogin()) {
                ensrueShowQQTipDlg(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showDailySignDialogByResult(result);
                    }
                });
            } else {
                showDailySignDialogByResult(result);
            }
        }
    }

    /**
     * The dialog opens in silent mode when the record says today is already signed, or when the
     * stored day matches the server's day. Otherwise it is shown and the server time is stored, so
     * it pops up at most once per server day.
     */
    private void showDailySignDialogByResult(CommonResult result) {
        SignRecordResult signRecordResult = (SignRecordResult) result.getData();
        long dayTimeMills = Preferences.getLongPref("day_time_mills_key", 0);
        if (signRecordResult != null) {
            if (signRecordResult.getData().isTodaySign() || TimeUtils.isSameDay(dayTimeMills, signRecordResult.getData().getTimeMills())) {
                showDailySignDialog(true, signRecordResult);
            } else {
                showDailySignDialog(false, signRecordResult);
                Preferences.edit().putLong("day_time_mills_key", signRecordResult.getData().getTimeMills()).apply();
            }
        }
    }

    //签到完成
    public void onRequestSignCheck(final CommonResult result) {
        // The in-progress state is cleared before the resume check, so the dialog is not left
        // waiting even when the result arrives in the background.
        if (mDailySignDialog != null){
            mDailySignDialog.clearSignInProgress();
        }
        if (!ActivityManager.getInstance().isResumedActivity(this)) {//不在onResume，界面不在前台
            return;
        }
        // NEED_BIND_MOBILE offers a dialog that opens the bind screen, SUCCESS shows the reward,
        // and any other code asks for the sign record again.
        if (result.getResultCode() == ResultCode.NEED_BIND_MOBILE) {
            StandardDialog standardDialog = new StandardDialog(this);
            standardDialog.setMainContentText(R.string.please_bind_mobile);
            standardDialog.setConfirmText(R.string.bind_phone_num_now);
            standardDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, BindMobileActivity.class));
                }
            });
            standardDialog.show();
        } else if (result.getResultCode() == ResultCode.SUCCESS) {
            SignGiftResult signGiftResult = (SignGiftResult) result.getData();
            if (signGiftResult != null) {
                String prizeName = signGiftResult.getData().getPrizeName();
                boolean isPendingChest = signGiftResult.getData().hasChest();
                // A toast appears only when no chest is pending, and an empty prize name gets the
                // same 4-coin toast as "coin_4". Any name not in this list shows no toast.
                if (!isPendingChest) {
                    if (StringUtils.isEmpty(prizeName)) {
                        PromptUtils.showToast(R.string.get_daily_signed_award_4_coin);
                    } else if ("coin_4".equals(prizeName)) {
                        PromptUtils.showToast(R.string.get_daily_signed_award_4_coin);
                    } else if ("exp_10".equals(prizeName)) {
                        PromptUtils.showToast(R.string.get_daily_signed_award_10_exp); // 10经验
                    } else if ("exp_15".equals(prizeName)) {
                        PromptUtils.showToast(R.string.get_daily_signed_award_15_exp); // 15经验
                    } else if ("exp_30".equals(prizeName)) {
                        PromptUtils.showToast(R.string.get_daily_signed_award_30_exp); // 30经验
                    } else if ("exp_50".equals(prizeName)) {
                        PromptUtils.showToast(R.string.get_daily_signed_award_50_exp); // 50经验
                    }
                }
                // The pending-chest flag and the cached record are pushed to an open dialog in
                // both the chest and the non-chest case.
                if (mDailySignDialog != null) {
                    mDailySignDialog.setPendingChest(isPendingChest);
                    mDailySignDialog.setSignRecord(Cache.getSignRecord());
                }

            }
        }else {//失败就重新拉一次签到数据
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_RECORD, false));
        }
    }

    /**
     * The dialog's record is refreshed first, then the prize name is matched against the cached
     * chest list. The first chest whose id equals the prize name is shown, and a missing result, a
     * missing list or no match shows nothing.
     */
    public void onRequestSignChest(CommonResult result) {
        if (!ActivityManager.getInstance().isResumedActivity(this)) {//不在onResume，界面不在前台
            return;
        }
        if (result.getResultCode() == ResultCode.SUCCESS) {
            if (mDailySignDialog != null) {
                mDailySignDialog.setSignRecord(Cache.getSignRecord());
            }
            SignGiftResult signGiftResult = (SignGiftResult) result.getData();
            ChestGiftResult chestGiftResult = Cache.getChestGiftList();
            if (signGiftResult == null || chestGiftResult == null) {
                return;
            }
            ChestGiftResult.ChestGift data = null;
            for (int i = 0; i < chestGiftResult.getChestList().size(); i++) {
                if (signGiftResult.getData().getPrizeName().equals(chestGiftResult.getChestList().get(i).getChestId())) {
                    data = chestGiftResult.getChestList().get(i);
                    break;
                }
            }
            if (data == null) {
                return;
            }
            GetSignedChestDialog getSignedChestDialog = new GetSignedChestDialog(this);
            getSignedChestDialog.showChest(data.getChestImg(), data.getChestInfo());
            getSignedChestDialog.show();
        }
    }

    /**
     * Logout returns to the plaza page, and it resets the plaza's inner tab to 0 only if that
     * fragment has already been created.
     */
    public void onLogout() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(PAGE_PLAZA, false);
            if (mTabItems.get(PAGE_PLAZA).getFragment() != null) {
                ((PlazaFragment) mTabItems.get(PAGE_PLAZA).getFragment()).selectTabItem(0);
            }
        }
    }

    /**
     * The rank check after login runs right away, with no 4000 ms delay as in onCreate, and only
     * when the rich-list config allows it.
     */
    public void onLoginFinished(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            if (PropertyConfigUtils.loadRichListConfig(this)) {
                checkTop30();
            }
        }
    }

    /**
     * Runs only for star users. On a success code it stores the love group's status and its name
     * and description, and failures are ignored.
     */
    public void onRequestUserInfo() {
        if (UserUtils.isStar()) {
            LoveGroupApi.getLoveGroupInfo(new com.welnotix.android.sdk.lib.request.RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult memeResult) {

                }

                @Override
                public void onRequestSuccess(BaseResult memeResult) {
                    StarLoveGroupResult starLoveGroupResult = (StarLoveGroupResult) memeResult;
                    if (starLoveGroupResult.getCode() == ResultCode.SUCCESS.getCode()) {
                        LoveGroupApi.saveLoveGroupState(starLoveGroupResult.getStatus());
                        LoveGroupApi.saveLoveGroupInfo(starLoveGroupResult.getGroupName(), starLoveGroupResult.getGroupDesc());
                    }
                }
            });
        }
    }

    /**
     * Undoes what onCreate registered (receiver, observers and cover manager), so none of them
     * keeps a reference to this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
        DataChangeNotification.getInstance().removeObserver(MainActivity.this);
        CoverManager.getInstance().release(this);
    }

    /**
     * Set lazily in onResume and replaced on each page selection, so it is null until the first
     * onResume.
     */
    private Fragment mCurFragment;

    /**
     * The unread count is read again from storage for the current user instead of taken from
     * value. The other two keys need a non-null Boolean or Integer value, because it is unboxed.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT.equals(key)) {
            int unreadCount = AppDataManager.getInstance(this).getTotalUnreadCount(UserUtils.getUserId());
            mSlidingTabLayout.setUnreadCount(unreadCount);
        } else if (IssueKey.ISSUE_SHOW_BOTTOM_TABBAR.equals(key)) {
            showBottomTabBar((Boolean) value);
        } else if (IssueKey.ISSUE_SWITCH_MAIN_TAB.equals(key) && mViewPager != null) {
            mViewPager.setCurrentItem((Integer) value);
        }
    }

    private void showBottomTabBar(boolean isVisible) {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.id_bottom_tab_layout);
        int height = layout.getHeight();
        // Showing plays the slide animation first and sets VISIBLE only when it ends, while hiding
        // sets GONE first and then plays the slide. Both take 1000 ms, move by the bar's current
        // height, and do nothing if the bar is already in the target state.
        if (isVisible) {
            if (layout.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.createSingleAxisTranslateAnimation(0f, height, 0f, 1000, true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                layout.startAnimation(animation);
            }
        } else {
            if (layout.getVisibility() != View.GONE) {
                layout.setVisibility(View.GONE);
                Animation animation = AnimationUtils.createSingleAxisTranslateAnimation(0f, 0f, height, 1000, false);
                layout.startAnimation(animation);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a fragment that was already current and visible is updated, so on the first resume
        // this is skipped and mCurFragment is set just below.
        if (mCurFragment instanceof Updatable && mCurFragment.isVisible()) {
            ((Updatable) mCurFragment).update();
        }
        if (mCurFragment == null) {
            mCurFragment = mTabItems.get(mViewPager.getCurrentItem()).getFragment();
        }
        SignRecordResult  signRecordResult = Cache.getSignRecord();
        // The sign record is requested when none is cached or when the cached one is from another
        // day, while user info is requested on every resume.
        if (signRecordResult == null || !TimeUtils.isSameDay(System.currentTimeMillis(), signRecordResult.getData().getTimeMills())) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_RECORD, false));
        }
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mIsImageClear) {
            DataChangeNotification.getInstance().notifyObservers(IssueKey.LOAD_IMAGE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsImageClear = true;
        DataChangeNotification.getInstance().notifyObservers(IssueKey.CLEAR_IMAGE);
    }

    /**
     * Two presses within 2000 ms quit. For example, a press at 10000 ms shows the toast and stores
     * 10000, and a second press at 11500 ms is 1500 ms later, so clearAllDelayed(0) runs.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            PromptUtils.showLongToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            BaseApplication.clearAllDelayed(0);
        }
    }

    /**
     * Pending commands of the main-activity group are cancelled before the activity finishes, so
     * their results don't come back to a closing screen.
     */
    @Override
    public void finish() {
        CommandCenter.getInstance().cancelGroup(GroupID.MAIN_ACTIVITY);
        super.finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageSelected(int position) {
        // Every page except plaza closes the favourites tip. The favourites page also updates
        // SensorsConfig.deviceId, and the "my" page inflates its content only when it is selected.
        switch (position) {
            case PAGE_PLAZA:
                break;
            case PAGE_FAV:
                DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_CLOSE_MAIN_FAV_TIP);
                SensorsConfig.deviceId = FavFragment.class.getSimpleName();
                break;
            case PAGE_MSG:
                DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_CLOSE_MAIN_FAV_TIP);
                break;
            case PAGE_MY:
                DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_CLOSE_MAIN_FAV_TIP);
                if (mTabItems.get(PAGE_MY).getFragment() instanceof MyFragment) {
                    ((MyFragment) mTabItems.get(PAGE_MY).getFragment()).inflate();
                }
                break;

        }
        // The current fragment is updated for every page, so the tab-click broadcast and onResume
        // act on the page now in view.
        mCurFragment = mTabItems.get(position).getFragment();
        if (mCurFragment instanceof RefreshDelayWithoutData && mCurFragment.isVisible()) {
            ((RefreshDelayWithoutData) mCurFragment).refreshDelayWithoutData();
        }
    }

    /**
     * When the bind-mobile flag is set, the bind screen opens after 1000 ms and the flag is
     * cleared, instead of the dialog. Otherwise a dialog that is showing is reused, and in silent
     * mode it only receives the new record.
     */
    public void showDailySignDialog(boolean silent, SignRecordResult signRecordResult) {
        if (Cache.getCanBindMobile()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cache.setCanBindMobile(false);
                    startActivity(new Intent(MainActivity.this, BindMobileActivity.class));
                }
            }, 1000);
        } else {
            if (mDailySignDialog != null && !mDailySignDialog.isShowing()) {
                mDailySignDialog = null;
            }
            if (mDailySignDialog == null) {
                mDailySignDialog = new DailySignDialog(this, this);
            }
            if (signRecordResult != null) {
                mDailySignDialog.setSignRecord(signRecordResult);
            }
            if (!silent && !mDailySignDialog.isShowing()) {
                mDailySignDialog.show();
            }
        }
    }

    /**
     * After 3000 ms the chest popup is closed before its dialog, and the dialog field is cleared
     * so the next sign record builds a fresh one.
     */
    @Override
    public void onSignCheckComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDailySignDialog != null && mDailySignDialog.isShowing()) {
                    if (mDailySignDialog.getChestPopWindow() != null && mDailySignDialog.getChestPopWindow().isShowing()) {
                        mDailySignDialog.getChestPopWindow().dismiss();
                    }
                    mDailySignDialog.dismiss();
                    mDailySignDialog = null;
                }
            }
        }, 3000);
    }
}
