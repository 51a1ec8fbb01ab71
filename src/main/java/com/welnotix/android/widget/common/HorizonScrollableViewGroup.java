/*
 * Pages horizontally through its children, which are laid side by side so page n starts at scroll
 * offset n × getWidth(). scrollToPage starts a Scroller animation and sets targetPage;
 * computeScroll applies each animation step and, once the Scroller finishes, settles currentPage,
 * snaps to the exact offset and notifies the listener. Touch handling decides in
 * onInterceptTouchEvent when a horizontal drag begins, then onTouchEvent moves the content and
 * picks the next page from fling velocity or the nearest midpoint. A Handler message 1 advances
 * one page per interval while no finger is down. Moving past either end wraps, with the first or
 * last child's cached bitmap drawn beyond the edge during the animation.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class HorizonScrollableViewGroup extends FrameLayout
{
    /**
     * Called from computeScroll after a scroll settles, with the page index already clamped to the
     * child range.
     */
    public static interface OnPageChangeListener {
        public void onPageSelected(int position);
    }

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Pixels per second, because onTouchEvent computes velocity with a 1000 ms unit.
	 */
	private static final int FLING_VELOCITY = 500;
	private static final int SCROLL_ANIM_DURATION = 150;
	private static final int DEFAULT_AUTO_SCROLL_INTERVAL = 3000;
	private Scroller scroller;
	private Handler autoScrollHandler;
	private OnPageChangeListener pageChangeListener;

	private VelocityTracker velocityTracker;
	private int touchState;
	private int touchSlop;
	private float touchDownX;
	private float touchDownY;
	private boolean longPressPending;

	private int currentPage;
	/**
	 * -1 means no page change is in progress; dispatchDraw and computeScroll both branch on this
	 * value.
	 */
	private int targetPage;
	private boolean dragEnabled;
	private int initialPage;
	/**
	 * -1 when wrapping from the first page to the last, 1 when wrapping from the last page to the
	 * first, 0 otherwise.
	 */
	private int overscrollDirection;
	/**
	 * While true, the auto-scroll message reschedules itself but does not advance.
	 */
	private boolean userTouching;
	private boolean autoScrollEnabled;
	private boolean flingEnabled;
	/**
	 * 0 makes the animation last as many milliseconds as the distance in pixels.
	 */
	private int scrollDuration;
	/**
	 * 0 selects DEFAULT_AUTO_SCROLL_INTERVAL.
	 */
	private int autoScrollInterval;

	public HorizonScrollableViewGroup(Context context) {
		super(context);
		targetPage = -1;
		dragEnabled = true;
		overscrollDirection = 0;
		userTouching = false;
		autoScrollEnabled = true;
		flingEnabled = true;
		scrollDuration = 0;
		autoScrollInterval = 0;
		// Each message 1 advances one page and then posts the next message, so a single chain
		// keeps running while autoScrollEnabled is true. On the last page, currentPage + 1 wraps
		// to page 0 inside scrollToPage.
		autoScrollHandler = new Handler() {

			@Override
			public final void handleMessage(Message msg) {
				if (autoScrollEnabled) {
					if (!userTouching && getChildCount() > 1) {
						scrollToPage(currentPage + 1);
					}
					autoScrollHandler.removeMessages(1);
					autoScrollHandler.sendEmptyMessageDelayed(
							1,
							(long) (autoScrollInterval == 0 ? DEFAULT_AUTO_SCROLL_INTERVAL
									: autoScrollInterval));
				}
			}
		};
		initView();
	}

	public HorizonScrollableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		targetPage = -1;
		dragEnabled = true;
		overscrollDirection = 0;
		userTouching = false;
		autoScrollEnabled = true;
		flingEnabled = true;
		scrollDuration = 0;
		autoScrollInterval = 0;
		autoScrollHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				if (autoScrollEnabled) {
					if (!userTouching && getChildCount() > 1) {
						scrollToPage(currentPage + 1);
					}
					autoScrollHandler.removeMessages(1);
					autoScrollHandler.sendEmptyMessageDelayed(
							1,
							autoScrollInterval == 0 ? DEFAULT_AUTO_SCROLL_INTERVAL : autoScrollInterval);
				}
				return;
			}
		};
		initView();
	}

	public HorizonScrollableViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		targetPage = -1;
		dragEnabled = true;
		overscrollDirection = 0;
		userTouching = false;
		autoScrollEnabled = true;
		flingEnabled = true;
		scrollDuration = 0;
		autoScrollInterval = 0;
		autoScrollHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				if (autoScrollEnabled) {
					if (!userTouching && getChildCount() > 1) {
						scrollToPage(currentPage + 1);
					}
					autoScrollHandler.removeMessages(1);
					autoScrollHandler.sendEmptyMessageDelayed(
							1,
							autoScrollInterval == 0 ? DEFAULT_AUTO_SCROLL_INTERVAL : autoScrollInterval);
				}
				return;
			}
		};
		initView();
	}

	private void initView() {
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		currentPage = initialPage;
		// Twice the platform slop, so a drag has to travel further before this group claims it;
		// for example 8 px becomes 16 px.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() << 1;
	}

	/**
	 * The drawing caches are what dispatchDraw blits as the wrapped first or last page.
	 */
	private void enableChildDrawingCache() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setDrawingCacheEnabled(true);
			if (child instanceof ViewGroup) {
				((ViewGroup) child).setAlwaysDrawnWithCacheEnabled(true);
			}
		}
	}

	public final void startAutoScroll() {
		autoScrollEnabled = true;
		// Removing any pending message first keeps only one self-rescheduling chain alive. The
		// first advance happens a full interval after this call.
		autoScrollHandler.removeMessages(1);
		if (autoScrollEnabled) {
			autoScrollHandler.sendEmptyMessageDelayed(1,
					autoScrollInterval == 0 ? DEFAULT_AUTO_SCROLL_INTERVAL : autoScrollInterval);
		}
		return;
	}

	public final void scrollToPage(int to) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		boolean requestNeedsDraw = to == currentPage ? false : true;
		int lastPageID = getChildCount() - 1;
		// Distance is taken from the requested index before it is wrapped. Example: width 1080, 3
		// pages, scrollX 2160, to = 3 gives distance 1080 and target 0. The view animates to 3240,
		// where the first child's bitmap is drawn, and computeScroll then snaps to 0.
		int distance = (getWidth() * to) - getScrollX();
		// Does nothing only when the page is unchanged and the view already sits exactly on it.
		// After a partial drag back to the same page, the distance is non-zero, so it still
		// animates home.
		if (requestNeedsDraw || distance != 0) {
			enableChildDrawingCache();
			if (to < 0) {
				overscrollDirection = -1;
				to = lastPageID;
			} else if (to > lastPageID) {
				overscrollDirection = 1;
				to = 0;
			} else {
				overscrollDirection = 0;
			}
			targetPage = to;
			View currentFocused = getFocusedChild();
			// Focus is cleared only when it sits on the page being left.
			if (currentFocused != null && requestNeedsDraw
					&& currentFocused == getChildAt(currentPage)) {
				currentFocused.clearFocus();
			}
			scroller.startScroll(getScrollX(), 0, distance, 0,
					scrollDuration == 0 ? Math.abs(distance) : scrollDuration);
			invalidate();
			return;
		}
	}

	public final void setPageChangeListener(OnPageChangeListener l) {
		pageChangeListener = l;
	}

	public final void useSlowScroll() {
		scrollDuration = SCROLL_ANIM_DURATION;
	}

	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// scrollTo redraws when the position moves. When the position is unchanged, invalidate
			// keeps computeScroll being called until the Scroller reports it is finished.
			if (x != oldX || y != oldY) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			} else {
				invalidate();
			}
			return;
		}
		if (targetPage != -1) {
			// Clamps a wrapped or out-of-range target into 0..count-1; with no children the result
			// is 0.
			currentPage = Math.max(0,
					Math.min(targetPage, getChildCount() - 1));
			targetPage = -1;
			overscrollDirection = 0;
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i ++) {
                View v = getChildAt(i);
                if (v instanceof ViewGroup) {
                    ((ViewGroup) v).setAlwaysDrawnWithCacheEnabled(false);
                }
            }
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			// This snap completes a wrap: an animation that ended at 3240 jumps to 0 for page 0.
			int targetX = currentPage * getWidth();
			if (scrollX != targetX) {
				scrollTo(targetX, scrollY);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(currentPage);
			}
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		if (getChildCount() == 0) {
			return;
		}
		boolean restState;
		// At rest, only the current page is drawn.
		if (touchState != TOUCH_STATE_SCROLLING && targetPage == -1) {
			restState = true;
		} else {
			restState = false;
		}
		if (restState) {
			if (getChildAt(currentPage) != null) {
				drawChild(canvas, getChildAt(currentPage), getDrawingTime());
			}
			return;
		}
		long drawingTime = getDrawingTime();
		// Only an adjacent page or a wrap target is drawn alongside the current page; any other
		// case falls through to drawing every child.
		if (targetPage >= 0
				&& targetPage < getChildCount()
				&& (Math.abs(currentPage - targetPage) == 1 || overscrollDirection != 0)) {
			View current = getChildAt(currentPage);
			View neighbour = getChildAt(targetPage);
			if (current != null) {
				drawChild(canvas, current, drawingTime);
				if (overscrollDirection == 0) {
					drawChild(canvas, neighbour, drawingTime);
				} else {
					// The wrapped neighbour is drawn as its cached bitmap rather than at its
					// layout position. It goes just left of x = 0 when wrapping backwards, or at
					// width × count, just past the last child, when wrapping forwards.
					Paint paint = new Paint();
					if (overscrollDirection < 0) {
						if (neighbour.getDrawingCache() != null) {
							canvas.drawBitmap(neighbour.getDrawingCache(),
									-neighbour.getWidth(), neighbour.getTop(),
									paint);
						}
					} else if (neighbour.getDrawingCache() != null) {
						canvas.drawBitmap(neighbour.getDrawingCache(),
								getWidth() * getChildCount(), neighbour.getTop(),
								paint);
					}
				}
			}
			return;
		} else {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				drawChild(canvas, child, drawingTime);
			}

			// This branch covers a finger drag that moved past either end: the opposite end page's
			// bitmap is drawn beside the edge.
			if (overscrollDirection != 0) {
				Paint paint = new Paint();
				if (overscrollDirection < 0) {
					View lastChild = getChildAt(getChildCount() - 1);
					if (lastChild.getDrawingCache() != null) {
						canvas.drawBitmap(lastChild.getDrawingCache(),
								-lastChild.getWidth(), lastChild.getTop(),
								paint);
					}
				} else {
					View firstChild = getChildAt(0);
					if (firstChild.getDrawingCache() != null) {
						canvas.drawBitmap(firstChild.getDrawingCache(),
								getWidth() * getChildCount(), firstChild.getTop(),
								paint);
					}
				}
			}
		}
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		// Arrow-key focus moves one page without wrapping; at either end the move is handed to the
		// superclass.
		if (direction == View.FOCUS_LEFT) {
			if (currentPage > 0) {
				scrollToPage(currentPage - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT
				&& currentPage < getChildCount() - 1) {
			scrollToPage(currentPage + 1);
			return true;
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the auto-scroll chain so no advance runs after the view leaves the window.
		autoScrollHandler.removeMessages(1);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean doIntercept = true;
		int action = ev.getAction();
		// Once a drag has started, later moves are intercepted at once without rechecking slop.
		if (action != MotionEvent.ACTION_MOVE
				|| touchState == TOUCH_STATE_REST) {
			float x = ev.getX();
			float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				int xDiff = (int) Math.abs(x - touchDownX);
				int yDiff = (int) Math.abs(y - touchDownY);
				boolean xMoved;
				boolean yMoved;
				if (xDiff > touchSlop) {
					xMoved = true;
				} else {
					xMoved = false;
				}
				if (yDiff > touchSlop) {
					yMoved = true;
				} else {
					yMoved = false;
				}
				if (xMoved || yMoved) {
					// With dragging disabled, a horizontal move must exceed one eighth of the
					// width (135 px at 1080) to count. Vertical-only movement never starts a
					// scroll, but it still cancels a pending long press.
					if (xMoved) {
						if (dragEnabled) {
							touchState = TOUCH_STATE_SCROLLING;
							enableChildDrawingCache();
						} else {
							if (xDiff > (getWidth() >> 3)) {
								touchState = TOUCH_STATE_SCROLLING;
							} else {
								touchState = TOUCH_STATE_REST;
							}
						}
					}
					if (longPressPending) {
						longPressPending = false;
						getChildAt(currentPage).cancelLongPress();
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;
				longPressPending = true;
				// A touch that lands while the animation is running is taken over immediately, so
				// the user can catch the page.
				if (scroller.isFinished()) {
					touchState = TOUCH_STATE_REST;
				} else {
					touchState = TOUCH_STATE_SCROLLING;
				}
				userTouching = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = TOUCH_STATE_REST;
				longPressPending = false;
				userTouching = false;
				autoScrollHandler.removeMessages(1);
				// Resumes auto-scroll 3000 ms after release, regardless of autoScrollInterval.
				autoScrollHandler.sendEmptyMessageDelayed(1, 3000);
				break;
			default:
				break;
			}
			if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE) {
				// Stops the parent from taking the gesture away while this group is deciding or
				// dragging.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (touchState == TOUCH_STATE_REST) {
				doIntercept = false;
			}
		}
		return doIntercept;
	}

	/**
	 * Visible children are placed edge to edge at their measured widths. GONE children take no
	 * space but keep their page index, and page offsets elsewhere are index × getWidth().
	 */
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int xOffset = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(xOffset, 0, xOffset + childWidth,
						child.getMeasuredHeight());
				xOffset += childWidth;
			}
		}

	}

	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		// Returning false keeps focus requests from descending into the pages.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				userTouching = true;
				scroller.abortAnimation();
				touchDownX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				if (flingEnabled && dragEnabled
						&& touchState == TOUCH_STATE_SCROLLING) {
					int deltaX = (int) (touchDownX - x);
					touchDownX = x;
					// A negative delta means the finger moved right, so content scrolls toward
					// lower offsets; scrollX may go below 0 here, which marks a backward wrap.
					if (deltaX < 0) {
						if (getScrollX() <= 0) {
							overscrollDirection = -1;
						}
						scrollBy(deltaX, 0);
					} else if (deltaX > 0) {
						// availableX is the scroll left before the last child's right edge. At or
						// past that edge, two widths are added so the drag can continue into a
						// forward wrap. Example: 3 pages of 1080 at scrollX 2160 gives 0, which
						// becomes 2160.
						int availableX = getChildAt(getChildCount() - 1)
								.getRight() - getScrollX() - getWidth();
						if (availableX <= 0) {
							overscrollDirection = 1;
							availableX += getWidth() << 1;
						}
						if (availableX > 0) {
							scrollBy(Math.min(availableX, deltaX), 0);
						}
					}
				}
				// Any move marks the gesture as scrolling, so the next move is applied to the
				// content.
				touchState = TOUCH_STATE_SCROLLING;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (flingEnabled && touchState == TOUCH_STATE_SCROLLING) {
					VelocityTracker velocityTracker = this.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) velocityTracker.getXVelocity();
					// A positive velocity means the finger moved right, which goes back one page.
					if (velocityX > FLING_VELOCITY) {
						scrollToPage(currentPage - 1);
					} else if (velocityX < -FLING_VELOCITY) {
						scrollToPage(currentPage + 1);
					} else {
						int width = getWidth();
						// For a slow release, the page whose midpoint is nearest is chosen.
						// Example: scrollX 1700 and width 1080 give (1700 + 540) / 1080 = 2. A
						// negative midpoint gives -1, which wraps to the last page; a midpoint
						// beyond the last page gives numPages, which wraps to 0.
						int whichPage = (width >> 1) + getScrollX();
						int numPages = getChildCount();
						if (whichPage >= 0) {
							if (whichPage > width * numPages) {
								whichPage = numPages;
							} else {
								whichPage = (width > 0) ? (getScrollX() + (width / 2))
										/ width
										: 0;
							}
						} else {
							whichPage = -1;
						}
						scrollToPage(whichPage);
					}
					// The tracker is released here, and the next event obtains a fresh one.
					if (this.velocityTracker != null) {
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
				}
				touchState = TOUCH_STATE_REST;
				userTouching = false;
				autoScrollHandler.removeMessages(1);
				autoScrollHandler.sendEmptyMessageDelayed(1,
						(long) (autoScrollInterval == 0 ? DEFAULT_AUTO_SCROLL_INTERVAL
								: autoScrollInterval));
				break;
			default:
				break;
		}
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		int index = indexOfChild(child);
		// Counts as on screen only if the child is the current page and no animation is running;
		// otherwise the group scrolls to that page and reports that it moved.
		boolean isOnScreen = index == currentPage && scroller.isFinished();
		if (!isOnScreen) {
			scrollToPage(index);
		}
		return !isOnScreen;
	}
}
