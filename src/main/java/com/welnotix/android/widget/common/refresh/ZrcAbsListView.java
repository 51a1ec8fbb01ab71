package com.welnotix.android.widget.common.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滚动的列表基类：按行把头部视图、适配器项目和尾部视图竖直排开，只把可见的行加入布局，
 * 离开屏幕的项目视图按类型回收后交给适配器复用。
 */
public abstract class ZrcAbsListView extends ZrcAdapterView<ListAdapter> {

    /**
     * 列表滚动的回调。
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(ZrcAbsListView view, int scrollState);

        void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * 列表行的布局参数，宽度总是填满列表。
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** 适配器视图类型；头尾视图为 -1。 */
        int viewType = -1;
        /** 行号，头部视图从 0 开始计。 */
        int row = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int h) {
            super(MATCH_PARENT, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    ListAdapter adapter;
    private AdapterDataSetObserver dataSetObserver;
    /** 头尾视图信息（{@link ListView.FixedViewInfo}）所属的列表。 */
    private ListView fixedViewOwner;

    final List<View> headerViews = new ArrayList<View>();
    final List<View> footerViews = new ArrayList<View>();

    private final SparseArray<List<View>> scrapViews = new SparseArray<List<View>>();

    private Drawable divider;
    private int dividerHeight;
    /** 列表背后的纯色；渐隐边缘按它来画。 */
    private int cacheColorHint;

    /** 内容向上滚过的像素。 */
    int scrollOffset;
    /** 内容总高度，最近一次布局时得出。 */
    int contentHeight;
    private int firstVisiblePosition;
    private int visibleCount;
    /** 首次布局前请求的选中位置，-1 表示没有。 */
    private int pendingSelection = -1;

    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private View touchedChild;
    private boolean longPressed;
    private final Runnable longPressCheck = new Runnable() {
        @Override
        public void run() {
            if (touchedChild != null && !dragging) {
                longPressed = performItemLongClick(touchedChild);
            }
        }
    };

    public ZrcAbsListView(Context context) {
        this(context, null);
    }

    public ZrcAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZrcAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipToPadding(true);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 如 ListView：有头部或尾部视图时，返回包含它们的适配器（数量与位置都算上头尾视图）。
     */
    @Override
    public ListAdapter getAdapter() {
        if (adapter == null || headerViews.isEmpty() && footerViews.isEmpty()) {
            return adapter;
        }
        return new HeaderViewListAdapter(fixedViews(headerViews), fixedViews(footerViews), adapter);
    }

    private ArrayList<ListView.FixedViewInfo> fixedViews(List<View> views) {
        if (fixedViewOwner == null) {
            fixedViewOwner = new ListView(getContext());
        }
        ArrayList<ListView.FixedViewInfo> infos = new ArrayList<ListView.FixedViewInfo>();
        for (View v : views) {
            ListView.FixedViewInfo info = fixedViewOwner.new FixedViewInfo();
            info.view = v;
            infos.add(info);
        }
        return infos;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        for (int i = 0; i < getChildCount(); i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).viewType = -1;
        }
        scrapViews.clear();
        scrollOffset = 0;
        previousItemCount = itemCount;
        itemCount = adapter == null ? 0 : adapter.getCount();
        if (adapter != null) {
            dataSetObserver = new AdapterDataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // 行只按适配器的项目数排；getAdapter() 的数量含头尾视图。
                    itemCount = adapter.getCount();
                }
            };
            adapter.registerDataSetObserver(dataSetObserver);
        }
        dataChanged = true;
        updateEmptyStatus();
        requestLayout();
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
        invokeOnScroll();
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
        if (divider != null && dividerHeight == 0) {
            dividerHeight = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 0;
        }
        requestLayout();
        invalidate();
    }

    public void setDividerHeight(int height) {
        dividerHeight = height;
        requestLayout();
        invalidate();
    }

    /**
     * 告诉列表它画在一种纯色背景上（0 表示不是纯色），渐隐边缘就用这种颜色。
     */
    public void setCacheColorHint(int color) {
        cacheColorHint = color;
        invalidate();
    }

    @Override
    public int getSolidColor() {
        return cacheColorHint;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getLastVisiblePosition() {
        return firstVisiblePosition + visibleCount - 1;
    }

    /**
     * 滚动，使给定行（含头部视图）出现在顶部。
     */
    public void setSelection(int position) {
        if (getWidth() == 0) {
            selectedPosition = position;
            pendingSelection = position;
            return;
        }
        int top = 0;
        int rows = Math.min(position, getRowCount());
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int row = 0; row < rows; row++) {
            View v = obtainRow(row);
            if (v == null || v.getVisibility() == GONE) {
                continue;
            }
            measureRow(v, widthSpec);
            top += v.getMeasuredHeight() + dividerAfter(row);
            recycleRow(v);
        }
        scrollOffset = top;
        selectedPosition = position;
        pendingSelection = -1;
        requestLayout();
    }

    public boolean isAtTop() {
        return scrollOffset <= 0;
    }

    // ---- 行模型 ----

    /** 头部之前的固定行数（如下拉刷新头）。 */
    int getTopRowCount() {
        return 0;
    }

    /** 适配器项目之后的固定行（如加载更多的尾部）。 */
    View getBottomRow() {
        return null;
    }

    /** 适配器为空时占位的行。 */
    View getEmptyRow() {
        return null;
    }

    View getTopRow(int index) {
        return null;
    }

    final int getRowCount() {
        int count = getTopRowCount() + headerViews.size() + footerViews.size();
        count += itemCount > 0 ? itemCount : (getEmptyRow() != null ? 1 : 0);
        if (getBottomRow() != null) {
            count++;
        }
        return count;
    }

    /**
     * 取得行的视图；适配器项目优先复用回收的同类视图。
     */
    final View obtainRow(int row) {
        int top = getTopRowCount();
        if (row < top) {
            return prepare(getTopRow(row), -1, -1);
        }
        row -= top;
        if (row < headerViews.size()) {
            return prepare(headerViews.get(row), -1, row);
        }
        row -= headerViews.size();
        int items = itemCount;
        if (items == 0 && getEmptyRow() != null) {
            if (row == 0) {
                return prepare(getEmptyRow(), -1, row + headerViews.size());
            }
            row--;
        } else if (row < items) {
            int type = adapter.getItemViewType(row);
            View scrap = null;
            if (type >= 0) {
                List<View> list = scrapViews.get(type);
                if (list != null && !list.isEmpty()) {
                    scrap = list.remove(list.size() - 1);
                }
            }
            View v = adapter.getView(row, scrap, this);
            LayoutParams lp = prepareParams(v);
            lp.viewType = type;
            lp.row = row + headerViews.size();
            return v;
        } else {
            row -= items;
        }
        if (row < footerViews.size()) {
            return prepare(footerViews.get(row), -1, headerViews.size() + Math.max(items, 0) + row);
        }
        return prepare(getBottomRow(), -1, -1);
    }

    private View prepare(View v, int type, int row) {
        if (v != null) {
            LayoutParams lp = prepareParams(v);
            lp.viewType = type;
            lp.row = row;
        }
        return v;
    }

    private LayoutParams prepareParams(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        LayoutParams lp;
        if (p instanceof LayoutParams) {
            lp = (LayoutParams) p;
        } else if (p != null) {
            lp = new LayoutParams(p);
            v.setLayoutParams(lp);
        } else {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
        }
        return lp;
    }

    final void recycleRow(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        if (lp.viewType >= 0) {
            List<View> list = scrapViews.get(lp.viewType);
            if (list == null) {
                list = new ArrayList<View>();
                scrapViews.put(lp.viewType, list);
            }
            list.add(v);
        }
    }

    private void measureRow(View v, int widthSpec) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height == LayoutParams.MATCH_PARENT && getHeight() > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(widthSpec, heightSpec);
    }

    /** 分隔线只画在相邻的适配器项目之间。 */
    private int dividerAfter(int row) {
        int firstItemRow = getTopRowCount() + headerViews.size();
        if (row >= firstItemRow && row < firstItemRow + itemCount - 1) {
            return dividerHeight;
        }
        return 0;
    }

    /** 顶部额外留出的高度（下拉刷新时头部拉出的距离）。 */
    int getPullOffset() {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int widthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            height = getPaddingTop() + getPaddingBottom();
            int rows = getRowCount();
            for (int row = 0; row < rows; row++) {
                View v = obtainRow(row);
                if (v == null || v.getVisibility() == GONE) {
                    continue;
                }
                measureRow(v, widthSpec);
                height += v.getMeasuredHeight() + dividerAfter(row);
                recycleRow(v);
            }
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        layoutChildren();
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!blockLayoutRequests && !inLayout) {
            super.requestLayout();
        }
    }

    /**
     * 按当前滚动位置重新排布可见的行。
     */
    protected void layoutChildren() {
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0) {
            return;
        }
        if (pendingSelection >= 0) {
            setSelection(pendingSelection);
        }
        blockLayoutRequests = true;
        try {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycleRow(getChildAt(i));
            }
            removeAllViewsInLayout();
            if (adapter != null) {
                itemCount = adapter.getCount();
            }

            final int childLeft = getPaddingLeft();
            final int childRight = width - getPaddingRight();
            final int widthSpec = MeasureSpec.makeMeasureSpec(childRight - childLeft, MeasureSpec.EXACTLY);
            final int rows = getRowCount();
            int y = getPaddingTop() - scrollOffset + getPullOffset();
            int first = -1;
            int visible = 0;
            for (int row = 0; row < rows; row++) {
                View v = obtainRow(row);
                if (v == null || v.getVisibility() == GONE) {
                    continue;
                }
                measureRow(v, widthSpec);
                int h = v.getMeasuredHeight();
                if (y + h > 0 && y < height) {
                    if (v.getParent() instanceof ViewGroup && v.getParent() != this) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    addViewInLayout(v, -1, v.getLayoutParams(), true);
                    v.layout(childLeft, y, childRight, y + h);
                    LayoutParams lp = (LayoutParams) v.getLayoutParams();
                    if (first < 0 && lp.row >= 0) {
                        first = lp.row;
                    }
                    if (lp.row >= 0) {
                        visible++;
                    }
                } else {
                    recycleRow(v);
                }
                y += h + dividerAfter(row);
            }
            contentHeight = y + scrollOffset - getPullOffset() - getPaddingTop();
            firstVisiblePosition = Math.max(first, 0);
            visibleCount = visible;
            dataChanged = false;
        } finally {
            blockLayoutRequests = false;
        }

        int max = getMaxScrollOffset();
        if (scrollOffset > max) {
            scrollOffset = max;
            layoutChildren();
            return;
        }
        invokeOnScroll();
        onLayoutDone();
    }

    /** 每次排布之后调用，子类据此判断是否到底。 */
    void onLayoutDone() {
    }

    final int getMaxScrollOffset() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    final boolean isAtBottom() {
        return scrollOffset >= getMaxScrollOffset();
    }

    void invokeOnScroll() {
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, firstVisiblePosition, visibleCount, headerViews.size() + itemCount + footerViews.size());
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    /**
     * 滚动内容；返回实际滚动的距离。
     */
    int scrollContentBy(int dy) {
        int old = scrollOffset;
        scrollOffset = Math.max(0, Math.min(getMaxScrollOffset(), scrollOffset + dy));
        if (old != scrollOffset) {
            layoutChildren();
            invalidate();
        }
        return scrollOffset - old;
    }

    /** 滚到给定的内容偏移处。 */
    public void scrollToOffset(int offset) {
        scrollOffset = Math.max(0, offset);
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider != null && dividerHeight > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.viewType >= 0 && lp.row - headerViews.size() < itemCount - 1) {
                    divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + dividerHeight);
                    divider.draw(canvas);
                }
            }
        }
    }

    // ---- 触摸与滚动 ----

    /** 手指下拉到顶部之外的距离交给子类（下拉刷新）；返回 true 表示已处理。 */
    boolean onPullBeyondTop(float dy) {
        return false;
    }

    /** 手指抬起，子类可结束下拉。 */
    void onTouchRelease() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                    lastY = ev.getY();
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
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
                downX = ev.getX();
                downY = lastY = ev.getY();
                longPressed = false;
                touchedChild = findChildAt((int) ev.getX(), (int) ev.getY());
                if (touchedChild != null) {
                    postDelayed(longPressCheck, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    removeCallbacks(longPressCheck);
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging) {
                    float dy = lastY - y;
                    lastY = y;
                    if (!onPullBeyondTop(-dy)) {
                        scrollContentBy((int) dy);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressCheck);
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    onTouchRelease();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, getMaxScrollOffset());
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else if (touchedChild != null && !longPressed) {
                    performItemClick(touchedChild);
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressCheck);
                onTouchRelease();
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        dragging = false;
        touchedChild = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = Math.max(0, Math.min(getMaxScrollOffset(), scroller.getCurrY()));
            layoutChildren();
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private View findChildAt(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private boolean performItemClick(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.row < 0) {
            return false;
        }
        int itemIndex = lp.row - headerViews.size();
        long id = adapter != null && itemIndex >= 0 && itemIndex < itemCount ? adapter.getItemId(itemIndex) : -1;
        return performItemClick(child, lp.row, id);
    }

    private boolean performItemLongClick(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.row < 0 || onItemLongClickListener == null) {
            return false;
        }
        int itemIndex = lp.row - headerViews.size();
        long id = adapter != null && itemIndex >= 0 && itemIndex < itemCount ? adapter.getItemId(itemIndex) : -1;
        return onItemLongClickListener.onItemLongClick((ZrcListView) this, child, lp.row, id);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
