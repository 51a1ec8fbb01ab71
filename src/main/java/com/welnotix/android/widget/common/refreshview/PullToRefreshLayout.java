package com.welnotix.android.widget.common.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.welnotix.android.widget.common.dragpulllist.DragHeaderView;
import com.welnotix.android.widget.common.dragpulllist.DragRefreshPullLoadView;

/**
 * 包住一个可滚动视图的下拉刷新布局：内容在顶部时向下拉过刷新头的高度再松手，开始刷新并通知
 * {@link OnRefreshListener#onRefresh}；内容滚到底部时通知 {@link OnRefreshListener#onLoadMore}。
 */
public class PullToRefreshLayout extends RelativeLayout implements DragHeaderView.OnStartRefreshListener {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener onRefreshListener;
    private DragHeaderView headerView;
    private boolean pullEnabled = true;
    private boolean refreshing;
    private final int touchSlop;
    private float downY;
    private float pullDistance;
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** 在顶部加上刷新头（平时收起）。 */
    public void setupRefresh() {
        if (headerView == null) {
            headerView = new DragHeaderView(getContext(), this);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            headerView.setVisibility(GONE);
            addView(headerView, params);
        }
    }

    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }

    /**
     * 刷新或加载结束。
     *
     * @param state {@link #SUCCEED} 或 {@link #FAIL}
     */
    public void setRefreshState(int state) {
        refreshing = false;
        if (headerView != null) {
            headerView.setState(DragRefreshPullLoadView.State.NORMAL);
            headerView.setVisibility(GONE);
        }
        View content = getContent();
        if (content instanceof PullableMulitColumnListView) {
            ((PullableMulitColumnListView) content).setRefreshing(false);
        }
    }

    void loadMore() {
        if (onRefreshListener != null) {
            onRefreshListener.onLoadMore(this);
        }
    }

    @Override
    public void onRefreshStarted() {
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullEnabled || refreshing || headerView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                if (ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pullDistance = Math.max(0, (ev.getY() - downY) / 2);
                headerView.setVisibility(VISIBLE);
                headerView.setState(pullDistance >= headerView.getHeight() && headerView.getHeight() > 0
                        ? DragRefreshPullLoadView.State.RELEASE_TO_REFRESH : DragRefreshPullLoadView.State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (headerView.getState() == DragRefreshPullLoadView.State.RELEASE_TO_REFRESH) {
                    headerView.setState(DragRefreshPullLoadView.State.REFRESHING);
                } else {
                    headerView.setState(DragRefreshPullLoadView.State.NORMAL);
                    headerView.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }
}
