package com.welnotix.android.widget.refresh;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;

/**
 * 下拉刷新、滑到底部加载更多的 RecyclerView 容器，数据为空时可显示一个空视图。
 */
public class UltimateRecyclerView extends FrameLayout {

    /** 空视图策略：数据为空时保留头部。 */
    public static final int EMPTY_KEEP_HEADER = 1;
    /** 空视图策略：数据为空时只显示空视图。 */
    public static final int EMPTY_CLEAR_ALL = 0;
    /** 启动策略：首次加载完成前不显示空视图。 */
    public static final int STARTUP_HIDE_EMPTY = 1;
    /** 启动策略：一开始就显示空视图。 */
    public static final int STARTUP_SHOW_EMPTY = 0;

    /** Other names callers use for the policies above. */
    public static final int EMPTY_VIEW_POLICY = EMPTY_KEEP_HEADER;
    public static final int EMPTY_VIEW_MODE = EMPTY_KEEP_HEADER;
    public static final int EMPTY_VIEW_POLICY_SHOW = EMPTY_KEEP_HEADER;
    public static final int EMPTY_VIEW_POLICY_HEADER = EMPTY_KEEP_HEADER;
    public static final int EMPTY_VIEW_SHOW_POLICY = EMPTY_KEEP_HEADER;
    public static final int EMPTY_VIEW_DISPLAY_MODE = EMPTY_KEEP_HEADER;
    public static final int EMPTY_VIEW_POSITION = EMPTY_KEEP_HEADER;
    public static final int EMPTY_SHOW_HEADER = EMPTY_KEEP_HEADER;
    public static final int EMPTY_SHOW_MODE = EMPTY_KEEP_HEADER;
    public static final int EMPTY_SHOW_POLICY = EMPTY_KEEP_HEADER;
    public static final int DEFAULT_EMPTY_TYPE = EMPTY_KEEP_HEADER;
    public static final int EMPTY_VIEW_INIT_POLICY = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_VIEW_INITIAL_POLICY = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_VIEW_POLICY_CLEAR = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_VIEW_POLICY_LOAD_MORE = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_VIEW_CLEAR_POLICY = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_VIEW_CLEAR_MODE = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_VIEW_OFFSET = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_VIEW_FLAG = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_CLEAR_POLICY = STARTUP_HIDE_EMPTY;
    public static final int EMPTY_POLICY = STARTUP_HIDE_EMPTY;
    public static final int STARTUP_VIEW_POLICY = STARTUP_HIDE_EMPTY;
    public static final int DEFAULT_EMPTY_MODE = STARTUP_HIDE_EMPTY;

    /** 滑到底部时回调，加载下一页。 */
    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public RecyclerView mRecyclerView;
    public PullRefreshLayout mRefreshLayout;
    /** Same object as {@link #mRefreshLayout}. */
    public PullRefreshLayout refreshLayout;

    private UltimateRecyclerViewAdapter adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private PullRefreshLayout.OnRefreshListener onRefreshListener;
    private View headerView;
    private View loadMoreView;
    private View emptyView;
    private int emptyViewPolicy = EMPTY_KEEP_HEADER;
    private boolean dataLoadedOnce;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    /** 正在通知 OnLoadMoreListener.loadMore。 */
    private boolean notifyingLoadMore;
    private boolean loading;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshLayout = new PullRefreshLayout(context);
        refreshLayout = mRefreshLayout;
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshLayout.setEnabled(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void setAdapter(UltimateRecyclerViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            if (headerView != null) {
                adapter.setHeaderView(headerView);
            }
            if (loadMoreView != null) {
                adapter.setLoadMoreView(loadMoreView);
            }
            adapter.setLoadMoreEnabled(loadMoreEnabled);
            adapter.registerAdapterDataObserver(dataObserver);
        }
        mRecyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    public UltimateRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        if (adapter != null) {
            adapter.setHeaderView(headerView);
        }
    }

    /** 设置滑到底部时显示的“加载中”视图。 */
    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        if (adapter != null) {
            adapter.setLoadMoreView(loadMoreView);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (adapter != null) {
            adapter.setLoadMoreEnabled(enabled);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** 设置下拉刷新的监听，同时打开下拉刷新。 */
    public void setOnRefreshListener(PullRefreshLayout.OnRefreshListener listener) {
        onRefreshListener = listener;
        mRefreshLayout.setOnRefreshListener(listener);
        mRefreshLayout.setEnabled(listener != null);
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    /** 显示或收起刷新指示。 */
    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    public boolean isRefreshing() {
        return mRefreshLayout.isRefreshing();
    }

    /** 显示刷新指示并通知刷新监听开始刷新。 */
    public void autoRefresh() {
        if (isRefreshing()) {
            return;
        }
        // The listener is told first: several screens' onRefresh skip the request while
        // isRefreshing() is true, and show the indicator themselves.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        mRefreshLayout.setRefreshing(true);
    }

    /** 刷新结束：收起刷新指示，结束加载更多。 */
    public void refreshComplete() {
        mRefreshLayout.setRefreshing(false);
        loadingMore = false;
        dataLoadedOnce = true;
        updateEmptyView();
    }

    public boolean isLoadingMore() {
        return loadingMore && !notifyingLoadMore;
    }

    /** 标记一次数据请求开始。 */
    public void startLoading() {
        loading = true;
    }

    /** 数据请求结束：同时结束刷新和加载更多。 */
    public void stopLoading() {
        loading = false;
        refreshComplete();
    }

    public boolean isLoading() {
        return loading;
    }

    /** 没有更多数据：关闭加载更多。 */
    public void showNoMore() {
        loadingMore = false;
        setLoadMoreEnabled(false);
    }

    /**
     * 设置空视图。
     *
     * @param emptyResourceId 空视图布局
     * @param emptyViewPolicy {@link #EMPTY_KEEP_HEADER} 或 {@link #EMPTY_CLEAR_ALL}
     * @param startupPolicy   {@link #STARTUP_HIDE_EMPTY} 或 {@link #STARTUP_SHOW_EMPTY}
     */
    public void setEmptyView(int emptyResourceId, int emptyViewPolicy, int startupPolicy) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = LayoutInflater.from(getContext()).inflate(emptyResourceId, this, false);
        addView(emptyView);
        this.emptyViewPolicy = emptyViewPolicy;
        dataLoadedOnce = startupPolicy != STARTUP_HIDE_EMPTY;
        updateEmptyView();
    }

    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
            if (emptyViewPolicy == EMPTY_CLEAR_ALL) {
                mRecyclerView.setVisibility(INVISIBLE);
            }
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        mRecyclerView.setVisibility(VISIBLE);
    }

    public boolean isEmptyViewShown() {
        return emptyView != null && emptyView.getVisibility() == VISIBLE;
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        if (dataLoadedOnce && (adapter == null || adapter.getDataCount() == 0)) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    private void onDataChanged() {
        loadingMore = false;
        updateEmptyView();
    }

    private void checkLoadMore() {
        if (adapter == null || onLoadMoreListener == null || !loadMoreEnabled || loadingMore || isRefreshing()
                || adapter.getDataCount() == 0) {
            return;
        }
        int lastVisible = findLastVisiblePosition();
        if (lastVisible >= adapter.getItemCount() - 1) {
            loadingMore = true;
            // 监听者用 isLoadingMore() 判断是否已在加载：通知它的这段时间里 isLoadingMore() 还答 false。
            // 请求在通知中同步结束时（数据变化、stopLoading），标记照常被清除。
            notifyingLoadMore = true;
            try {
                onLoadMoreListener.loadMore(adapter.getItemCount(), lastVisible);
            } finally {
                notifyingLoadMore = false;
            }
        }
    }

    private int findLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int position : last) {
                max = Math.max(max, position);
            }
            return max;
        }
        return -1;
    }

    // ---- other names callers use for the members above ----

    public void stopRefresh() {
        refreshComplete();
    }

    public void finishRefresh() {
        refreshComplete();
    }

    public void completeRefresh() {
        refreshComplete();
    }

    public void finishLoading() {
        stopLoading();
    }

    /** Colours of the refresh indicator's arrow. */
    public void setRefreshColorResource(int... colorResIds) {
        mRefreshLayout.setColorSchemeResources(colorResIds);
    }

    /** Background colour of the refresh indicator's circle. */
    public void setRefreshBackgroundColor(int color) {
        mRefreshLayout.setProgressBackgroundColorSchemeColor(color);
    }

    public void setRefreshBackgroundResource(int colorResId) {
        mRefreshLayout.setProgressBackgroundColorSchemeResource(colorResId);
    }

    public void setRecyclerViewBackgroundColor(int color) {
        mRecyclerView.setBackgroundColor(color);
    }

    public void setRecyclerBackgroundColor(int color) {
        mRecyclerView.setBackgroundColor(color);
    }

    public void setEmptyViewBackgroundColor(int color) {
        if (emptyView != null) {
            emptyView.setBackgroundColor(color);
        }
    }

    public void setLoading() {
        startLoading();
    }

    public void stopLoadMore() {
        stopLoading();
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void enableRefresh() {
        setRefreshEnabled(true);
    }

    public void enablePullRefresh() {
        setRefreshEnabled(true);
    }

    public void enablePullToRefresh() {
        setRefreshEnabled(true);
    }

    public void enableLoadMore() {
        setLoadMoreEnabled(true);
    }

    public void disableLoadMore() {
        setLoadMoreEnabled(false);
    }

    public void setNoMoreData() {
        showNoMore();
    }

    public void setFooterView(View loadMoreView) {
        setLoadMoreView(loadMoreView);
    }

    public void addFooterView(View loadMoreView) {
        setLoadMoreView(loadMoreView);
    }

    public void addHeaderView(View headerView) {
        setHeaderView(headerView);
    }
}
