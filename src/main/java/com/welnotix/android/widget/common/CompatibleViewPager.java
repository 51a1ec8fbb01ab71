/*
 * A ViewPager that decides when to keep horizontal swipes for itself and when to leave them to its
 * parent or a nested pager. It tolerates IllegalArgumentException thrown by the base touch
 * handling. On older SDKs dispatchTouchEvent blocks parent interception during a press, and hands
 * swipes back once they push past the first or last page. onInterceptTouchEvent takes clearly
 * horizontal drags unless the current page is itself a ViewPager, found among the children by an
 * Integer tag equal to its position.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

public class CompatibleViewPager extends ViewPager {

	/**
	 * Press position, written on ACTION_DOWN by both dispatchTouchEvent (older SDKs) and
	 * onInterceptTouchEvent.
	 */
	private float downX;
	private float downY;
	
	/**
	 * 为 true 时，即使当前页是 ViewPager 也拦截横向滑动
	 */
	private boolean interceptDisabled;

	/**
	 * 在此viewPager边界左滑(模拟)
	 */
	private boolean edgeSwipeEnabled = true;

	/**
	 * In dp; converted to pixels at comparison time.
	 */
	private final int swipeThreshold = 15;

	public CompatibleViewPager(Context context) {
		super(context);
	}

	public CompatibleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean dispatchResult = false;

		if (SDKVersionUtils.isModernSdk()) {
			try {
				dispatchResult = super.dispatchTouchEvent(event);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		else {
			float currentX = event.getX();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps the parent from taking the gesture while this pager may still scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
				edgeSwipeEnabled = true;
				downX = currentX;
				break;
			case MotionEvent.ACTION_MOVE:

				if (edgeSwipeEnabled) {

					// A rightward drag over 5 px on the first page, or a leftward one on the last
					// page, cannot move this pager, so the parent may intercept again; getAdapter
					// must be non-null here.
					if (currentX - downX > 5
							&& getCurrentItem() == 0) {
						edgeSwipeEnabled = false;
						getParent().requestDisallowInterceptTouchEvent(
								false);
					}

					if (currentX - downX < -5
							&& getCurrentItem() == getAdapter()
									.getCount() - 1) {
						edgeSwipeEnabled = false;
						getParent().requestDisallowInterceptTouchEvent(
								false);
					}
				}

				break;
			default:
				// Up, cancel and any other action release the parent again.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}

			try {
				dispatchResult = super.dispatchTouchEvent(event);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		// Stays false when the base class threw.
		return dispatchResult;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dX = Math.abs(event.getX() - downX);
			float dY = Math.abs(event.getY() - downY);

			// Looks up the page tagged with the current position among the children only, since
			// setCurrentItem tags this pager itself with that position.
			View currentView = null;
			for (int i = 0; i < getChildCount() && currentView == null; i++) {
				currentView = getChildAt(i).findViewWithTag(getCurrentItem());
			}
			
			// A nested pager on the current page keeps its swipes unless disableIntercept was
			// called, and the move then goes to the base class logic.
			if (!interceptDisabled && currentView instanceof ViewPager) {
				
			} 
			else if (dX > dY && dX > DisplayUtils.dpToPx(swipeThreshold)) {
				
				return true;
			}
		}

		boolean interceptResult = false;
		
		try {
			interceptResult = super.onInterceptTouchEvent(event);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return interceptResult;
	}

	@Override
	public void setCurrentItem(int item) {
		
		super.setCurrentItem(item);

		setTag(item);
	}
	
	public final void disableIntercept() {
		
		// One-way: nothing in this class sets it back to false.
		this.interceptDisabled = true;
	}
	
}
