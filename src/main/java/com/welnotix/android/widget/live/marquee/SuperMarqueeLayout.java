/*
 * Shows one message at a time as a child view that fades in and then scrolls left across the
 * container. showMessage builds the child through OnChildViewBuildListener, measures and places it
 * by hand just past the right edge, and starts the Scroller. computeScroll then drives each frame
 * through scrollState 1 (fade in), then an 800 ms pause and state 2 (scroll out) for children at
 * least as wide as the container. About one second after the last phase, OnScrollCompletedListener
 * is called and the state returns to 0. showMessage scrolls relative to the current position and
 * does not clear the pause flags, so reset() is what lets a message start from scroll 0.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.welnotix.android.framework.utils.DisplayUtils;

public class SuperMarqueeLayout extends ViewGroup {
    final float offsetRatio = 0.5f;
    private OnScrollCompletedListener scrollCompletedListener;
    private OnChildViewBuildListener childBuildListener;
    private Scroller scroller;
    private final float density;
    private int baseSpeed;
    private int childWidth;
    private float fadeOriginX;
    private float fadeDistance;
    private boolean exitReady;
    private boolean exitScheduled;
    private boolean completionScheduled;
    // 0: idle, 1: fading in, 2: scrolling out
    private int scrollState;

    public SuperMarqueeLayout(Context context) {
        this(context, null);
    }

    public SuperMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        density = context.getResources().getDisplayMetrics().density;
        // About 50dp per second in pixels; with density 3 it is 150. scrollSmoothly uses it as the
        // average speed when deriving durations.
        baseSpeed = (int) (50 * density + 0.5f);
    }

    public void setChildViewBuildListener(OnChildViewBuildListener listener) {
        childBuildListener = listener;
    }

    public void setScrollCompletedListener(OnScrollCompletedListener listener) {
        scrollCompletedListener = listener;
    }

    public void showMessage(Object message) {
        if (childBuildListener == null) {
            throw new IllegalArgumentException("need a listener of BuildChildViewListener");
        }
        // Only one child is kept: any previous message view is dropped before the new one is
        // built.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        View child = childBuildListener.buildChildView(message);

        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout skips requestLayout. Since onLayout is empty, the measure and layout
        // steps below are the only placement the child gets.
        addViewInLayout(child, 0, params);
        // measure
        final int parentWidth = getContainerWidth();
        int widthMeasureSpec;
        int heightMeasureSpec;
        final ViewGroup.LayoutParams childLp = child.getLayoutParams();
        // A fixed child width is used exactly; otherwise UNSPECIFIED lets the child take its full
        // natural width, which may be wider than the container.
        if (childLp != null && childLp.width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childLp.width, MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED);
        }

        int containerHeight = getMeasuredHeight();
        // Before the first measure pass, the height falls back to the layout params height and
        // then to 30dp.
        if (containerHeight == 0) {
            ViewGroup.LayoutParams oldLayoutParams = getLayoutParams();
            if (oldLayoutParams != null && oldLayoutParams.height > 0) {
                containerHeight = oldLayoutParams.height;
            } else {
                containerHeight = DisplayUtils.dpToPx(30);
            }
        }
        if (childLp != null && childLp.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childLp.height, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);
        }
        child.measure(widthMeasureSpec, heightMeasureSpec);

        childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        int childRight = childWidth + parentWidth;
        int childBottom = childHeight + 0;
        // The child starts at x equal to the container width, just outside the right edge; with
        // width 1080 and a 600 px child it spans 1080 to 1680.
        child.layout(parentWidth, 0, childRight, childBottom);

        // Scrolling by 80% of the width brings the child's left edge to 20% of the width when
        // starting from 0; with width 1080 the scroll becomes 864 and the child appears at x 216.
        scrollBy((int) (getContainerWidth() * 0.8f), 0);
        // Syncs the Scroller's final X to the real scroll, because scrollSmoothly starts from
        // getFinalX.
        scroller.setFinalX(getScrollX());
        scrollState = 1;
        fadeOriginX = (float) scroller.getFinalX();
        // The fade covers 15% of the width. With width 1080 that is 162 px, ending at scroll 1026
        // with the child at x 54.
        fadeDistance = getContainerWidth() * 0.15f;
        scrollSmoothly((int) fadeDistance);
    }

    /**
     * Falls back from the measured width to the layout params width, then to the screen width, so
     * showMessage works before the first measure pass.
     */
    private int getContainerWidth() {
        int parentWidth = getMeasuredWidth();
        if (parentWidth == 0) {
            ViewGroup.LayoutParams oldLayoutParams = getLayoutParams();
            if (oldLayoutParams != null && oldLayoutParams.width > 0) {
                parentWidth = oldLayoutParams.width;
            } else {
                parentWidth = DisplayUtils.getScreenWidth();
            }
        }
        return parentWidth;
    }

    private void scheduleScrollCompleted() {
        // This may be reached more than once per phase, so the flag keeps only one completion
        // callback pending; the callback clears the flag and returns scrollState to 0.
        if (completionScheduled) {
            return;
        }
        completionScheduled = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                completionScheduled = false;
                scrollState = 0;
                if(null != scrollCompletedListener) {
                    scrollCompletedListener.onScrollCompleted();
                }
            }
        }, 1000);
    }

    private void scrollSmoothly(int distance) {
        // Duration in ms is distance divided by average speed: 162 px at 150 px/s gives 1080 ms.
        // The integer division truncates, and the accelerate-decelerate interpolator makes the
        // real speed vary around this average.
        int duration = Math.abs(distance * 1000 / baseSpeed);
        scroller.startScroll(scroller.getFinalX(), 0, distance, 0, duration);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size offered by the parent as it is and never measures the child here; the
        // child is measured only in showMessage.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            if (getChildCount() > 0) {
                if (scrollState == 1) {
                    // Alpha grows from 0 to 1 with the distance covered during the fade; at 81 of
                    // 162 px it is 0.5.
                    float alpha = Math.abs((scroller.getCurrX() - fadeOriginX) / fadeDistance);
                    getChildAt(0).setAlpha(alpha);
                } else {
                    getChildAt(0).setAlpha(1f);
                }
            }
            postInvalidate();
        } else {
            if (scrollState == 1) {
                // A child narrower than the container is fully visible after the fade, so it only
                // waits for the completion delay and never scrolls out.
                if (childWidth < getContainerWidth()) {
                    scheduleScrollCompleted();
                } else {
                    if (exitReady) {

                        scrollState = 2;
                        // Scrolls until scrollX equals childWidth, which puts the child's right
                        // edge on the container's right edge. With width 1080, a 1600 px child and
                        // final X 1026, the distance is 574 px.
                        scrollSmoothly(childWidth - scroller.getFinalX());
                    } else {
                        // The 800 ms pause is posted only once; meanwhile postInvalidate keeps
                        // computeScroll running each frame, so exitReady is seen soon after it
                        // flips.
                        if (!exitScheduled) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exitReady = true;
                                }
                            }, 800);
                            exitScheduled = true;
                        }
                        postInvalidate();
                    }
                }
            } else if (scrollState == 2) {
                scheduleScrollCompleted();
            }
        }

        super.computeScroll();
    }

    /**
     * Returns the scroll and the Scroller to 0 and clears the pause flags. scrollState and any
     * pending completion callback are left as they are.
     */
    public void reset() {
        setScrollX(0);
        scroller.setFinalX(0);
        exitReady = false;
        exitScheduled = false;
    }

    /**
     * Empty because the only child is placed directly in showMessage.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public interface OnScrollCompletedListener {
        void onScrollCompleted();
    }

    public interface OnChildViewBuildListener {
        View buildChildView(Object msg);
    }

}
