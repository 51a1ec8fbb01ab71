/*
 * Base for the hint panels. The constructor calls initView, so each subclass inflates its layout
 * and finds its text view before its own constructor body runs. setHintDrawable does nothing
 * unless a subclass overrides it.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class AbsHintView extends RelativeLayout {

	public AbsHintView(Context context) {
		this(context, null);
	}

	public AbsHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public abstract void initView(Context context);

	public void setHintDrawable(Drawable drawable) {
	}

	public abstract void setHintText(String content);

	public abstract TextView getHintTextView();
}
