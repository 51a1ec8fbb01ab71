/*
 * Stacks the children top to bottom and shows one page at a time, where page i sits at vertical
 * scroll offset i times this view's height. onInterceptTouchEvent takes over a vertical gesture
 * that starts inside a screen band. onTouchEvent then drags the content with scrollBy and, on
 * release, picks a target page from the velocity or the offset and passes it to scrollToPage.
 * scrollToPage starts a Scroller animation and records pendingIndex. computeScroll steps that
 * animation and, once it ends, commits pendingIndex to currentIndex and notifies the listener.
 * scrollState, pendingIndex and wrapDirection tie these methods to dispatchDraw, which draws extra
 * children, or cached bitmaps of the far end child, while a drag or a wrap past either end is in
 * progress.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;

public class VerticalScrollableViewGroup extends FrameLayout {
    /**
     * Computed once at class load from the screen height and compared in onTouchEvent with a
     * velocity in pixels per 250 ms; for example, a 1920 px screen gives 640.
     */
    private static final int snapThreshold = (DisplayUtils.getScreenHeight() / 3);

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * Both margins are static, so every instance shares them, and isInTouchZone reads them on each
     * call.
     */
    public static int topMarginDp = 70;
    public static int bottomMarginDp = 230;

    private Scroller scroller;
    private boolean touchInBounds;

    private int touchSlop;
    private float lastY;
    private float downX;
    private int scrollState;

    private int currentIndex;
    /**
     * -1 means no animation target is waiting; any other value is the page that computeScroll
     * commits when the Scroller finishes.
     */
    private int pendingIndex = -1;
    private int startIndex;

    public VerticalScrollableViewGroup(Context context) {
        super(context);
        initialize();
    }

    public VerticalScrollableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VerticalScrollableViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childTop = 0;
        int numChildren = getChildCount();

        for (int i = 0; i < numChildren; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                int height = view.getMeasuredHeight();
                view.layout(0, childTop, view.getMeasuredWidth(), childTop + height);
                childTop += height;
            }
        }
    }

    private void initialize() {
        // The decelerating interpolator makes page animations slow down as they reach the target.
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        currentIndex = startIndex;

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // The platform touch slop is doubled, so 24 px becomes 48 px before a move counts as a
        // drag.
        touchSlop = configuration.getScaledTouchSlop() << 1;
    }

    public final void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    private OnTouchListener touchListener;

    private boolean touchListenerEnabled = false;

    public final void enableTouchListener() {
        touchListenerEnabled = true;
    }

    public final void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public final void scrollToCurrentIndex() {
        // Selects index 1 when there are at least two children and 0 otherwise, then jumps there
        // without animation and notifies the listener directly.
        currentIndex = Math.max(0, Math.min(1, getChildCount() - 1));
        scrollTo(0, currentIndex * getHeight());
        if (currentViewChangedListener != null) {
            currentViewChangedListener.onCurrentViewChanged(this, currentIndex);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the scroll position; if the position did not
        // change, invalidate still requests another frame so the animation keeps being polled.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            int oldX = getScrollX();
            int oldY = getScrollY();
            if (x != oldX || y != oldY) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            } else {
                invalidate();
            }
        } else if (pendingIndex != -1) {
            currentIndex = Math.max(0, Math.min(pendingIndex, getChildCount() - 1));
            pendingIndex = -1;
            wrapDirection = 0;

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setAlwaysDrawnWithCacheEnabled(false);
                }
            }

            int x = getScrollX();
            int y = getScrollY();
            int height = currentIndex * getHeight();
            if (y != height) {
                scrollTo(x, height);
            }

            if (currentViewChangedListener != null) {
                currentViewChangedListener.onCurrentViewChanged(this, currentIndex);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() == 0) {
            return;
        }
        // A drag or a pending animation needs neighbouring pages drawn; an idle view draws only
        // the current child.
        final boolean drawAllChildren = (scrollState == SCROLL_STATE_DRAGGING) || (pendingIndex != -1);
        if (drawAllChildren) {
            long drawingTime = getDrawingTime();
            // For an adjacent target or a wrap, only the current and pending children are drawn.
            // In a wrap, the pending child's cached bitmap goes either above the first child (y =
            // -height) or below the last (y = height times count), which is where the scroll is
            // heading.
            if (pendingIndex >= 0 && pendingIndex < getChildCount() &&
                    (Math.abs(currentIndex - pendingIndex) == 1 || wrapDirection != 0)) {
                View currentView = getChildAt(currentIndex);
                View pendingView = getChildAt(pendingIndex);
                if (currentView != null) {
                    drawChild(canvas, currentView, drawingTime);
                    if (wrapDirection == 0) {
                        drawChild(canvas, pendingView, drawingTime);
                    } else {
                        Paint paint = new Paint();
                        if (wrapDirection < 0) {
                            if (pendingView.getDrawingCache() != null) {
                                canvas.drawBitmap(pendingView.getDrawingCache(),
                                        0, -pendingView.getHeight(), paint);
                            }
                        } else {
                            if (pendingView.getDrawingCache() != null) {
                                canvas.drawBitmap(pendingView.getDrawingCache(),
                                        0, getHeight() * getChildCount(), paint);
                            }
                        }
                    }
                }
            } else {
                // Otherwise every child is drawn. During a drag past an end, the last child's
                // cache is also drawn above the top, or the first child's cache below the bottom.
                for (int i = 0; i < getChildCount(); i++) {
                    drawChild(canvas, getChildAt(i), drawingTime);
                }
                if (wrapDirection != 0) {
                    Paint paint = new Paint();
                    if (wrapDirection < 0) {
                        View bufferView = getChildAt(getChildCount() - 1);
                        if (bufferView.getDrawingCache() != null) {
                            canvas.drawBitmap(bufferView.getDrawingCache(),
                                    0, -bufferView.getHeight(), paint);
                        }
                    } else {
                        View bufferView = getChildAt(0);
                        if (bufferView.getDrawingCache() != null) {
                            canvas.drawBitmap(bufferView.getDrawingCache(),
                                    0, getHeight() * getChildCount(), paint);
                        }
                    }
                }
            }
        } else {
            if (getChildAt(currentIndex) != null) {
                // An exception while drawing the current child is printed and swallowed, so the
                // frame completes without that child.
                try {
                    drawChild(canvas, getChildAt(currentIndex), getDrawingTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // If the child is already the current page and nothing is animating, this declines.
        // Otherwise it scrolls to the child's page; an index of -1 from indexOfChild wraps to the
        // last page in scrollToPage.
        int index = indexOfChild(child);
        if (index == currentIndex && scroller.isFinished()) {
            return false;
        }
        scrollToPage(index);
        return true;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning false stops requestFocus from handing focus to any descendant.
        return false;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Left and right focus moves turn into previous and next page; at either end the default
        // ViewGroup handling decides.
        boolean handled = true;
        if (direction == View.FOCUS_LEFT) {
            if (currentIndex > 0) {
                scrollToPage(currentIndex - 1);
                return true;
            } else {
                handled = super.dispatchUnhandledMove(focused, direction);
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (currentIndex < getChildCount() - 1) {
                scrollToPage(currentIndex + 1);
                return true;
            } else {
                handled = super.dispatchUnhandledMove(focused, direction);
            }
        } else {
            handled = super.dispatchUnhandledMove(focused, direction);
        }
        return handled;
    }

    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int yVelocity;
    private VelocityTracker velocityTracker;

    private boolean pendingLongPress;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While LiveCommonData.isLiveShowMode() returns true, nothing is intercepted and children
        // receive every touch.
        if (LiveCommonData.isLiveShowMode()) {
            return false;
        }

        // The listener sees every event that passes through interception, including ones that are
        // not intercepted.
        if (touchListenerEnabled && touchListener != null) {
            touchListener.onTouch(event);
        }

        boolean intercepted = false;

        int action = event.getAction();

        // Once a drag or an animation catch is under way, moves are taken from the children
        // without further checks.
        if (action == MotionEvent.ACTION_MOVE && scrollState != SCROLL_STATE_IDLE) {
            intercepted = true;
        } else {
            float x = event.getX();
            float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_MOVE:

                    if (touchInBounds) {
                        // The horizontal distance is measured from the down point, and the
                        // vertical one from lastY.
                        int xDiff = (int) Math.abs(x - downX);
                        int yDiff = (int) Math.abs(y - lastY);

                        boolean xHasMoved = xDiff > touchSlop;
                        boolean yHasMoved = yDiff > touchSlop;

                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }

                        velocityTracker.addMovement(event);
                        if (velocityTracker != null) {
                            // The velocity is in pixels per second, capped at the platform maximum
                            // fling velocity.
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            yVelocity = (int) (velocityTracker.getYVelocity(event.getPointerId(event.getActionIndex())) * 1.0f);
                        }

                        if (xHasMoved || yHasMoved) {
                            // A drag starts only when vertical speed beats the minimum fling
                            // velocity and vertical distance beats horizontal. With stickyDrag
                            // set, passing the slop is enough; otherwise the move must also exceed
                            // an eighth of the height, for example 200 px on an 1600 px view.
                            if (Math.abs(yVelocity) > minFlingVelocity && yDiff > xDiff) {
                                if (yHasMoved) {
                                    if (stickyDrag) {
                                        scrollState = SCROLL_STATE_DRAGGING;
                                        enableChildDrawingCache();
                                    } else if (yDiff > getHeight() >> 3) {
                                        scrollState = SCROLL_STATE_DRAGGING;
                                    } else {
                                        scrollState = SCROLL_STATE_IDLE;
                                    }
                                }
                                // Once a vertical drag is recognised, the current child's long
                                // press is cancelled so that the drag does not also trigger it.
                                if (pendingLongPress) {
                                    pendingLongPress = false;
                                    getChildAt(currentIndex).cancelLongPress();
                                }
                            }
                        }

                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    lastY = y;
                    // A touch that lands while the Scroller is still running is treated as
                    // dragging at once, so it catches the moving page.
                    scrollState = scroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_DRAGGING;
                    // Only a touch inside the screen band marks the gesture as in bounds; the move
                    // branch above ignores the gesture otherwise.
                    if (isInTouchZone(y)) {
                        pendingLongPress = true;
                        touchInBounds = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scrollState = SCROLL_STATE_IDLE;
                    pendingLongPress = false;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    touchInBounds = false;
                    break;
            }

            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Stops ancestors from taking the gesture while this view may still claim it.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Returning true routes the rest of the gesture to onTouchEvent.
            intercepted = (scrollState != SCROLL_STATE_IDLE);
        }

        return intercepted;
    }

    private void enableChildDrawingCache() {
        // The drawing caches supply the bitmaps that dispatchDraw paints during a wrap;
        // computeScroll turns the ViewGroup cache-drawn flag back off when the animation ends.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setDrawingCacheEnabled(true);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setAlwaysDrawnWithCacheEnabled(true);
            }
        }
    }

    // -1 / 1 while scrolling past the first / last child and wrapping around, 0 otherwise
    private int wrapDirection = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (LiveCommonData.isLiveShowMode()) {
            return false;
        }

        boolean result;
        // With fewer than two children there is nothing to page, so the FrameLayout default
        // applies.
        if (getChildCount() <= 1) {
            result = super.onTouchEvent(event);
        } else {
            int action = event.getAction();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            float y = event.getY();
            event.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on a down outside the band means the rest of this gesture is
                    // not delivered here.
                    if (!isInTouchZone(y)) {
                        touchInBounds = false;
                        return false;
                    } else {
                        touchInBounds = true;
                    }
                    // Aborting stops the page at its current position so the drag starts from it.
                    // computeScroll then finds the Scroller finished and commits pendingIndex.
                    scroller.abortAnimation();
                    lastY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchInBounds && scrollEnabled) {
                        // deltaY is lastY minus y, so a finger moving down gives a negative value
                        // and scrolls toward the previous page.
                        if (stickyDrag && scrollState == SCROLL_STATE_DRAGGING) {
                            int deltaY = (int) (lastY - y);
                            lastY = y;

                            int bottom;
                            if (deltaY < 0) {
                                // Scrolling up is allowed without previousEnabled only while at
                                // least one page height from the top. At or above offset 0,
                                // wrapDirection -1 makes dispatchDraw paint the last child above
                                // the first.
                                if ((getScrollY() + deltaY >= getHeight()) || this.previousEnabled) {
                                    if (getScrollY() <= 0) {
                                        wrapDirection = -1;
                                    }
                                    scrollBy(0, deltaY);
                                }
                            } else if (deltaY > 0) {
                                if ((getScrollY() + deltaY <= getHeight()) || nextEnabled) {
                                    // bottom is how far the last child's bottom lies below the
                                    // visible window. For three 800 px pages at scrollY 1600,
                                    // bottom is 0, so wrapDirection becomes 1 and bottom becomes
                                    // 1600, which allows a drag of up to two heights past the end.
                                    bottom = getChildAt(getChildCount() - 1).getBottom() - getScrollY() - getHeight();
                                    if (bottom <= 0) {
                                        wrapDirection = 1;
                                        bottom += getHeight() << 1;
                                    }
                                    if (bottom > 0) {
                                        scrollBy(0, Math.min(bottom, deltaY));
                                    }
                                }
                            }

                        }
                    }
                    // Every move marks the gesture as dragging, even one that scrolled nothing, so
                    // the release branch always evaluates a target page.
                    scrollState = SCROLL_STATE_DRAGGING;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (scrollEnabled && scrollState == SCROLL_STATE_DRAGGING) {
                        int newPage = -1;
                        VelocityTracker tracker = velocityTracker;
                        // The velocity is in pixels per 250 ms, and a positive value means the
                        // finger moved down. With a threshold of 640, a velocity of 700 goes to
                        // the previous page, but only if previousEnabled is set.
                        tracker.computeCurrentVelocity(250);
                        int velocityY = (int) tracker.getYVelocity();

                        if (velocityY > snapThreshold) {
                            if (previousEnabled) {
                                newPage = currentIndex - 1;
                                scrollToPage(newPage);
                            }
                        } else if (velocityY < -snapThreshold) {
                            if (nextEnabled) {
                                newPage = currentIndex + 1;
                                scrollToPage(newPage);
                            }
                        } else {
                            // For a slow release, scrollPos is the offset of the screen's midline.
                            // A midline above the first page targets -1 and one past all pages
                            // targets childCount, both of which wrap in scrollToPage. Otherwise
                            // the page changes when it is more than a quarter height from its top:
                            // at height 800, current page 1 (top 800) and scrollY 580, the gap of
                            // 220 exceeds 200, so the target is page 0.
                            int childHeight = getHeight();
                            int scrollPos = ((getScrollY() + (childHeight >> 1)));
                            int childCount = getChildCount();
                            boolean indexSet = false;
                            if (scrollPos < 0) {
                                newPage = -1;
                                indexSet = true;
                            } else if (scrollPos > (childHeight * childCount)) {
                                newPage = childCount;
                                indexSet = true;
                            }
                            if (!indexSet) {
                                newPage = currentIndex;
                                int desiredTop = currentIndex * childHeight;
                                int threshold = childHeight / 4;
                                if (getScrollY() < desiredTop) {
                                    if (desiredTop - getScrollY() > threshold) {
                                        newPage = currentIndex - 1;
                                    }
                                } else if (getScrollY() > desiredTop) {
                                    if (getScrollY() - desiredTop > threshold) {
                                        newPage = currentIndex + 1;
                                    }
                                }
                            }
                            scrollToPage(newPage);
                        }

                        // If no animation was started, for example a fling toward a disabled
                        // direction, the view snaps back to the current page.
                        if (velocityTracker != null) {
                            if (scroller.isFinished()) {
                                scrollTo(0, currentIndex * getHeight());
                            }
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }

                    // The gesture state is reset on every up or cancel, whether or not a page
                    // change happened.
                    scrollState = SCROLL_STATE_IDLE;
                    touchInBounds = false;
                    break;
            }

            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            result = true;
        }

        return result;
    }

    // Touches are only handled between the top and bottom margins of the screen
    private static boolean isInTouchZone(float y) {
        // The event's view-relative y must fall strictly between the top margin and the screen
        // height minus the bottom margin.
        return y > DisplayUtils.dpToPx(topMarginDp)
                && y < DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(bottomMarginDp);
    }

    /**
     * dy uses the unclamped target, so a target of -1 or childCount animates into the wrap area
     * before the index is wrapped. With three 800 px pages, scrollY 1700 and target 3, dy is 2400
     * - 1700 = 700, pendingIndex becomes 0 and wrapDirection becomes 1, and computeScroll later
     * jumps to offset 0.
     */
    private void scrollToPage(int children) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        boolean indexChanged = children != currentIndex;

        int max_index = getChildCount() - 1;
        int dy = (getHeight() * children) - getScrollY();

        if (indexChanged || dy != 0) {
            enableChildDrawingCache();

            if (children < 0) {
                wrapDirection = -1;
                children = max_index;
            } else if (children > max_index) {
                wrapDirection = 1;
                children = 0;
            } else {
                wrapDirection = 0;
            }

            pendingIndex = children;
            View focusedChild = getFocusedChild();

            // Focus is cleared only when it sits on the page being left.
            if (focusedChild != null && indexChanged && focusedChild == getChildAt(currentIndex)) {
                focusedChild.clearFocus();
            }

            // The duration is scrollDuration in ms, 100 by default; at 0 it equals the distance in
            // pixels, so a 700 px move lasts 700 ms.
            scroller.startScroll(0, getScrollY(), 0, dy, scrollDuration == 0 ? Math.abs(dy) : scrollDuration);
            invalidate();
        }
    }

    private boolean stickyDrag = true;
    private boolean scrollEnabled = true;
    private int scrollDuration = 100;
    private OnCurrentViewChangedListener currentViewChangedListener;

    public final void setOnCurrentViewChangedListener(
            OnCurrentViewChangedListener listener) {
        currentViewChangedListener = listener;
    }

    private boolean edgeViewsVisible = true;

    /**
     * Applies only with more than two children. Children 0 and 2 switch between VISIBLE and GONE,
     * and because onLayout skips GONE children, the remaining pages move up. Disabling also resets
     * the scroll to the top.
     */
    public final void setEdgeViewsVisible(boolean enabled) {
        edgeViewsVisible = enabled;
        int childs = getChildCount();
        if (childs > 2) {
            for (int i = 0; i < childs; i++) {
                View view = getChildAt(i);
                if (i == 0 || i == 2) {
                    if (edgeViewsVisible) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (!enabled) {
            scrollTo(0, 0);
        }
    }

    /**
     * These flags decide whether a fling may change the page, and whether a drag may go more than
     * one page height toward that end.
     */
    private boolean nextEnabled = true;
    private boolean previousEnabled = true;

    public final void setNextEnabled(boolean value) {
        nextEnabled = value;
    }

    public final void setPreviousEnabled(boolean value) {
        previousEnabled = value;
    }

    public interface OnCurrentViewChangedListener {
        /**
         * index is the committed currentIndex after a jump or a finished animation.
         */
        void onCurrentViewChanged(View view, int index);
    }

    public interface OnTouchListener {
        void onTouch(MotionEvent ev);
    }
}
