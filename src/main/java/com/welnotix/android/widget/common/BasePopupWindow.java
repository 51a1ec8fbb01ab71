/*
 * Adds to PopupWindow a way to show its content as a drop-down of a fixed width whose height is
 * the content's own measured height, capped at the screen height less 100 dp.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.welnotix.android.framework.utils.DisplayUtils;

public class BasePopupWindow extends PopupWindow{
	public BasePopupWindow(Context context) {
		super(context);
	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BasePopupWindow() {
	}

	public BasePopupWindow(View anchor) {
		super(anchor);
	}

	public BasePopupWindow(View anchor, int w, int h) {
		super(anchor, w, h);
	}

	/**
	 * The content view must already be set, since it is measured here; w serves both as the exact
	 * measure width and as the window width.
	 */
	public final void showDropDownWithWidth(View anchor, int yoff, int w) {
		// For a 1920 px screen at density 3 the cap is 1920 - 300 = 1620 px, and taller content is
		// measured at no more than that.
		int maxH = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(100);
		
		this.getContentView().measure(
				View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(maxH, View.MeasureSpec.AT_MOST));
		
		setWidth(w);
		setHeight(this.getContentView().getMeasuredHeight());
		
		try{
			// A RuntimeException from showing is printed rather than passed to the caller.
			showAsDropDown(anchor, 0, yoff);
		}
		catch(RuntimeException e){
			e.printStackTrace();
		}
	}
}
