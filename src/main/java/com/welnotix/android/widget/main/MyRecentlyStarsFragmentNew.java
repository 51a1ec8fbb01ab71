package com.welnotix.android.widget.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.RecentlyStarListNewAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.util.ArrayList;

/**
 * Recently watched rooms, read from the cached list that LiveModule keeps (newest first, at most
 * 20). A refresh asks the server for the rooms' live state; clearHistoryData empties the list.
 */
public class MyRecentlyStarsFragmentNew extends BaseFragment implements OnDataChangeObserver,
        PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData, Updatable {

    private View mRootView;
    private UltimateRecyclerView mUltimateRecyclerView;
    private RecentlyStarListNewAdapter mAdapter;

    public static Fragment newInstance() {
        return new MyRecentlyStarsFragmentNew();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
        mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setLoadMoreEnabled(false);
        mAdapter = new RecentlyStarListNewAdapter();
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTUP_SHOW_EMPTY);
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        refreshDelayWithoutData();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rooms watched while away are added to the cached list; show them on return.
        if (mAdapter != null) {
            mAdapter.recentStarResult = Cache.getRecentlyViewStarList();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.LOAD_IMAGE.equals(key) && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first call fills the list; the live state of its rooms is then asked for.
     */
    @Override
    public void refreshDelayWithoutData() {
        if (mAdapter != null && mAdapter.recentStarResult == null) {
            RecentlyViewStarListResult result = Cache.getRecentlyViewStarList();
            if (result != null) {
                mAdapter.recentStarResult = result;
                mAdapter.notifyDataSetChanged();
                syncStarListInfo();
            }
        }
    }

    @Override
    public void update() {
        if (isVisible()) {
            refreshDelayWithoutData();
        }
    }

    @Override
    public void onRefresh() {
        if (mAdapter.recentStarResult == null || mAdapter.recentStarResult.getUsers().isEmpty()) {
            mUltimateRecyclerView.setRefreshing(false);
        } else {
            syncStarListInfo();
        }
    }

    /**
     * 清除观看记录
     */
    public void clearHistoryData() {
        Cache.clearRecentlyViewStarList();
        if (mAdapter != null) {
            mAdapter.recentStarResult = null;
            mAdapter.roomList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for the rooms of the cached list, joined with "_" (room ids 12, 34 and 56 give
     * "12_34_56"), and marks each as live or resting. A failure keeps the list as it was.
     */
    private void syncStarListInfo() {
        StringBuilder roomIds = new StringBuilder();
        for (Object item : mAdapter.recentStarResult.getUsers()) {
            RecentlyViewStarListResult.User user = (RecentlyViewStarListResult.User) item;
            if (roomIds.length() > 0) {
                roomIds.append('_');
            }
            roomIds.append(user.getRoomId());
        }
        PublicAPI.getRoomsByIds(roomIds.toString()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                RoomListResult roomListResult = (RoomListResult) result;
                ShowUtils.updateRecentlyViewStatus(roomListResult);
                if (mAdapter != null) {
                    mAdapter.roomList = new ArrayList<RoomListResult.Data>(roomListResult.getDataList());
                    mAdapter.notifyDataSetChanged();
                }
                if (mUltimateRecyclerView != null) {
                    mUltimateRecyclerView.setRefreshing(false);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                if (mUltimateRecyclerView != null) {
                    mUltimateRecyclerView.setRefreshing(false);
                }
            }
        });
    }
}
