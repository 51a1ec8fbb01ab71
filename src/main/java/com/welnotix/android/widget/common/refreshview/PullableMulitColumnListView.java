package com.welnotix.android.widget.common.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.ProgressBar;

import com.welnotix.android.widget.waterfall.MultiColumnListView;

/**
 * 放在 {@link PullToRefreshLayout} 里的瀑布流列表：打开加载更多后，滚到底部时让外层布局开始加载更多。
 */
public class PullableMulitColumnListView extends MultiColumnListView {

    private boolean loadMoreEnabled;
    private boolean refreshing;
    private ProgressBar footer;

    public PullableMulitColumnListView(Context context) {
        super(context);
    }

    public PullableMulitColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 回到顶部。 */
    public void initListView() {
        scrollTo(0, 0);
    }

    /** 两列排布。 */
    public void setupColumns() {
        setColumnCount(2);
    }

    /** 底部加一个加载更多时转动的进度条。 */
    public void setupFooter() {
        footer = new ProgressBar(getContext());
        footer.setVisibility(GONE);
        setFooterView(footer);
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void setSelection(int position) {
        if (position == 0) {
            scrollTo(0, 0);
        }
    }

    /** 正在请求数据时不再触发加载更多，并收起底部进度条。 */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        setLoading(refreshing);
        if (!refreshing && footer != null) {
            footer.setVisibility(GONE);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    protected void onScrolledToBottom() {
        if (!loadMoreEnabled || refreshing || getItemCount() == 0) {
            return;
        }
        ViewParent parent = getParent();
        if (parent instanceof PullToRefreshLayout) {
            refreshing = true;
            if (footer != null) {
                footer.setVisibility(VISIBLE);
            }
            ((PullToRefreshLayout) parent).loadMore();
        }
    }
}
