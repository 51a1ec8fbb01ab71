package com.welnotix.android.widget.common.headerviewpager;

import com.welnotix.android.widget.common.refresh.ZrcAbsListView;

/**
 * 头部随列表滚动的分页界面：页面报告列表的滚动，切换页面时让新页面的列表对齐头部。
 */
public interface ScrollTabHolder {

    /** 让列表滚到与头部当前位置对齐。 */
    void adjustScroll(int scrollHeight, int headerTabsHeight);

    /** 第 pagerPosition 页的列表滚动了。 */
    void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition);
}
