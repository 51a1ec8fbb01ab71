package com.welnotix.android.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link UltimateRecyclerView} 的适配器：位置 0 可放一个头部视图，数据之后可放一个“加载更多”尾部视图。
 */
public abstract class UltimateRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_FOOTER = 2;

    /** 位置 0 的头部视图，没有则为 null。 */
    protected View headerView;
    /** 数据之后的“加载更多”视图，没有则为 null。 */
    protected View loadMoreView;
    private boolean loadMoreEnabled = true;

    /** 数据项的个数，不含头部和尾部。 */
    public abstract int getDataCount();

    /** 创建普通数据项的视图持有者。 */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    /** 创建“加载更多”尾部的视图持有者。 */
    public RecyclerView.ViewHolder createStaggeredViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    /** 粘性头部的编号；-1 表示没有。 */
    public long getHeaderId() {
        return -1;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    public View getLoadMoreView() {
        return loadMoreView;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    /** Other names callers use for {@link #setLoadMoreEnabled(boolean)}. */
    public void setShowFooter(boolean show) {
        setLoadMoreEnabled(show);
    }

    public void setHasMoreData(boolean hasMore) {
        setLoadMoreEnabled(hasMore);
    }

    public void setHasMore(boolean hasMore) {
        setLoadMoreEnabled(hasMore);
    }

    public void setShowLoadMore(boolean show) {
        setLoadMoreEnabled(show);
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    private boolean hasFooter() {
        return loadMoreEnabled && loadMoreView != null;
    }

    /** 是否是紧跟头部之后的第一个数据位置。 */
    public boolean isHeaderPosition(int position) {
        return position == (headerView != null ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (headerView != null ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            detach(headerView);
            fillParams(headerView, parent);
            return createHeaderViewHolder(headerView);
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            detach(loadMoreView);
            fillParams(loadMoreView, parent);
            return createStaggeredViewHolder(loadMoreView);
        }
        return onCreateViewHolder(parent);
    }

    /**
     * Header and footer views come ready-made; in a staggered grid they span every column.
     * Subclasses bind their data items after calling this.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            int type = getItemViewType(position);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams())
                    .setFullSpan(type == VIEW_TYPE_HEADER || type == VIEW_TYPE_FOOTER);
        }
    }

    /** A header or footer inflated without a parent takes the layout manager's params, so its first bind spans the grid. */
    private static void fillParams(View view, ViewGroup parent) {
        if (view != null && view.getLayoutParams() == null && parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() != null) {
            view.setLayoutParams(((RecyclerView) parent).getLayoutManager().generateDefaultLayoutParams());
        }
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
