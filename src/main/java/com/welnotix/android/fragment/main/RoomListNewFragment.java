/*
 * Shows a two-column grid of live rooms for the shared list type mType, with pull-to-refresh,
 * load-more paging and a header of three filter entries. Every refresh path (onRefresh, slidingUp,
 * update, refreshDelayWithoutData) and loadMore funnels into requestRoomList. requestRoomList
 * tracks the page in the static mPage, asks for 30 rooms per page, merges a load-more page with
 * the adapter's data and caches the merged result for the list type. setListResult passes a result
 * to the adapter and shows or hides parts of the header by whether it holds any rooms. onRefresh,
 * loadMore and update use the recycler view built in onCreateView without a null check, so they
 * need onCreateView to have run.
 */
package com.welnotix.android.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.activity.RoomListActivity;
import com.welnotix.android.adapter.RoomListNewAdapter;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@Deprecated
public class RoomListNewFragment extends BaseFragment implements View.OnClickListener, OnDataChangeObserver,
        PullRefreshLayout.OnRefreshListener, OnSlidingUpListener, RefreshDelayWithoutData, Updatable,
        UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Message codes for mShowTabBarHandler: SHOW_TAB_BAR announces that the bottom tab bar should
     * show, and CLOSE_TAB_BAR announces that it should hide, but only while hiddenTabBarFlag is
     * set.
     */
    private static final int SHOW_TAB_BAR = 0x10;
    private static final int CLOSE_TAB_BAR = 0x11;
    private static final int REMOVE_SHOW_TAB_BAR = 0x12;
    private Context mContext;
    /**
     * List type that this fragment requests and caches; it is static, so every instance shares it,
     * and onCreate writes sub-types into it.
     */
    public static RoomListType mType = RoomListType.FAST_FAV_STAR_SORT;
    /**
     * Page last requested, also static: a refresh resets it to 1, each load-more raises it before
     * the request, and a failed load-more lowers it again.
     */
    private static int mPage = 1;
    private UltimateRecyclerView mUltimateRecyclerView;
    private View mHeaderView;
    private RoomListNewAdapter mAdapter;
    private final int columns = 2;
    /**
     * Set from the server's end flag after each successful page and cleared when a refresh starts.
     */
    private boolean mIsAllDataLoaded = false;

    public static RoomListNewFragment newInstance() {
        return new RoomListNewFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Four slots with only the first two filled, so the other two stay null; the array goes
        // onto the shared mType object, so it changes that object for every user of it.
        String[] subTypes = new String[4];
        subTypes[0] = "0";
        subTypes[1] = "true";
        mType.setSubTypes(subTypes);
        // Both events are registered in the fragment observer group and handled in onDataChanged;
        // onDestroy removes them.
        DataChangeNotification.getInstance().registerObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getFragmentGroup());
        DataChangeNotification.getInstance().registerObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getFragmentGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_room_new_list, null);
        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        mAdapter = new RoomListNewAdapter();
        // Two columns; the layout manager is given the adapter as well as the column count.
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(mContext, columns, mAdapter));
        // 12 dp gap between grid cells, converted to pixels for this screen.
        mUltimateRecyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(12)));
        mHeaderView = inflater.inflate(R.layout.room_list_header_view, null);
        mHeaderView.findViewById(R.id.room_list_days).setOnClickListener(this);
        mHeaderView.findViewById(R.id.room_list_hour).setOnClickListener(this);
        mHeaderView.findViewById(R.id.room_list_min).setOnClickListener(this);
        // The room header part starts hidden; setListResult shows it once a result with at least
        // one room arrives.
        mHeaderView.findViewById(R.id.room_header_view).setVisibility(View.GONE);

        mUltimateRecyclerView.setHeaderView(mHeaderView);
        // The empty view keeps the header visible and is hidden at startup, so nothing empty shows
        // before the first load.
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_KEEP_HEADER,
                UltimateRecyclerView.STARTUP_HIDE_EMPTY);

        View mView = inflater.inflate(R.layout.layout_refresh_footer, null);
        mUltimateRecyclerView.setLoadMoreView(mView);
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener((PullRefreshLayout.OnRefreshListener) this);
        mUltimateRecyclerView.setOnLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);
        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    /**
     * True once the visible extent plus the scroll offset reaches the total scroll range. For
     * example, an extent of 800 plus an offset of 1200 against a range of 2000 gives true. A null
     * view gives false.
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mAdapter != null) {
            mAdapter.getDataCount();
        }
    }

    @Override
    public void onRefresh() {
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoading()) {
            mIsAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setRefreshing(true);
            requestRoomList(true);
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoading()) {
            requestRoomList(false);
        }
    }

    @Override
    public void update() {
        if ((this.isVisible() && !mUltimateRecyclerView.mRefreshLayout.isRefreshing() && RoomResultUtils.getCachedRoomList(mType) == null) || System.currentTimeMillis() - RoomResultUtils.getRoomListCacheTime(mType) > 10 * 60 * 1000) {
            this.onRefresh();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (this.isVisible()) {
            mUltimateRecyclerView.stopLoading();
            if (this.mAdapter.getDataCount() == 0 && !mUltimateRecyclerView.mRefreshLayout.isRefreshing()) {
                if (RoomResultUtils.getCachedRoomList(mType) == null ||
                        RoomResultUtils.getRoomListCacheTime(mType) + 5 * 60 * 1000 <= System.currentTimeMillis()) {
                    this.onRefresh();
                } else {
                    this.setListResult(RoomResultUtils.getCachedRoomList(mType), 0);
                }
            }
        }
    }

    @Override
    public void slidingUp() {
        // Guards against a call that arrives before onCreateView has built the list.
        if (mUltimateRecyclerView != null) {
            this.onRefresh();
        }
    }

    /**
     * Passes the result, which may be null, to the adapter and redraws. The header's spacer, title
     * and room header become visible only when the result has at least one room; a null or empty
     * result hides all three.
     */
    private void setListResult(RoomListResult result, int addCount) {
        if (result == null || result.getDataList().size() == 0) {
            mHeaderView.findViewById(R.id.space_view).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.title_view).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.room_header_view).setVisibility(View.GONE);
        } else {
            mHeaderView.findViewById(R.id.space_view).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.room_header_view).setVisibility(View.VISIBLE);
        }
        mAdapter.setDataResult(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Ends the loading indicator before the fragment pauses.
        mUltimateRecyclerView.stopLoading();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observers added in onCreate, so notifications stop reaching this
        // fragment.
        DataChangeNotification.getInstance().removeObserver(this);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending show and close messages so none is handled after the view is gone; since
        // the handler is then null, it must not be used afterward.
        if (mShowTabBarHandler!= null) {
            mShowTabBarHandler.removeMessages(CLOSE_TAB_BAR);
            mShowTabBarHandler.removeMessages(SHOW_TAB_BAR);
            mShowTabBarHandler = null;
        }
    }
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // CLEAR_IMAGE clears the image cache of the recycler view, and LOAD_IMAGE redraws every
        // item. The null checks cover events that arrive before onCreateView.
        if (IssueKey.CLEAR_IMAGE.equals(key)) {
            if (mUltimateRecyclerView != null) {
                ShowUiUtils.clearImageCache(mUltimateRecyclerView.mRecyclerView);
            }
        } else if (IssueKey.LOAD_IMAGE.equals(key)) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        SensorsConfig.HomePageType mHomePageType = SensorsConfig.HomePageType.NEW_NewLive;
        Intent intent = new Intent(getActivity(), RoomListActivity.class);
        RoomListType type = RoomListType.ROOM_LIST_NEW_FILTER;
        String[] types = new String[2];
        if (viewId == R.id.room_list_days) {
            types[0] = "4";
            types[1] = "1";
            mHomePageType = SensorsConfig.HomePageType.NEW_Freshman;
        } else if (viewId == R.id.room_list_hour) {
            types[0] = "2";
            types[1] = "2";
            mHomePageType = SensorsConfig.HomePageType.NEW_NewLive;
        } else if (viewId == R.id.room_list_min) {
            types[0] = "6";
            types[1] = "";
            mHomePageType = SensorsConfig.HomePageType.NEW_Gift;
        }

        type.setSubTypes(types);
        intent.putExtra("intent_key_room_type", type);
        startActivity(intent);

        // Analytics failures, such as a JSON error, are only printed, so the click is not
        // affected.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", mHomePageType.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("home_page", jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Turns queued messages into tab bar show or hide notifications, on the looper of the thread
     * that creates the fragment.
     */
    private Handler mShowTabBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TAB_BAR:
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BOTTOM_TABBAR, true);
                    break;
                case CLOSE_TAB_BAR:
                    if (hiddenTabBarFlag){
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BOTTOM_TABBAR, false);
                    }
                    break;

            }
        }
    };
   /**
    * Gates CLOSE_TAB_BAR: the hide notification is sent only while this is true.
    */
   private   boolean hiddenTabBarFlag  = true;
    /**
     * 请求相应的房间列表
     */
    private synchronized void requestRoomList(final boolean isRefresh) {
        if (!mUltimateRecyclerView.isLoading()) {
            mUltimateRecyclerView.startLoading();
            // Load-more is re-enabled on every request; the success callback turns it off again
            // when the server marks the end.
            mUltimateRecyclerView.setLoadMoreEnabled(true);
            if (isRefresh) {
                mPage = 1;
            } else {
                mPage++;
            }
            ShowUtils.requestRoomList(mType, mPage, 30).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    final RoomListResult result = (RoomListResult) baseResult;
                    // Stamps the page number and item count on the new page before it is merged.
                    result.setPage(mPage);
                    result.setSize(result.getDataList().size());
                    mIsAllDataLoaded = result.isEnd();

                    mAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);
                    if (mIsAllDataLoaded) {
                        mUltimateRecyclerView.setLoadMoreEnabled(false);
                    }

                    RoomListResult dataResult = (RoomListResult) mAdapter.getDataResult();
                    // A refresh passes null so that the new page replaces the old data, while a
                    // load-more appends it to what the adapter holds. The merged list is what gets
                    // cached.
                    RoomListResult combinedResult = (RoomListResult) ResultUtils
                            .combineResult(isRefresh ? null : dataResult, result);
                    RoomResultUtils.cacheRoomList(mType, combinedResult);
                    // The recent-view and live-status updates get only the new page, not the
                    // merged list.
                    ShowUtils.updateRecentlyViewStatus(result);
                    FollowedStarUtils.updateStarLiveStatus(result);
                    if (isRefresh) {
                        setListResult(combinedResult, 0);
                        MobclickAgent.onEvent(RoomListNewFragment.this.getActivity(), "\u76f4\u64ad\u5e7f\u573a\u5404\u9875\u9762\u52a0\u8f7d", UmengConfig.LivePlazaPage.ROOM_LIST.getLabel());
                    } else {
                        setListResult(combinedResult, result.getDataList().size());
                        MobclickAgent.onEvent(RoomListNewFragment.this.getActivity(), "\u76f4\u64ad\u5e7f\u573a\u5404\u9875\u9762\u52a0\u8f7d", UmengConfig.LivePlazaPage.ROOM_LIST_MORE.getLabel());
                    }
                    // Loading ends last, so refresh or loadMore calls made while the list updates
                    // are still skipped.
                    mUltimateRecyclerView.stopLoading();
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    final RoomListResult result = (RoomListResult) baseResult;
                    // Undoes the page step of a failed load-more so that the next attempt asks for
                    // the same page; a refresh leaves mPage at 1.
                    if (!isRefresh) {
                        mPage--;
                    }
                    mUltimateRecyclerView.stopLoading();
                    // When visible, shows whatever list is cached for mType and passes the error
                    // code to the app's shared result-code handler.
                    if (RoomListNewFragment.this.isVisible()) {
                        setListResult(RoomResultUtils.getCachedRoomList(mType), 0);
                        AppUtils.handleResultCode(result.getCode());
                    }
                }
            });

        }
    }

}
