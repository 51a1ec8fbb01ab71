/*
 * Shows the user's blacklist in a refreshable list, loading pages of 50 from the friend API. The
 * cached blacklist goes to the adapter at creation so earlier data shows at once, and each resume
 * asks the view to refresh. Refresh requests fetch page 1 and replace the held result, while
 * load-more requests fetch the next page and merge it into the held result. After each success the
 * result is written back to the cache, and mIsAllLoaded is updated for the view's isAllDataLoaded
 * query.
 */
package com.welnotix.android.activity.friend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FriendBlackListAdapter;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.util.List;

public class BlackListActivity extends BaseSlideClosableActivity implements ZrcListView.OnAllDataLoadedProvider,
        ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener {

    /**
     * Page size sent with each request and stamped onto each successful result, so the held result
     * carries the size used to compute the next page.
     */
    private static final int SIZE = 50;

    private ZrcListView mRefreshView;

    private FriendBlackListAdapter mAdapter;

    private boolean mIsAllLoaded = false;

    /**
     * Held result that gathers all loaded pages, seeded from the cache; the page logic treats null
     * as no pages loaded yet.
     */
    private BlackListResult mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRefreshView = (ZrcListView) View.inflate(this, R.layout.refresh_load_list_view, null);
        setContentView(mRefreshView);

        mRefreshView.getStatusView().setLoadingText(
                getResources().getString(R.string.loading_friend_blacklist));
        mRefreshView.getStatusView().setFailedText(
                getResources().getString(R.string.load_friend_blacklist_failed));
        mRefreshView.getStatusView().setEmptyText(R.string.blacklist_empty);
        mRefreshView.setDivider((Drawable) null);
        mRefreshView.setDividerHeight(0);
        mRefreshView.setOnRefreshStartListener(this);
        mRefreshView.setOnAllDataLoadedProvider(this);
        mRefreshView.setOnLoadMoreStartListener(this);
        mRefreshView.showLoading();
        // The pull gesture is turned off, so refreshes come from the refresh call in onResume.
        mRefreshView.setRefreshEnabled(false);
        mAdapter = new FriendBlackListAdapter(this);
        mResult = Cache.getBlacklist();
        mAdapter.setBlackListResult(mResult);
        mRefreshView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRefreshView.refresh();
    }

    private void requestBlackList(final boolean isRefresh) {
        String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            final int page;
            // Page 1 on refresh or when nothing is held; otherwise the held page plus one, e.g.
            // page 2 with size 50 gives 2*50/50+1 = 3.
            if (isRefresh || mResult == null) {
                page = 1;
            } else {
                int lastPage = mResult.getPage();
                int lastSize = mResult.getSize();
                page = lastPage * lastSize / lastSize + 1;
            }
            FriendAPI.getBlackList(accessToken, page, SIZE).enqueue(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    BlackListResult blackListResult = (BlackListResult) result;
                    // Page and size are stamped before checkIfAllDataLoaded and the merge, so the
                    // held result's paging matches what was just fetched.
                    blackListResult.setPage(page);
                    blackListResult.setSize(SIZE);
                    checkIfAllDataLoaded(blackListResult);
                    if (!isRefresh && mResult != null) {
                        List<BlackListResult.User> usersList = mResult.getData().getUserList();
                        List<BlackListResult.User> newUsersList = blackListResult.getData().getUserList();
                        // Entries equal to the new page's users are removed before those users are
                        // appended, so a user sent again appears once, at its new-page position,
                        // and is not listed twice.
                        usersList.removeAll(newUsersList);
                        usersList.addAll(newUsersList);
                        mResult.setPage(page);
                        mResult.setSize(SIZE);
                        mResult.getData().setUserList(usersList);
                    } else {
                        mResult = blackListResult;
                    }
                    Cache.setBlacklist(mResult);
                    mAdapter.setBlackListResult(mResult);
                    mAdapter.notifyDataSetChanged();
                    // Only the completion that matches the request type is signalled, so the view
                    // leaves the state this request started from.
                    if (isRefresh) {
                        mRefreshView.refreshComplete();
                    } else {
                        mRefreshView.loadMoreComplete();
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    if (isRefresh) {
                        mRefreshView.refreshFailed();
                    } else {
                        mRefreshView.loadMoreFailed();
                    }
                }

            });
        }
    }

    private void checkIfAllDataLoaded(BlackListResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        requestBlackList(false);
    }

    @Override
    public void onRefreshStart() {
        requestBlackList(true);
    }
}
