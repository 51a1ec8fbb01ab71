package com.welnotix.android.widget.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流列表：适配器项目依次放进当前最短的一列，可上下滚动。没有项目且不在加载时显示空提示。
 */
public class MultiColumnListView extends ViewGroup {

    private static final int DEFAULT_COLUMNS = 2;

    private ListAdapter adapter;
    private int columnCount = DEFAULT_COLUMNS;
    private final List<View> headerViews = new ArrayList<View>();
    private View footerView;
    private TextView emptyView;
    private String emptyText;
    private Drawable emptyDrawable;
    private boolean loading;
    private int contentHeight;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public MultiColumnListView(Context context) {
        this(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void addHeaderView(View v) {
        headerViews.add(v);
        rebuild();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        rebuild();
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setEmptyDrawable(Drawable emptyDrawable) {
        this.emptyDrawable = emptyDrawable;
    }

    /** 按 setEmptyText / setEmptyDrawable 建立空提示。 */
    public void initEmptyView() {
        emptyView = new TextView(getContext());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(emptyText);
        if (emptyDrawable != null) {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
        }
        rebuild();
    }

    /** 加载中不显示空提示。 */
    public void setLoading(boolean loading) {
        this.loading = loading;
        rebuild();
    }

    public boolean isLoading() {
        return loading;
    }

    protected int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** 按适配器当前的数据重新建立子视图，能复用的旧视图交给适配器复用。 */
    void rebuild() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!headerViews.contains(child) && child != footerView && child != emptyView) {
                old.add(child);
            }
        }
        removeAllViews();
        for (View header : headerViews) {
            addView(header);
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            View convert = i < old.size() ? old.get(i) : null;
            addView(adapter.getView(i, convert, this));
        }
        if (count == 0 && !loading && emptyView != null) {
            addView(emptyView);
        }
        if (footerView != null) {
            addView(footerView);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int columnWidth = innerWidth / columnCount;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean fullWidth = headerViews.contains(child) || child == footerView || child == emptyView;
            int childHeightSpec = child == emptyView ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : unspecified;
            child.measure(MeasureSpec.makeMeasureSpec(fullWidth ? innerWidth : columnWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int columnWidth = innerWidth / columnCount;
        int y = getPaddingTop();
        int[] columnBottoms = new int[columnCount];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            boolean fullWidth = headerViews.contains(child) || child == footerView || child == emptyView;
            if (fullWidth) {
                int top = Math.max(y, max(columnBottoms));
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                y = top + child.getMeasuredHeight();
                for (int c = 0; c < columnCount; c++) {
                    columnBottoms[c] = y;
                }
            } else {
                int column = 0;
                for (int c = 1; c < columnCount; c++) {
                    if (columnBottoms[c] < columnBottoms[column]) {
                        column = c;
                    }
                }
                int top = Math.max(columnBottoms[column], y);
                int x = left + column * columnWidth;
                child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                columnBottoms[column] = top + child.getMeasuredHeight();
            }
        }
        contentHeight = Math.max(y, max(columnBottoms)) + getPaddingBottom();
        if (getScrollY() > getMaxScrollY()) {
            scrollTo(0, getMaxScrollY());
        }
    }

    private static int max(int[] values) {
        int max = 0;
        for (int v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    int getMaxScrollY() {
        return Math.max(0, contentHeight - getHeight());
    }

    boolean isScrolledToBottom() {
        return getScrollY() >= getMaxScrollY();
    }

    /** 滚到底部时调用。 */
    protected void onScrolledToBottom() {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < getMaxScrollY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastY - ev.getY());
                lastY = ev.getY();
                scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), getScrollY() + dy)));
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                scroller.fling(0, getScrollY(), 0, (int) -velocityTracker.getYVelocity(), 0, 0, 0, getMaxScrollY());
                postInvalidateOnAnimation();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t > oldt && isScrolledToBottom()) {
            onScrolledToBottom();
        }
    }
}
