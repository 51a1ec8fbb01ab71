/*
 * Empty-data panel that inflates its own layout and starts with the default no-data text. It also
 * accepts an image, drawn above the text.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;

public class NoDataHintView extends AbsHintView {

	public NoDataHintView(Context context) {
		super(context);
	}

	public NoDataHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Assigned in initView during the superclass constructor, so it has no initializer.
	 */
	private TextView hintTextView;

	@Override
	public final void initView(Context context) {
		View.inflate(context, R.layout.hint_view_not_data, this);
		this.hintTextView = (TextView) this.findViewById(R.id.tv_hint_view_no_data);
		this.hintTextView.setText(R.string.default_no_data_hint);
	}

	@Override
	public final void setHintDrawable(Drawable drawable) {
		if (drawable != null) {
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first. A null drawable leaves the current one in place.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			this.hintTextView.setCompoundDrawables(null, drawable, null, null);
		}
	}

	@Override
	public final void setHintText(String text) {
		this.hintTextView.setText(text);
	}

	@Override
	public final TextView getHintTextView() {
		return this.hintTextView;
	}
}
