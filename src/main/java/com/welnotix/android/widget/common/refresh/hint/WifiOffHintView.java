/*
 * Wifi-off panel that inflates its own layout, starts with the default text and lets callers
 * replace that text.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;

public class WifiOffHintView extends AbsHintView {

	public WifiOffHintView(Context context) {
		super(context);
	}

	public WifiOffHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Assigned in initView from the superclass constructor; an initializer here would overwrite
	 * it.
	 */
	private TextView hintTextView;

	@Override
	public final void initView(Context context) {
		View.inflate(context, R.layout.hint_view_wifi_off, this);
		this.hintTextView = (TextView) this.findViewById(R.id.txt_hint_view_wifi_off);
		this.hintTextView.setText(R.string.default_wifi_off_hint);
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
