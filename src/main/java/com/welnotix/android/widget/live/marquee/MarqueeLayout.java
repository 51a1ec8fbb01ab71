package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.LinkedList;

/**
 * Queued marquee: messages are shown one at a time. Each child is built by the
 * OnChildViewBuildListener (the last child view is handed back for reuse), enters from the right
 * edge and scrolls left until it has fully left the container; then the next queued message
 * follows. When the queue runs empty the OnScrollCompletedListener is told.
 */
public class MarqueeLayout extends ViewGroup {
    private final LinkedList<Object> messages = new LinkedList<Object>();
    private OnChildViewBuildListener childViewBuildListener;
    private OnScrollCompletedListener scrollCompletedListener;
    private Scroller scroller;
    private View convertView;
    // Speed in pixels per second (50 dp/s).
    private int baseSpeed;
    /**
     * True from the moment a message starts scrolling until the queue has run empty.
     */
    public boolean isRunning;

    public MarqueeLayout(Context context) {
        this(context, null);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Drops every queued message and puts the layout back to its idle state.
     */
    public void init() {
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
            baseSpeed = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        }
        clear();
    }

    /**
     * Starts showing the queued messages if none is scrolling yet.
     */
    public void startScroll() {
        if (!isRunning && !messages.isEmpty()) {
            showNext();
        }
    }

    public void setOnChildViewBuildListener(OnChildViewBuildListener listener) {
        childViewBuildListener = listener;
    }

    public void setOnScrollCompletedListener(OnScrollCompletedListener listener) {
        scrollCompletedListener = listener;
    }

    /**
     * Queues a message; it is shown at once when nothing is scrolling.
     */
    public void addMessage(Object message) {
        if (message == null) {
            return;
        }
        messages.add(message);
        startScroll();
    }

    public void clear() {
        messages.clear();
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        scrollTo(0, 0);
        isRunning = false;
        invalidate();
    }

    public int getContainerWidth() {
        int width = getMeasuredWidth();
        if (width == 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params.width > 0) {
                width = params.width;
            } else {
                width = DisplayUtils.getScreenWidth();
            }
        }
        return width;
    }

    private int getContainerHeight() {
        int height = getMeasuredHeight();
        if (height == 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params.height > 0) {
                height = params.height;
            } else {
                height = DisplayUtils.dpToPx(30);
            }
        }
        return height;
    }

    private void showNext() {
        if (childViewBuildListener == null) {
            throw new IllegalArgumentException("need a listener of OnChildViewBuildListener");
        }
        Object message = messages.poll();
        removeAllViewsInLayout();
        View child = childViewBuildListener.onChildViewBuild(message, convertView);
        if (child == null) {
            onMessageFinished();
            return;
        }
        convertView = child;
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, 0, params);

        final int containerWidth = getContainerWidth();
        final int containerHeight = getContainerHeight();
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.UNSPECIFIED);
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int top = Math.max(0, (containerHeight - childHeight) / 2);
        // The child starts just outside the right edge.
        child.layout(containerWidth, top, containerWidth + childWidth, top + childHeight);

        scrollTo(0, 0);
        isRunning = true;
        // It travels the container width plus its own width, so it leaves fully on the left.
        int distance = containerWidth + childWidth;
        int duration = Math.max(1, distance * 1000 / Math.max(1, baseSpeed));
        scroller.startScroll(0, 0, distance, 0, duration);
        invalidate();
    }

    private void onMessageFinished() {
        if (!messages.isEmpty()) {
            showNext();
            return;
        }
        removeAllViewsInLayout();
        scrollTo(0, 0);
        isRunning = false;
        if (scrollCompletedListener != null) {
            scrollCompletedListener.onScrollCompleted();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (isRunning && getChildCount() > 0) {
            onMessageFinished();
        }
        super.computeScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by hand in showNext.
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    public interface OnChildViewBuildListener {
        /**
         * Builds the view for a message; convertView is the view of the previous message, or
         * null, and may be reused.
         */
        View onChildViewBuild(Object message, View convertView);
    }

    public interface OnScrollCompletedListener {
        void onScrollCompleted();
    }
}
