/*
 * Shows the home plaza page: a banner header, recommended and top rooms, and a paged room list in
 * a two-column staggered grid, all drawn by RoomPlazaAdapter from one shared PlazaData. At
 * creation it shows cached plaza data, then after 50 ms calls performRefresh, which runs
 * requestPlazaData; when that request completes it calls requestRoomList(true) to load page one
 * and merge it into mPlazaData. Pull-to-refresh, sliding up, the auto-refresh timer, update and
 * refreshDelayWithoutData all lead to requestPlazaData, while loadMore calls
 * requestRoomList(false) for the next page. The recycler view's loading state is the shared guard
 * that stops requests from overlapping. A command-center callback counts live favourite stars and
 * shows a short-lived tip.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.user.my.MyTagStarsActivity;
import com.welnotix.android.adapter.RoomPlazaAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.PlazaResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.banner.CompatibleIFlyImageBanner;
import com.welnotix.android.widget.main.AutoRefreshMainPage;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more, sliding-up and update listener. Every path that reloads data
 * runs through requestPlazaData or requestRoomList below.
 */
public class PlazaListFragment extends BaseFragment implements View.OnClickListener,
        OnDataChangeObserver, PullRefreshLayout.OnRefreshListener,
        OnSlidingUpListener, RefreshDelayWithoutData, Updatable, UltimateRecyclerView.OnLoadMoreListener {
    /**
     * What codes for mShowTabBarHandler; only CLOSE_FAV_TIP is posted here, from
     * onRequestFavStarListSuccess with a 5000 ms delay.
     */
    private static final int SHOW_TAB_BAR = 0x10;
    private static final int CLOSE_TAB_BAR = 0x11;
    private static final int CLOSE_FAV_TIP = 0x12;

    /**
     * Current plaza content shared with the adapter. It starts as the cached copy and may be null.
     * A successful plaza request replaces it, and requestRoomList writes the merged room list into
     * it. requestRoomList returns at once while it is null.
     */
    private PlazaData mPlazaData;

    private UltimateRecyclerView mUltimateRecyclerView;
    private RoomPlazaAdapter mAdapter;
    private CompatibleIFlyImageBanner mSimpleImageBanner;
    /**
     * Static, so the sub-types set in onCreateView and the list type used for requests and
     * room-list caching are shared by every instance.
     */
    public static RoomListType mType = RoomListType.FAST_FAV_STAR_SORT;
    private View mTagTipView;
    private View mFavTipView;
    private TextView mFavTip;
    /**
     * Mirrors the last page's isEnd flag; once true, load-more is switched off on both the adapter
     * and the view.
     */
    private boolean mIsAllDataLoaded = false;

    private AutoRefreshMainPage mAutoRefreshMainPage;

    private NoScrollStaggeredGridLayoutManager mLayoutManager;
    private View mShowTagView;

    /**
     * Static page counter: reset to 1 on refresh, incremented on load-more, and decremented again
     * when a load-more request fails.
     */
    private static int mPage = 1;
    /**
     * Combined with the fragment's own hint in getUserVisibleHint, so work done only when visible
     * also depends on the parent's visibility.
     */
    private boolean mParentVisible;

    /**
     * Set when a plaza request starts; update and refreshDelayWithoutData force a refresh once
     * this is more than 600,000 ms (ten minutes) old.
     */
    private long lastUpdateTime;
    private Handler mShowTabBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLOSE_TAB_BAR:
                    // hiddenTabBarFlag starts true and is only read here, so CLOSE_TAB_BAR hides
                    // the tab bar unless that flag is cleared.
                    if (hiddenTabBarFlag) {
                        // 底部tabbar隐藏
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BOTTOM_TABBAR, false);
                    }
                    break;

                case SHOW_TAB_BAR:
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BOTTOM_TABBAR, true);
                    break;
                // Posted with a 5 s delay after the favourite tip is shown; the null check covers
                // a message arriving after the view is gone.
                case CLOSE_FAV_TIP:
                    if (mFavTipView != null) {
                        mFavTipView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    /**
     * Column count for the staggered grid created in onCreateView.
     */
    private int columns = 2;
    private boolean hiddenTabBarFlag = true;
    private boolean mBannerShowFlag = false;

    public static Fragment newInstance() {
        return new PlazaListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These three registrations are undone by removeObserver(this) in onDestroyView; changes
        // arrive through onDataChanged.
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_MAIN_FAV_TIP, this);

        View view = inflater.inflate(R.layout.plaza_list_view, null);
        // Only the first two of the four slots are filled; the rest stay null. Because mType is
        // static, this changes the request type for all instances.
        String[] subTypes = new String[4];
        subTypes[0] = "0";
        subTypes[1] = "true";
        mType.setSubTypes(subTypes);

        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        // The NoScroll manager lets requestPlazaData turn scrolling off while a plaza request is
        // running.
        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        // Spacing of 8 dp, converted to pixels, between grid cells.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtils.dpToPx(8));
        mUltimateRecyclerView.addItemDecoration(decoration);

        mAdapter = new RoomPlazaAdapter(getContext());
        // The loading layout shows at startup and keeps the header visible; the delayed runnable
        // further down hides it.
        mUltimateRecyclerView.setEmptyView(R.layout.plaza_list_loading_layout,
                UltimateRecyclerView.EMPTY_KEEP_HEADER,
                UltimateRecyclerView.STARTUP_SHOW_EMPTY);

        mUltimateRecyclerView.showEmptyView();

        View headerViewLayout = inflater.inflate(R.layout.list_item_header, null);
        // Must follow the recycler view lookup, because setHeaderView attaches the banner header
        // to mUltimateRecyclerView.
        setHeaderView(headerViewLayout);

        View footerViewLayout = inflater.inflate(R.layout.layout_refresh_footer, null);
        mUltimateRecyclerView.setLoadMoreView(footerViewLayout);
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener((PullRefreshLayout.OnRefreshListener) this);
        mUltimateRecyclerView.setOnLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);

        mAdapter.setLoadMoreEnabled(true);

        //刷新控件
        mAutoRefreshMainPage = (AutoRefreshMainPage) view.findViewById(R.id.auto_refresh_main_page);
        // The timer callback refreshes only while the fragment is visible, then schedules itself
        // again. requestPlazaData also reschedules, so any manual refresh pushes the next timed
        // one back.
        mAutoRefreshMainPage.scheduleRefresh();
        mAutoRefreshMainPage.setOnRefreshListener(new AutoRefreshMainPage.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                if (PlazaListFragment.this.isVisible()) {
                    PlazaListFragment.this.performRefresh();
                    mAutoRefreshMainPage.scheduleRefresh();
                }
            }
        });

        //缓存加载
        mPlazaData = Cache.getPlazaData();
        // Shows the cached copy straight away so the page is not blank while the network request
        // runs; the adapter may receive null here.
        mAdapter.setPlazaData(mPlazaData);
        mAdapter.notifyDataSetChanged();

        // The refresh is posted 50 ms later, after the view is returned and attached, and then the
        // startup loading layout is removed.
        mUltimateRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlazaListFragment.this.performRefresh();
                mUltimateRecyclerView.hideEmptyView();
            }
        }, 50);

        // 显示推荐收藏的小红点
        mTagTipView = view.findViewById(R.id.id_tag_tip);
        // The dot shows until the tag entry is tapped once; the flag is then saved, so the dot
        // stays hidden on later creations.
        mTagTipView.setVisibility(Preferences.getBooleanPref("has_show_main_tag_tip", false) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.id_main_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTagTipView.getVisibility() == View.VISIBLE) {
                    // commit writes synchronously, so the flag is stored before the next activity
                    // starts.
                    Preferences.edit().putBoolean("has_show_main_tag_tip", true).commit();
                    mTagTipView.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getActivity(), MyTagStarsActivity.class);
                startActivity(intent);
            }
        });
        mShowTagView = view.findViewById(R.id.id_main_tag_layout);
        mFavTip = (TextView) view.findViewById(R.id.id_main_fav_tip);
        mFavTipView = view.findViewById(R.id.id_main_fav_layout);
        // Tapping the tip posts ISSUE_SWITCH_MAIN_TAB with value 1 and hides the tip; it can also
        // be hidden by the delayed CLOSE_FAV_TIP or by ISSUE_CLOSE_MAIN_FAV_TIP.
        mFavTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SWITCH_MAIN_TAB, 1);
                v.setVisibility(View.GONE);
            }
        });
        // The reply arrives as REQUEST_FAV_STAR_LIST_SUCCESS, which the command map routes to
        // onRequestFavStarListSuccess.
        if (UserUtils.isLoggedIn()) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_FORCE));
        }

        return view;
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Handlers are bound by method name as strings, so renaming onLoginFinish, onLogout or
        // onRequestFavStarListSuccess must be matched here; the methods stay public for this
        // lookup.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess");
    }

    public void setParentVisible(boolean visible) {
        mParentVisible = visible;
    }

    /**
     * True only when both the parent flag and the framework hint are true; for example, parent
     * hidden and own hint true gives false.
     */
    @Override
    public boolean getUserVisibleHint() {
        boolean superVisible = super.getUserVisibleHint();
        return mParentVisible && superVisible;
    }

    /**
     * After a successful login, refetches favourite stars only while visible; a hidden fragment
     * relies on the request made in onCreateView.
     */
    public void onLoginFinish(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS && getUserVisibleHint()) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_FORCE));
        }
    }

    public void onLogout() {
    }

    /**
     * Shows the favourite tip only for a logged-in, visible user, and only while the tag red dot
     * is absent or hidden. It counts the cached stars whose room is live; for example, 5 stars
     * with 2 live sets the text to the count 2, shows the tip and schedules its removal after 5000
     * ms. With no live stars nothing changes.
     */
    public void onRequestFavStarListSuccess() {
        if (UserUtils.isLoggedIn() && getUserVisibleHint()) {
            if (mTagTipView == null || mTagTipView.getVisibility() != View.VISIBLE) {
                FavStarListResult favStarListResult = Cache.getFavStarList();
                if (favStarListResult != null) {
                    List<FavStar.StarInfo> starList = favStarListResult.getData().getStarInfoList();
                    if (starList != null) {
                        int liveCount = 0;
                        for (int i = 0; i < starList.size(); i++) {
                            if (starList.get(i).getRoom().isLive()) {
                                liveCount++;
                            }
                        }
                        if (liveCount > 0 && mFavTip != null && mFavTipView != null) {
                            mFavTip.setText(getString(R.string.main_page_fav_tip, liveCount));
                            mFavTipView.setVisibility(View.VISIBLE);
                            // The handler is null after onDestroyView, so no hide message is
                            // posted then.
                            if (mShowTabBarHandler != null) {
                                mShowTabBarHandler.sendEmptyMessageDelayed(CLOSE_FAV_TIP, 5 * 1000);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * At the bottom when extent plus offset reaches the range; for example, range 2000, extent 800
     * and offset 1200 gives true. A null view gives false.
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * Binds the banner inside the header, wires its ad logo, and loads its images from cache or
     * network.
     */
    private void setHeaderView(View headerViewLayout) {

        mSimpleImageBanner = (CompatibleIFlyImageBanner) headerViewLayout.findViewById(R.id.sib_rectangle);

        TextView adLogoText = (TextView) headerViewLayout.findViewById(R.id.banner_ad_logo);
        mSimpleImageBanner.setAdLogoView(adLogoText);

        mUltimateRecyclerView.setHeaderView(headerViewLayout);
        mUltimateRecyclerView.setFocusableInTouchMode(true);

        // The banner auto-scrolls and animates titles only while the recycler view has focus,
        // which is why focusable-in-touch-mode is set just above.
        mUltimateRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.debug("IFly", "hasFocus = " + hasFocus);
                mSimpleImageBanner.setAutoScrollEnabled(hasFocus);
                mSimpleImageBanner.setTitleAnimationEnabled(hasFocus);
                mSimpleImageBanner.setHasFocus(hasFocus);
            }
        });

        // The cached banner is used while getExpiry plus 3,600,000 ms is not before now; for
        // example, an expiry stamp of t is used until t plus one hour, and after that a fresh
        // fetch runs and is cached.
        if (Cache.contains(ObjectCacheID.BANNER) && Cache.getExpiry(ObjectCacheID.BANNER) + 60 * 60 * 1000L >= System.currentTimeMillis()) {
            BannerResult bannerResult = Cache.getBanner();
            if (bannerResult != null) {
                mSimpleImageBanner.setSource(bannerResult).startScroll();
            }
        } else {
            // On failure the banner is left empty until the next creation of the header.
            PublicAPI.getBanners(BannerType.MAIN).enqueue(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    BannerResult bannerResult = (BannerResult) result;
                    if (bannerResult != null) {
                        Cache.setBanner(bannerResult);
                        mSimpleImageBanner.setSource(bannerResult).startScroll();
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                }
            });
        }
    }

    /**
     * Skips the call while any load is running, so overlapping refresh triggers become one
     * request. It marks the time, shows loading, locks scrolling and pushes back the auto-refresh
     * timer before sending the request.
     */
    private void requestPlazaData() {
        if (mUltimateRecyclerView.isLoading()) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();

        mUltimateRecyclerView.startLoading();
        mLayoutManager.setScrollEnabled(false);

        mAutoRefreshMainPage.scheduleRefresh();

        // The client id is created once: now plus a random 0 to 9999, for example 1,000,000 plus
        // 4321 gives 1,004,321, which is stored. Later calls read the stored value; a stored 0 or
        // less counts as not yet created.
        long userFirstCID = Preferences.getLongPref("first_user_no_login_cid", 0);
        long userId = UserUtils.isLoggedIn() ? UserUtils.getUserId() : 0L;
        long time = System.currentTimeMillis();
        Random random = new Random();
        long cid = time + random.nextInt(10000);

        if (userFirstCID <= 0) {
            Preferences.edit().putLong("first_user_no_login_cid", cid).apply();

        } else {
            cid = userFirstCID;
        }
        PublicAPI.getPlazaHomes().enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                PlazaResult plazaResult = (PlazaResult) result;
                mPlazaData = plazaResult;
                Cache.setPlazaData(plazaResult);

                //记录推荐主播的展示
                if(plazaResult.getRecommandRoomList().size() > 0){
                    RoomListResult.Data recommStar = plazaResult.getRecommandRoomList().get(0);
                    if(recommStar  != null){
                        if(recommStar.getSource() == 2){
                            try{
                                JSONObject properties = new JSONObject();
                                if(UserUtils.getUserId() > 0){
                                    properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                }else{
                                    properties.put("user_memeid", String.valueOf("0"));
                                }

                                properties.put("client_type", "Android");
                                properties.put("type", SensorsConfig.RecommStarShowType.DATA_GRAND_SHOW.getLabel());
                                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("datagrandShow", properties);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            try{
                                JSONObject properties = new JSONObject();
                                if(UserUtils.getUserId() > 0){
                                    properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                }else{
                                    properties.put("user_memeid", String.valueOf("0"));
                                }

                                properties.put("client_type", "Android");
                                properties.put("type", SensorsConfig.RecommStarShowType.DATA_MEME_SHOW.getLabel());
                                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("datagrandShow", properties);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Loading is stopped before requestRoomList, which starts its own loading state
                // and fills the room section of the fresh plaza data.
                mLayoutManager.setScrollEnabled(true);
                mUltimateRecyclerView.stopLoading();
                mAdapter.setPlazaData(mPlazaData);
                mAdapter.notifyDataSetChanged();
                requestRoomList(true);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the cached plaza data is restored; it reaches the adapter through
                // requestRoomList's success path, and requestRoomList does nothing if the cache is
                // also empty.
                mPlazaData = Cache.getPlazaData();
                mLayoutManager.setScrollEnabled(true);
                mUltimateRecyclerView.stopLoading();
                requestRoomList(true);
            }

        });

    }

    /**
     * Uses the same loading guard and client-id handling as requestPlazaData, but sends the user
     * id and client id. Only the recommended list, and the top list when non-empty, are merged
     * into the existing mPlazaData, so that object must already be present.
     */
    private void requestMemeRecommData(){
        if (mUltimateRecyclerView.isLoading()) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();

        mUltimateRecyclerView.startLoading();
        mLayoutManager.setScrollEnabled(false);

        mAutoRefreshMainPage.scheduleRefresh();

        long userFirstCID = Preferences.getLongPref("first_user_no_login_cid", 0);
        long userId = UserUtils.isLoggedIn() ? UserUtils.getUserId() : 0L;
        long time = System.currentTimeMillis();
        Random random = new Random();
        long cid = time + random.nextInt(10000);

        if (userFirstCID <= 0) {
            Preferences.edit().putLong("first_user_no_login_cid", cid).apply();

        } else {
            cid = userFirstCID;
        }
        PublicAPI.refreshMemeRecomm(userId, cid).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                PlazaResult plazaResult = (PlazaResult) result;
                mPlazaData.setRecommandRoomList(plazaResult.getRecommandRoomList());

                if (plazaResult.getTopRoomList().size() > 0) {
                    mPlazaData.setTopRoomList(plazaResult.getTopRoomList());
                }

                Cache.setPlazaData(mPlazaData);

                // The adapter is refreshed only when at least two recommended rooms come back; for
                // example, with one room the cache is updated but the view is not.
                if(plazaResult.getRecommandRoomList().size() >= 2){
                    mLayoutManager.setScrollEnabled(true);
                    mUltimateRecyclerView.stopLoading();
                    mAdapter.setPlazaData(mPlazaData);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                mPlazaData = Cache.getPlazaData();
                mLayoutManager.setScrollEnabled(true);
                mUltimateRecyclerView.stopLoading();
            }

        } );

    }

    /**
     * Detaches every observer, drops pending tab-bar messages and nulls the handler so
     * onRequestFavStarListSuccess stops posting, then releases the banner.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataChangeNotification.getInstance().removeObserver(this);
        if (null != mShowTabBarHandler) {
            mShowTabBarHandler.removeMessages(CLOSE_TAB_BAR);
            mShowTabBarHandler.removeMessages(SHOW_TAB_BAR);
            mShowTabBarHandler = null;
        }
        mSimpleImageBanner.release();
    }

    /**
     * Refreshes when the visible page has no data and is not already refreshing, or, whatever the
     * visibility, when the last request began over ten minutes ago; for example, 11 minutes ago
     * triggers onRefresh.
     */
    @Override
    public void update() {
        if ((isVisible() && !mUltimateRecyclerView.mRefreshLayout.isRefreshing() && mPlazaData == null) || System.currentTimeMillis() - lastUpdateTime > 10 * 60 * 1000L) {
            onRefresh();
        }
    }

    /**
     * Uses the same condition as update, so both triggers behave alike.
     */
    @Override
    public void refreshDelayWithoutData() {
        if ((isVisible() && !mUltimateRecyclerView.mRefreshLayout.isRefreshing() && mPlazaData == null) || System.currentTimeMillis() - lastUpdateTime > 10 * 60 * 1000L) {
            onRefresh();
        }
    }

    /**
     * Pull-to-refresh entry point. It does nothing while any load or load-more is running;
     * otherwise it scrolls to the top, shows the spinner and broadcasts PLAZA_TAB_REFRESH before
     * reloading.
     */
    @Override
    public void onRefresh() {
        if (mUltimateRecyclerView.isLoadingMore() || mUltimateRecyclerView.isLoading()) {

            return;
        }
        mUltimateRecyclerView.scrollToPosition(0);
        mUltimateRecyclerView.setRefreshing(true);


        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PLAZA_TAB_REFRESH);

        requestPlazaData();
    }

    /**
     * Asks for the next page only when nothing is loading; page bookkeeping happens in
     * requestRoomList.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (mUltimateRecyclerView.isLoadingMore() || mUltimateRecyclerView.isLoading()) {
            return;
        }
        requestRoomList(false);
    }


    /**
     * Needs the view to exist and be visible, because performRefresh uses the recycler view
     * directly.
     */
    @Override
    public void slidingUp() {
        if (mUltimateRecyclerView != null && isVisible()) {
            performRefresh();
        }
    }

    /**
     * Unlike onRefresh, this has no own guard and sends no broadcast; the isLoading check in
     * requestPlazaData still blocks overlapping requests.
     */
    private void performRefresh() {
        mUltimateRecyclerView.scrollToPosition(0);
        mUltimateRecyclerView.setRefreshing(true);
        requestPlazaData();
    }


    /**
     * Ends the loading state on pause; onResume then enables scrolling based on that state.
     */
    @Override
    public void onPause() {
        mUltimateRecyclerView.stopLoading();
        super.onPause();

    }


    /**
     * Scrolling is enabled only when nothing is loading, and the tag entry's visibility is read
     * again from ShowConfig on each resume.
     */
    @Override
    public void onResume() {
        mLayoutManager.setScrollEnabled(!mUltimateRecyclerView.isLoading());
        mShowTagView.setVisibility(ShowConfig.isTagEntryEnabled() ? View.VISIBLE : View.GONE);
        super.onResume();
    }


    /**
     * Handles the three keys registered in onCreateView: clear cached images, redraw so images
     * load again, or hide the favourite tip.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.CLEAR_IMAGE.equals(key)) {
            if (mUltimateRecyclerView != null) {
                ShowUiUtils.clearImageCache(mUltimateRecyclerView.mRecyclerView);
            }
        } else if (IssueKey.LOAD_IMAGE.equals(key)) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (IssueKey.ISSUE_CLOSE_MAIN_FAV_TIP.equals(key)) {
            if (mFavTipView != null) {
                mFavTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    /**
     * synchronized serialises page changes across callers. For a refresh the page is set to 1, and
     * null is passed to combineResult so the new page replaces the list; otherwise the page is
     * incremented and appended. For example, load-more from page 2 asks for page 3 and adds 30
     * rows to 60, giving 90. Each request asks for 30 rooms.
     */
    private synchronized void requestRoomList(final boolean isRefresh) {
        if (mPlazaData == null) {
            return;
        }
        mUltimateRecyclerView.startLoading();
        mUltimateRecyclerView.setLoadMoreEnabled(true);

        if (isRefresh) {
            mPage = 1;
        } else {
            mPage++;
        }

        ShowUtils.requestRoomList(mType, mPage, 30).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                RoomListResult allRoomListResult;
                RoomListResult roomListResult = (RoomListResult) result;
                // Stamps the page number and actual row count on the result before it is merged
                // and cached.
                roomListResult.setPage(mPage);
                roomListResult.setSize(roomListResult.getDataList().size());

                mIsAllDataLoaded = roomListResult.isEnd();
                mAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);
                if (mIsAllDataLoaded) {
                    mUltimateRecyclerView.setLoadMoreEnabled(false);
                }
                allRoomListResult = mPlazaData.getAllRoomListResult();
                RoomListResult combinedResult = (RoomListResult) ResultUtils.combineResult(isRefresh ? null : allRoomListResult, roomListResult);
                // The merged list is cached under mType, which is what the failure path falls back
                // to.
                RoomResultUtils.cacheRoomList(mType, combinedResult);
                ShowUtils.updateRecentlyViewStatus(roomListResult);
                FollowedStarUtils.updateStarLiveStatus(roomListResult);

                mPlazaData.setAllRoomList(combinedResult);
                mAdapter.setPlazaData(mPlazaData);
                mAdapter.notifyDataSetChanged();
                mUltimateRecyclerView.stopLoading();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                RoomListResult roomListResult = (RoomListResult) result;

                // A failed load-more undoes the increment; for example, page 3 goes back to 2, so
                // the next loadMore asks for 3 again.
                if (!isRefresh) {
                    mPage--;
                }
                mUltimateRecyclerView.stopLoading();
                // Cached rooms and the error code are applied only when visible.
                if (isVisible()) {
                    mPlazaData.setAllRoomList(RoomResultUtils.getCachedRoomList(mType));
                    mAdapter.notifyDataSetChanged();
                    AppUtils.handleResultCode(roomListResult.getCode());
                }
            }

        });
    }

}
