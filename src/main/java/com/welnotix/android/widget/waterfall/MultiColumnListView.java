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
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流列表：适配器项目依次放进当前最短的一列，可上下滚动。没有项目且不在加载时显示空提示。
 * 是一个 AdapterView（DragRefreshPullLoadView 只接受 AdapterView / ScrollView / WebView 作内容）：
 * 所有项目都是子视图，滚动时平移子视图，所以第一个可见位置总是 0，子视图的 top / bottom 是相对本视图的位置。
 */
public class MultiColumnListView extends AdapterView<ListAdapter> {

    private static final int DEFAULT_COLUMNS = 2;

    private ListAdapter adapter;
    private int columnCount = DEFAULT_COLUMNS;
    private final List<View> headerViews = new ArrayList<View>();
    /** 当前各项目子视图的视图类型，按位置排列。 */
    private final List<Integer> itemTypes = new ArrayList<Integer>();
    private View footerView;
    private TextView emptyView;
    private String emptyText;
    private Drawable emptyDrawable;
    private boolean loading;
    private int contentHeight;
    /** 内容已向上滚过的像素。 */
    private int scrollOffset;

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
        itemTypes.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** 滚到第 position 个子视图（头视图、项目、底部视图依次排列）。 */
    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), child.getTop() + scrollOffset - getPaddingTop())));
        }
    }

    /** 头视图、适配器项目和底部视图的总数，与子视图的位置一一对应。 */
    @Override
    public int getCount() {
        return headerViews.size() + getItemCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getLastVisiblePosition() {
        boolean emptyShown = emptyView != null && emptyView.getParent() == this;
        return getFirstVisiblePosition() + getChildCount() - 1 - (emptyShown ? 1 : 0);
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
        removeAllViewsInLayout();
        for (View header : headerViews) {
            addChild(header);
        }
        int count = getItemCount();
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            View convert = i < old.size() && i < itemTypes.size() && type >= 0 && itemTypes.get(i) == type ? old.get(i) : null;
            types.add(type);
            addChild(adapter.getView(i, convert, this));
        }
        itemTypes.clear();
        itemTypes.addAll(types);
        if (count == 0 && !loading && emptyView != null) {
            addChild(emptyView);
        }
        if (footerView != null) {
            addChild(footerView);
        }
        updateEmptyStatus(adapter == null || adapter.isEmpty());
        requestLayout();
        invalidate();
    }

    /** AdapterView 不许 addView，子视图在这里直接加入。 */
    private void addChild(View child) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addViewInLayout(child, -1, params, true);
    }

    /** 同 AdapterView：设了 setEmptyView 时，没有数据就显示它并隐藏列表，有数据时反过来。 */
    private void updateEmptyStatus(boolean empty) {
        View adapterEmptyView = getEmptyView();
        if (adapterEmptyView == null) {
            return;
        }
        adapterEmptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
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
        int y = getPaddingTop() - scrollOffset;
        int[] columnBottoms = new int[columnCount];
        for (int c = 0; c < columnCount; c++) {
            columnBottoms[c] = y;
        }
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
        contentHeight = Math.max(y, max(columnBottoms)) + scrollOffset + getPaddingBottom();
        if (scrollOffset > getMaxScrollY()) {
            scrollTo(0, getMaxScrollY());
        }
    }

    private static int max(int[] values) {
        int max = Integer.MIN_VALUE;
        for (int v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    int getMaxScrollY() {
        return Math.max(0, contentHeight - getHeight());
    }

    boolean isScrolledToBottom() {
        return scrollOffset >= getMaxScrollY();
    }

    /** 内容滚到 y（限在 0 到可滚范围之间）：平移所有子视图。 */
    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(getMaxScrollY(), y));
        int old = scrollOffset;
        if (y == old) {
            return;
        }
        scrollOffset = y;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(old - y);
        }
        invalidate();
        if (y > old && isScrolledToBottom()) {
            onScrolledToBottom();
        }
    }

    /** 滚到底部时调用。 */
    protected void onScrolledToBottom() {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? scrollOffset > 0 : scrollOffset < getMaxScrollY();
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
                scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), scrollOffset + dy)));
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                scroller.fling(0, scrollOffset, 0, (int) -velocityTracker.getYVelocity(), 0, 0, 0, getMaxScrollY());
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
}
