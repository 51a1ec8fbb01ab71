/*
 * Lists incoming friend applications in a refreshable recycler view and reloads them on every
 * resume. A refresh or load-more is ignored while either one is already running. Otherwise
 * requestApplyList fetches a page, merges it by id into the held result or replaces the result on
 * refresh, sorts by status and then newest time, and hands the result to the adapter. When the
 * sorted list starts with a status-1 entry, that entry is posted through DataChangeNotification.
 * An action-bar button opens the application settings for logged-in users and shows the login
 * dialog otherwise.
 */
package com.welnotix.android.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.FriendApplyListNewAdapter;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.result.FriendApplyListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.ItemGapView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendApplyActivity extends BaseSlideClosableActivity implements PullRefreshLayout.OnRefreshListener,
        UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Page size stamped onto each successful result and passed to ResultUtils.getNextPage.
     */
    private static final int SIZE = 50;

    public static final String TAG = FriendApplyActivity.class.getSimpleName();

    private UltimateRecyclerView mUltimateRecyclerView;

    private FriendApplyListNewAdapter mAdapter;

    private boolean mIsAllDataLoaded = false;

    /**
     * Held result that gathers merged pages; it is null until the first successful request.
     */
    private FriendApplyListResult mFriendApplyListResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(this, R.layout.refresh_recycler_view, null);
        setContentView(root);
        addActionBarAction();

        mUltimateRecyclerView = (UltimateRecyclerView) root.findViewById(R.id.recycler_view);
        // Load-more on the view starts disabled; after each successful page, the adapter's
        // load-more flag is set from whether all data is loaded.
        mUltimateRecyclerView.setLoadMoreEnabled(false);
        mAdapter = new FriendApplyListNewAdapter(getApplicationContext());

        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(this, 1, mAdapter));
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POSITION, UltimateRecyclerView.EMPTY_VIEW_OFFSET);
        mUltimateRecyclerView.addFooterView(LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setHeaderView(new ItemGapView(this));
        mUltimateRecyclerView.setAdapter(mAdapter);

        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);
    }

    private void addActionBarAction() {
        getActionBarController().addTextActionRes(R.string.im_apply_set).setOnActionClickListener(new OnActionClickListener() {

            @Override
            public void onClick(Action action) {
                if (UserUtils.isLoggedIn()) {
                    Intent intent = new Intent(FriendApplyActivity.this, FriendApplySettingActivity.class);
                    startActivity(intent);
                } else {
                    AppUtils.showLoginDialog(FriendApplyActivity.this);
                }
            }

        });

    }

    /**
     * Ends the refresh indicator and rebinds the adapter. The success, failure and no-token paths
     * all use it, so each one clears the spinner.
     */
    private void setListResult(FriendApplyListResult result) {
        mUltimateRecyclerView.completeRefresh();
        mAdapter.setDataResult(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Blocks overlapping requests; a refresh that arrives during load-more is dropped, not
        // queued.
        if (mUltimateRecyclerView.isRefreshing() || mUltimateRecyclerView.isLoadingMore()) return;
        // Cleared before the request so that a refresh reopens paging even after the last page was
        // reached.
        mIsAllDataLoaded = false;
        mUltimateRecyclerView.scrollToPosition(0);
        mUltimateRecyclerView.setRefreshing(true);
        requestApplyList(true);
    }


    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (mUltimateRecyclerView.isRefreshing() || mUltimateRecyclerView.isLoadingMore()) return;
        requestApplyList(false);
    }

    private void requestApplyList(final boolean isRefresh) {
        String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            // getNextPage receives null on a refresh and the held result otherwise, so refresh
            // paging does not depend on the held result.
            final int page = ResultUtils.getNextPage(isRefresh ? null : mFriendApplyListResult, SIZE);
            FriendAPI.getApplyList(accessToken, page).enqueue(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    FriendApplyListResult listResult = (FriendApplyListResult) result;
                    mUltimateRecyclerView.completeRefresh();
                    if (listResult != null) {
                        // Page and SIZE are stamped before isAllDataLoaded is read and before the
                        // merge copies them into the held result.
                        listResult.setPage(page);
                        listResult.setSize(SIZE);
                        mIsAllDataLoaded = listResult.isAllDataLoaded();
                        mAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);
                        if (mIsAllDataLoaded) {
                            mUltimateRecyclerView.setNoMoreData();
                        }
                        //合并结果
                        mFriendApplyListResult = combineResultById(isRefresh ? null : mFriendApplyListResult, listResult);
                        if (mFriendApplyListResult != null) {
                            sortList();
                        }
                        setListResult(mFriendApplyListResult);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    FriendApplyListResult listResult = (FriendApplyListResult) result;
                    // On failure the held list is shown again unchanged, which also ends the
                    // refresh indicator, and then the result code goes to
                    // AppUtils.handleResultCode.
                    setListResult(mFriendApplyListResult);
                    AppUtils.handleResultCode(listResult.getCode());
                    mUltimateRecyclerView.completeRefresh();
                }

            });
        } else {
            // Without an access token no request is sent and the adapter gets null.
            setListResult(null);
        }
    }

    /**
     * Sorts by ascending status and, within a status, by descending timestamp. For example,
     * (status 1, t 100), (2, 50), (1, 200) becomes (1, 200), (1, 100), (2, 50).
     */
    private void sortList() {
        if (mFriendApplyListResult != null) {
            Collections.sort(mFriendApplyListResult.getDataList(), new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    FriendApplyListResult.Data leftData = (FriendApplyListResult.Data) lhs;
                    FriendApplyListResult.Data rightData = (FriendApplyListResult.Data) rhs;
                    if (leftData.getStatus() > rightData.getStatus()) {
                        return 1;
                    } else if (leftData.getStatus() < rightData.getStatus()) {
                        return -1;
                    } else {
                        if (leftData.getStatus() == rightData.getStatus()) {
                            if (leftData.getTimeStamp() < rightData.getTimeStamp()) {
                                return 1;
                            } else if (leftData.getTimeStamp() > rightData.getTimeStamp()) {
                                return -1;
                            }
                            return 0;
                        }
                        return 0;
                    }
                }
            });
            // Because status sorts ascending, the first entry has the lowest status. It is posted
            // only when that status is 1, and in that case it is the newest status-1 entry.
            if (mFriendApplyListResult.getDataList() != null && mFriendApplyListResult.getDataList().size() > 0) {
                FriendApplyListResult.Data data = mFriendApplyListResult.getDataList().get(0);
                if (data.getStatus() == 1) {
                    DataChangeNotification.getInstance().postChange(IssueKey.IM_UPDATE_FRIEND_APPLY_MSG, data);
                }
            }
        }
    }

    /**
     * Each resume reloads through the same guarded path as a pull, so a resume during a running
     * request does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * Merges by id. Held entries keep their order and data, and new entries are appended only when
     * their id has not been seen, which also drops repeats within the new page: held ids [1, 2]
     * with new ids [2, 3, 3] give [1, 2, 3], and the held entry for id 2 is kept. The held object
     * is changed in place and returned with the new page and size. With one side null the other is
     * returned as it is; with both null it throws IllegalArgumentException.
     */
    public static FriendApplyListResult combineResultById(FriendApplyListResult cacheResult, FriendApplyListResult newResult) {
        FriendApplyListResult combinedResult = null;
        if (cacheResult != null || newResult != null) {
            if (newResult != null && cacheResult != null) {
                List<FriendApplyListResult.Data> resultList = new ArrayList<FriendApplyListResult.Data>();
                resultList.addAll(cacheResult.getDataList());
                Set<Long> idSet = new HashSet<Long>();
                for (FriendApplyListResult.Data data : cacheResult.getDataList()) {
                    idSet.add(data.getId());
                }
                for (FriendApplyListResult.Data data : newResult.getDataList()) {
                    if (!idSet.contains(data.getId())) {
                        idSet.add(data.getId());
                        resultList.add(data);
                    }
                }
                cacheResult.setPage(newResult.getPage());
                cacheResult.setSize(newResult.getSize());
                cacheResult.setDataList(resultList);
                combinedResult = cacheResult;
            } else {
                if (newResult != null) {
                    combinedResult = newResult;
                } else {
                    combinedResult = cacheResult;
                }
            }
        }
        if (cacheResult == null && newResult == null) {
            throw new IllegalArgumentException("combineResult failed!Both result are null!CacheResult:[" + cacheResult + "] newResult:[" + newResult + "]");
        }
        return combinedResult;
    }

}
