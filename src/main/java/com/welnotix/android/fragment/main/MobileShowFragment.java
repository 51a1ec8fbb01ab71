/*
 * Shows the mobile-live room list as a two-column grid with paging and a five-minute cache
 * fallback. Full refreshes go through onRefresh, which is reached from slidingUp, update and
 * refreshDelayWithoutData, and paging goes through loadMore; both end in requestRoomList.
 * requestRoomList sets the static page counter and enqueues MobileLiveAPI.getNewRoomList. A
 * successful page is merged with the adapter's current result, or replaces it on refresh, then
 * cached under RoomListType.MOBILE_STAR and shown if the fragment is visible. A failed request
 * shows the cached list instead. The recycler view's refreshing and loading-more flags keep a new
 * request from starting while one is marked as running.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MobileShowNewAdapter;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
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
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;

import java.util.Random;

public class MobileShowFragment extends BaseFragment implements PullRefreshLayout.OnRefreshListener,OnSlidingUpListener, RefreshDelayWithoutData, Updatable, UltimateRecyclerView.OnLoadMoreListener {

    private static final String TAG = MobileShowFragment.class.getSimpleName();
    /**
     * Reset to false on every refresh and overwritten from isEnd() on every successful response;
     * it decides whether the adapter keeps offering load-more.
     */
    private boolean mIsAllDataLoaded;
    private MobileShowNewAdapter mMobileAdapter;
    /**
     * Static, so one counter is shared by every instance and outlives the fragment. It is 1 after
     * a refresh, goes up by one per load-more and comes back down when a load-more fails. Example:
     * pages 1 and 2 are loaded, a load-more moves it to 3, the request fails, and it returns to 2.
     */
    private static int mPage = 1;
    private UltimateRecyclerView mUltimateRecyclerView;
    /**
     * Span count handed to BasicGridLayoutManager.
     */
    private final int columns = 2;

    public static Fragment newInstance() {
        return new MobileShowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_recycler_view, null);
        mUltimateRecyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setRefreshEnabled(false);
        mMobileAdapter = new MobileShowNewAdapter();
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), columns, mMobileAdapter));
        mUltimateRecyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(12), false));
        // The empty view starts hidden, and requestRoomList hides it again before every request,
        // so it can only appear between requests.
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTUP_HIDE_EMPTY);

        final View footer = inflater.inflate(
                R.layout.layout_refresh_footer,
                null);
        mUltimateRecyclerView.setLoadMoreView(footer);
        mUltimateRecyclerView.setAdapter(mMobileAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);
        mUltimateRecyclerView.startLoading();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MOBILE_LIVE.getLabel();
        }
        // setUserVisibleHint can arrive before onCreateView, when the adapter is still null. The
        // dimmed loader shown here is dismissed at the start of requestRoomList.
        if (mMobileAdapter != null && mMobileAdapter.getDataCount() <= 0 && getUserVisibleHint()) {
            PromptUtils.showLoadingWithDim(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MOBILE_LIVE.getLabel();
        }
    }

    @Override
    public void onRefresh() {
        // Ignores the call while either kind of request is marked as running, so repeated triggers
        // do not stack requests.
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoadingMore()) {
            mIsAllDataLoaded = false;
            // The first page replaces the whole list, so the view jumps back to the top.
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setRefreshing(true);
            requestRoomList(true);
            // Runs right after the request is enqueued, so it compares the adapter's count from
            // before the new response arrives.
            showMobileLiveTabNotice();
        }
    }

    @Override
    public void slidingUp() {
        if (mUltimateRecyclerView != null) {
            onRefresh();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (isVisible()) {
            mUltimateRecyclerView.stopLoading();
            if (mMobileAdapter.getDataCount() == 0 && !mUltimateRecyclerView.isLoading()) {
                // The cache is used only if it exists and is younger than 5*60*1000 = 300000 ms.
                // Example: cached at t and now t+200000, so it is shown; at t+400000, a network
                // refresh starts instead.
                if (RoomResultUtils.getCachedRoomList(RoomListType.MOBILE_STAR) != null && RoomResultUtils.getRoomListCacheTime(RoomListType.MOBILE_STAR) + 5 * 60 * 1000 > System.currentTimeMillis()) {
                    setListResult(RoomResultUtils.getCachedRoomList(RoomListType.MOBILE_STAR), 0);
                } else {
                    onRefresh();
                }
            }
        }
    }

    @Override
    public void update() {
        // Either condition triggers a refresh. The second one, a cache older than five minutes,
        // applies whether or not the fragment is visible.
        if ((isVisible() && !mUltimateRecyclerView.isLoading() && mMobileAdapter.getDataCount() == 0 && mMobileAdapter.getDataResult() == null) //如果数据为空则发出请求
                || (System.currentTimeMillis() - RoomResultUtils.getRoomListCacheTime(RoomListType.MOBILE_STAR) > 5 * 60 * 1000)) {
            onRefresh();
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Same guard as onRefresh, so a page cannot be requested while a refresh or another page
        // is running.
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoadingMore()) {
            requestRoomList(false);
        }
    }

    private void requestRoomList(final boolean isRefresh) {
        PromptUtils.dismissLoading();
        if (!mUltimateRecyclerView.isLoadingMore()) {
            mUltimateRecyclerView.startLoading();
            mUltimateRecyclerView.hideEmptyView();

            // random id stored once per device for users who are not logged in
            long mCid = Preferences.getLongPref("first_user_no_login_cid", 0);
            // Zero means no id has been stored yet. The new id is the current time in ms plus a
            // random 0 to 9999; it is saved, so later requests send the same value as the cid
            // argument.
            if (mCid == 0) {
                long userId = System.currentTimeMillis() + new Random().nextInt(10000);
                Preferences.edit().putLong("first_user_no_login_cid", userId).apply();
                mCid = userId;
            }


            long userId = UserUtils.getUserId();

            // This must run before enqueueing, because the callbacks read mPage to stamp and roll
            // back the page.
            if (isRefresh) {
                mPage = 1;
            } else {
                mPage++;
            }
            MobileLiveAPI.getNewRoomList(userId, mCid,mPage).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // On failure the cached combined list is shown again, but only while the
                    // fragment is visible. A failed load-more steps the page counter back.
                    if (!isRefresh) {
                        mPage--;
                    }
                    RoomListResult roomListResult = (RoomListResult) baseResult;
                    PromptUtils.dismissLoading();
                    mUltimateRecyclerView.stopLoading();

                    if (MobileShowFragment.this.isVisible()) {
                        setListResult(RoomResultUtils.getCachedRoomList(RoomListType.MOBILE_STAR), 0);
                        AppUtils.handleResultCode(roomListResult.getCode());
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    RoomListResult roomListResult = (RoomListResult) baseResult;
                    // The page number and item count are stamped onto the fresh page before it is
                    // merged.
                    roomListResult.setPage(mPage);
                    roomListResult.setSize(roomListResult.getDataList().size());
                    mIsAllDataLoaded = roomListResult.isEnd();
                    mMobileAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);
                    if (mIsAllDataLoaded) {
                        mUltimateRecyclerView.showNoMore();
                    }
                    // On refresh, null is merged with the new page, so the new page replaces the
                    // old data; on load-more it is appended to the adapter's current result. The
                    // merged list is cached even when the fragment is hidden, so the failure path
                    // and refreshDelayWithoutData can show it later.
                    RoomListResult combineResult = (RoomListResult) ResultUtils.combineResult(isRefresh ? null : mMobileAdapter.getDataResult() , roomListResult);
                    RoomResultUtils.cacheRoomList(RoomListType.MOBILE_STAR, combineResult);
                    // Only the newly fetched page, not the merged list, is passed to the
                    // recent-view and followed-star status updates.
                    ShowUtils.updateRecentlyViewStatus(roomListResult);
                    FollowedStarUtils.updateStarLiveStatus(roomListResult);
                    if (MobileShowFragment.this.isVisible()) {
                        if (isRefresh) {
                            setListResult(combineResult, 0);
                        } else {
                            setListResult(combineResult,roomListResult.getDataList().size());
                        }
                    }
                    // Loading stops whether or not the list was shown, so the guard flags are
                    // released in both cases.
                    mUltimateRecyclerView.stopLoading();
                }

            });
        }
    }

    /**
     * On the first run, the default true flag sends the dot notice once and then clears the flag.
     * After that, the notice fires only when the adapter holds more rooms than the stored count.
     * The stored count is rewritten on every call. Example: stored 10 and adapter 12 sends the
     * notice and stores 12.
     */
    private void showMobileLiveTabNotice() {
        LogUtils.debug(TAG, "showMobileLiveTabNotice");
        if (mMobileAdapter != null) {
            if (Preferences.getBooleanPref("is_first_entry_new_app", true)) {
                DataChangeNotification.getInstance().notifyChange(IssueKey.ISSUE_MOBILE_LIVE_DOT_NOTICE);
                Preferences.edit().putBoolean("is_first_entry_new_app", false).apply();
            } else {
                if (mMobileAdapter.getDataCount() > Preferences.getIntPref("mobile_live_stars_num", 0)) {
                    DataChangeNotification.getInstance().notifyChange(IssueKey.ISSUE_MOBILE_LIVE_DOT_NOTICE);
                }
            }
            Preferences.edit().putInt("mobile_live_stars_num", mMobileAdapter.getDataCount()).apply();
        }
    }

    /**
     * Replaces the adapter's whole result and redraws every item.
     */
    private void setListResult(RoomListResult dataResult,int addCount) {
        mMobileAdapter.setDataResult(dataResult);
        mMobileAdapter.notifyDataSetChanged();
    }

}
