/*
 * ViewPager whose swiping can be switched off. Paging starts disabled, and while it is disabled
 * the pager neither handles nor intercepts touches, so its children get them; setCurrentItem still
 * changes pages from code.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndexViewPager extends ViewPager {

	private boolean pagingEnabled = false;
	
	public IndexViewPager(Context context) {
		super(context);
	}
	
	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pagingEnabled) {
			return super.onTouchEvent(ev);
		}
		// Returning false leaves the event unhandled by the pager.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

}
