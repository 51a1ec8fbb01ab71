/*
 * Shows a paged, two-column staggered grid of rooms for the RoomListType passed in the intent,
 * with pull-to-refresh and load-more. onCreate reads the type and sets up the list. It then shows
 * a cached list younger than five minutes, or calls autoRefresh if there is none. onRefresh and
 * loadMore both lead to requestRoomList, which asks for 30 rooms per page. On success it merges
 * the page into the adapter's result, writes the merged result back to the RoomResultUtils cache
 * and records whether the end was reached. mHasLoadMore is shared with update() and stops update
 * from refreshing a list the user has already paged through.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.RecentlyRoomListNewAdapter;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;

public class RoomListActivity extends BaseSlideClosableActivity implements OnDataChangeObserver,PullRefreshLayout.OnRefreshListener, Updatable,UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Set by onCreate from the intent; each instance keeps its own.
     */
    public RoomListType mType;
    private RecentlyRoomListNewAdapter mAdapter;
    private UltimateRecyclerView mUltimateRecyclerView;
    /**
     * Set true after a successful load-more page and false after a successful refresh; update()
     * does nothing while it is true.
     */
    private boolean mHasLoadMore = false;
    /**
     * Copied from isAllDataLoaded() of the last successful page, and reset to false by onRefresh.
     */
    private boolean mIsAllDataLoaded = false;
    private NoScrollStaggeredGridLayoutManager mLayoutManager;
    /**
     * Span count handed to the staggered layout manager.
     */
    private int columns = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(this, R.layout.refresh_recycler_view, null);
        setContentView(contentView);

        mType = (RoomListType) getIntent().getSerializableExtra(INTENT_KEY_ROOM_TYPE);
        // Both the type and its subtypes are required; otherwise the activity finishes before any
        // view is wired, leaving mAdapter null, which is why onResume checks it.
        if ((mType == null) || (mType.getSubTypes() == null)) {
            finish();
            return;
        }
        mUltimateRecyclerView = (UltimateRecyclerView) contentView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);

        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns);
        // With gap handling off, span assignments are cleared by hand on every scroll-state change
        // below so items can be placed into spans afresh.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mLayoutManager.invalidateSpanAssignments();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the first attached child's top edge; an empty list counts as 0, so refresh
                // stays enabled.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                // Pull-to-refresh works only while the first attached child is not scrolled above
                // the top, e.g. a top of -120 px disables it so a downward drag scrolls the list
                // instead.
                mUltimateRecyclerView.mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        mAdapter = new RecentlyRoomListNewAdapter(this);
        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtils.dpToPx(12), false);
        mUltimateRecyclerView.addItemDecoration(decoration);
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
        mUltimateRecyclerView.setLoadMoreView(LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener((PullRefreshLayout.OnRefreshListener) this);
        mUltimateRecyclerView.setOnLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);

        // 5*60*1000 is 300000 ms: a cached list written at time t is shown directly until
        // t+299999, and from t+300000 on, or with no cache, the list auto-refreshes behind a
        // dimmed loading prompt that both request callbacks dismiss.
        if ((RoomResultUtils.getCachedRoomList(mType) == null) || RoomResultUtils.getRoomListCacheTime(mType) + 5*60*1000 <= System.currentTimeMillis()) {
            mUltimateRecyclerView.autoRefresh();
            PromptUtils.showLoadingWithDim(this);
        } else {
            mAdapter.setDataResult(RoomResultUtils.getCachedRoomList(mType));
            mAdapter.notifyDataSetChanged();
        }

        String title = "";
        // The first subtype picks the adapter's time mode and the title: "4" gives mode 2, "2"
        // gives mode 1, "6" gives mode 0; any other value leaves the mode untouched and the title
        // an empty string.
        if (mType.getSubTypes()[0].equals("4")) {
            mAdapter.setTimeMode(2);
            title = getResources().getString(R.string.text_room_list_days);
        } else if (mType.getSubTypes()[0].equals("2")) {
            mAdapter.setTimeMode(1);
            title = getResources().getString(R.string.text_room_list_hour);
        } else if (mType.getSubTypes()[0].equals("6")) {
            mAdapter.setTimeMode(0);
            title = getResources().getString(R.string.text_room_list_min);
        }

        setTitle(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
    }

    @Override
    public void update() {
        // Refreshes only while no load-more page has succeeded and the cache is missing or more
        // than 300000 ms old, so a paged list is not replaced behind the user.
        if (!mHasLoadMore && (RoomResultUtils.getCachedRoomList(mType) == null || RoomResultUtils.getRoomListCacheTime(mType) + 5 * 60 * 1000 < System.currentTimeMillis())) {
            mUltimateRecyclerView.autoRefresh();
        }
    }

    @SuppressWarnings("unchecked")
    private void requestRoomList(final boolean isRefresh) {
        // A refresh passes null so the next page is worked out from no prior data; a load-more
        // passes the current adapter result. Either way the page size is 30.
        final int pageNumber = ResultUtils.getNextPage(isRefresh ? null : mAdapter.getDataResult(), 30);
        // Paired with stopLoading in both callbacks below, so the view leaves its loading state
        // whether the request succeeds or fails.
        this.mUltimateRecyclerView.startLoading();
        ShowUtils.requestRoomList(mType, pageNumber, 30).enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the adapter data, cache and flags are left as they were; only the
                // prompts are cleared and the result code is handed to AppUtils.
                RoomListResult roomListResult = (RoomListResult) result;
                PromptUtils.dismissLoading();
                mUltimateRecyclerView.stopLoading();
                AppUtils.handleResultCode(roomListResult.getCode());
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onRequestSuccess(BaseResult result) {
                RoomListResult roomListResult = (RoomListResult) result;
                PromptUtils.dismissLoading();
                // Stamps the page number and the size of 30 on the fresh page before it is merged,
                // so the stored result records where paging stands.
                roomListResult.setPage(pageNumber);
                roomListResult.setSize(30);
                RoomListResult dataResult = (RoomListResult) mAdapter.getDataResult();
                // A refresh passes null so the new page replaces the old data; a load-more appends
                // it to the current result. The merged result is cached under mType so reopening
                // within five minutes shows it.
                dataResult = (RoomListResult) ResultUtils.combineResult(isRefresh ? null : dataResult, roomListResult);
                RoomResultUtils.cacheRoomList(mType, dataResult);
                mAdapter.setDataResult(dataResult);
                mAdapter.notifyDataSetChanged();
                // Taken from the page just received; when true, load-more is turned off on the
                // adapter and the footer switches to its no-more state.
                mIsAllDataLoaded = roomListResult.isAllDataLoaded();
                mAdapter.setLoadMoreEnabled(!mIsAllDataLoaded);
                if (mIsAllDataLoaded) {
                    mUltimateRecyclerView.showNoMore();
                }
                mUltimateRecyclerView.stopLoading();
                // Only the newly received page, not the merged list, is passed to these status
                // updaters.
                ShowUtils.updateRecentlyViewStatus(roomListResult);
                FollowedStarUtils.updateStarLiveStatus(roomListResult);
                if (isRefresh) {
                    mHasLoadMore = false;
                } else {
                    mHasLoadMore = true;
                }
            }
        });

    }

    /**
     * Intent extra under which callers must put a serializable RoomListType.
     */
    public static final String INTENT_KEY_ROOM_TYPE = "intent_key_room_type";


    @Override
    public void onRefresh() {
        // Ignored while a load or load-more is in flight; otherwise it clears the end flag and
        // re-enables load-more before asking for data from the start.
        if (mUltimateRecyclerView.isLoading()) {
            return;
        }
        if (mUltimateRecyclerView.isLoadingMore()) {
            return;
        }

        mIsAllDataLoaded = false;
        mUltimateRecyclerView.setLoadMoreEnabled(true);
        requestRoomList(true);

    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (mUltimateRecyclerView.isLoading()) {
            return;
        }
        if (mUltimateRecyclerView.isLoadingMore()) {
            return;
        }
        requestRoomList(false);
    }
}
