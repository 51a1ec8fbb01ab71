package com.welnotix.android.widget.common.refresh;

/**
 * 一个会请求数据的列表的加载状态，给空列表提示判断显示哪种提示。
 */
public interface RefreshState {

    boolean isRefreshing();

    boolean isLoadingMore();

    boolean isLoadSucceeded();

    boolean hasMore();
}
