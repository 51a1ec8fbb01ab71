/*
 * An EditText that shows a clear icon at its right end while it holds text and empties the field
 * when that icon is tapped. The icon comes from the right compound drawable set in layout or else
 * a default resource, and it appears only after enableClearIcon or init has been called. The view
 * listens to its own text changes to show or hide the icon.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

public class ClearEditText extends EditText implements TextWatcher {

	private static final int iconOffsetX = DisplayUtils.dpToPx(8);
	private static final int iconOffsetY = DisplayUtils.dpToPx(2);

	private Drawable clearIcon;
	private boolean clearEnabled;

	public ClearEditText(Context context) {
		super(context);

		initClearIcon();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		initClearIcon();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initClearIcon();
	}

	private void initClearIcon() {

		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(
					R.drawable.icon_delete_login_record);
		}
		// The icon's box is shifted 8 dp left and 2 dp down from its natural position.
		clearIcon.setBounds(-iconOffsetX, iconOffsetY, clearIcon.getIntrinsicWidth()
				- iconOffsetX, clearIcon.getIntrinsicHeight() + iconOffsetY);

		clearEnabled = false;
		// The icon starts hidden, even one set in layout, until text changes while clearing is
		// enabled.
		setClearIconVisible(false);

		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (getCompoundDrawables()[2] != null) {

				// A tap counts when x lies between the start of the right padding-plus-drawable
				// area and the plain right padding, that is over the drawable column; y is not
				// checked.
				boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight())
						&& (event.getX() < (getWidth() - getPaddingRight()));

				if (tappedX) {

					// Emptying the text fires onTextChanged, which hides the icon again.
					setText("");
				}
			}
		}

		// The event still reaches EditText, so focus and cursor handling continue after a clear.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {

		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
	
	/**
	 * Takes effect on the next text change; it does not show the icon at once for text already
	 * present.
	 */
	public final void enableClearIcon(){
		
		clearEnabled = true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		setClearIconVisible(s.length() > 0 && clearEnabled);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}


	/** Same as {@link #enableClearIcon()}. */
	public final void init() {
		enableClearIcon();
	}
}
