/*
 * Action specialized for a TextView, adding a setter that replaces the displayed text.
 */
package com.welnotix.android.activity.base;

import android.widget.TextView;

public class TextAction extends Action<TextView> {

	/**
	 * 文字按钮
	 */
	public TextAction(TextView view) {
		super(view);
	}

	/**
	 * 设置按钮文字
	 */
	public final void setText(CharSequence text) {
		getView().setText(text);
	}
}
