/*
 * Shows the user's recently viewed stars. When the view is built, the list is filled from the
 * cache and then checked against the server for each star's current state; if nothing is cached, a
 * pull refresh starts instead. A pull refresh either just closes the indicator when no list is
 * loaded, or runs syncStarListInfo. That method sends one request for all room ids, copies the
 * returned fields into the adapter's users, puts live stars first, saves the list back to the
 * cache and closes the indicator. Favourite and follow events repaint the rows, and update()
 * refreshes a list that is empty or stale.
 */
package com.welnotix.android.widget.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.RecentlyStarAdapter;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.UsersStatusResult;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig.LivePlazaPage;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyRecentlyStarsFragment extends BaseFragment implements OnDataChangeObserver, OnSlidingUpListener, RefreshDelayWithoutData, Updatable, ZrcListView.RefreshListener {

    /**
     * Milliseconds to wait before closing the refresh indicator when there is no list to sync.
     */
    private static final long DELAY = 500L;
    private ZrcListView mListView;
    private RecentlyStarAdapter mAdapter;

    public static Fragment newInstance() {
        return new MyRecentlyStarsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before onCreateView builds the adapter, so an event
        // can arrive while mAdapter is still null. onDestroy removes this observer again.
        DataChangeNotification.getInstance().register(IssueKey.REQUEST_FAV_STAR_SUCCESS, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().register(IssueKey.ADD_FOLLOWING_SUCCESS, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().register(IssueKey.DEL_FAVORITE_STAR, this, ObserverGroup.getDefaultGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's own layout_ attributes are not applied to
        // the root list.
        mListView = (ZrcListView) inflater.inflate(R.layout.refresh_load_list_view, null);
        mListView.setBackgroundResource(R.color.white);
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setRefreshListener(this);
        mListView.getEmptyView().setText(R.string.no_recently);
        mAdapter = new RecentlyStarAdapter(this.getActivity());
        mListView.setAdapter(mAdapter);
        // Runs last because it reads mAdapter and mListView, so both must already be set.
        refreshDelayWithoutData();
        return mListView;
    }

    @Override
    public void onResume() {
        // Redraws rows from the adapter's current data each time the fragment resumes.
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void refreshDelayWithoutData() {
        // Does nothing once the adapter holds a result, so data that is already shown is not
        // reloaded.
        if (mAdapter.getResult() == null) {
            // Show the cached list first, then refresh the live status of its stars
            final RecentlyViewStarListResult result = Cache.getRecentlyViewStarList();
            if (result != null) {
                // Posting defers the fill by 50 ms through the list's message queue, so it runs
                // after onCreateView has returned the view.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setResult(result);
                        mAdapter.notifyDataSetChanged();
                        syncStarListInfo();
                    }
                }, 50);
            } else if (!mListView.isRefreshing()) {
                // The isRefreshing check stops a second refresh from starting while one is already
                // running.
                mListView.startRefresh();
            }
        }
    }


    @Override
    public void onDataChanged(IssueKey eventType, Object data) {
        if (IssueKey.LOAD_IMAGE.equals(eventType)) {
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(eventType)) {
            ImageUtils.clearImages(mListView);
        } else if (IssueKey.REQUEST_FAV_STAR_SUCCESS.equals(eventType)
                || IssueKey.ADD_FOLLOWING_SUCCESS.equals(eventType)
                || IssueKey.DEL_FAVORITE_STAR.equals(eventType)) {
            // Guards against events that arrive between onCreate and onCreateView.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One call removes this observer for all three keys registered in onCreate.
        DataChangeNotification.getInstance().unregister(this);
    }

    @Override
    public void slidingUp() {
    }

    @Override
    public void onRefreshStart() {
        refresh();
    }

    @Override
    public void update() {
        // Skipped while hidden or while a refresh is already running.
        if (isVisible()){
            if (!mListView.isRefreshing()) {
                // Refresh when empty or when the cached list is older than five minutes
                if (mAdapter.getCount() == 0 || Cache.getExpiry(ObjectCacheID.RECENTLY_VIEW_STAR_LIST) + 300000L < System.currentTimeMillis()) {
                    // If getExpiry returns T, a refresh starts once the clock passes T + 300000,
                    // even when the list has rows.
                    mListView.startRefresh();
                }
            }
        }
    }

    private void refresh() {
        // With no loaded list there is nothing to ask the server about, so the pull indicator is
        // just closed after DELAY, here 500 ms.
        if (mAdapter.getResult() == null) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.refreshComplete();
                }
            }, DELAY);
        } else {
            syncStarListInfo();
        }
    }

    private void syncStarListInfo() {
        // Room ids joined with "_"
        String starIds = "";
        // Callers call this only when getResult() is non-null. For example, room ids 101, 205 and
        // 307 become "101_205_307". An empty user list sends an empty string.
        for (int i = 0; i < mAdapter.getResult().getUsers().size(); i++) {
            if (i == 0) {
                starIds += mAdapter.getResult().getUsers().get(i).getRoomId();
            } else {
                starIds += ("_" + mAdapter.getResult().getUsers().get(i).getRoomId());
            }
        }
        PublicAPI.requestUsersStatus(starIds).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the list and cache stay as they were, and only the indicator is
                // closed.
                mListView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                final UsersStatusResult usersStatusResult = (UsersStatusResult) result;
                List<RecentlyViewStarListResult.User> hasLiveStars = new ArrayList<>();
                List<RecentlyViewStarListResult.User> noLiveStars = new ArrayList<>();
                // Each user is matched to the status entries by star id. A user with no matching
                // entry goes into neither list, so it drops out of the saved list.
                for (RecentlyViewStarListResult.User user : mAdapter.getResult().getUsers()) {
                    for (UsersStatusResult.Data data : usersStatusResult.getDataList()) {
                        if (data.getmStarId() == user.getStarId()) {
                            user.setNickName(data.getmNickName());
                            user.setPicUrl(data.getmPicUrl());
                            user.setCoverUrl(data.getmPicUrl());
                            user.setAppPicUrl(data.getAppPicUrl());
                            user.setVisitorCount(data.getRealVisitorCount());
                            user.setFollowers(data.getmFollowers());
                            user.setLiveType(data.getRoomType().getValue());
                            if (data.ismIsLive()) {
                                user.setIsLive(true);
                                hasLiveStars.add(user);
                            } else {
                                user.setIsLive(false);
                                noLiveStars.add(user);
                            }
                        }
                    }
                }
                // Live stars first, then the others
                hasLiveStars.addAll(noLiveStars);
                // The original order is kept within each group. For example, A (offline), B
                // (live), C (offline) becomes B, A, C.
                mAdapter.getResult().setUsers(hasLiveStars);
                // Saving the reordered result means the next cold start shows this updated list
                // before any request is made.
                Cache.setRecentlyViewStarList(mAdapter.getResult());
                mAdapter.setResult(mAdapter.getResult());
                mAdapter.notifyDataSetChanged();
                mListView.refreshComplete();
                // Logs an analytics event for a page load, tagged with the recent-room page label.
                MobclickAgent.onEvent(getActivity(), "直播广场各页面加载", LivePlazaPage.RECENT_ROOM.getLabel());
            }
        });
    }
}
