/*
 * Request-failed panel that inflates its own layout, starts with the default failure text and lets
 * callers replace that text.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;

public class RequestFailHintView extends AbsHintView {

	public RequestFailHintView(Context context) {
		super(context);
	}

	public RequestFailHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Assigned in initView during the superclass constructor, so it has no initializer.
	 */
	private TextView hintTextView;

	@Override
	public final void initView(Context context) {
		View.inflate(context, R.layout.hint_view_request_fail, this);
		this.hintTextView = (TextView) this.findViewById(R.id.txt_hint_view_request_fail);
		this.hintTextView.setText(R.string.default_request_failed_hint);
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
