package com.welnotix.android.widget.common.headerviewpager;

import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;

/**
 * 分页中的一页：持有界面的 {@link ScrollTabHolder}，把自己列表的滚动报告给它。
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, pagerPosition);
        }
    }
}
