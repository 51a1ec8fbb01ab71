/*
 * TextView with a fixed typeface: each call to setTypeface(Typeface) discards its argument and
 * applies TypefaceUtils.getTypeface() instead.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnotix.android.framework.utils.TypefaceUtils;

public class IFontTextView extends TextView {

		/**
		 * The constructors chain down to the three-argument form, passing null attributes and
		 * style 0.
		 */
		public IFontTextView(Context context) {
			this(context, null);
		}
		
		public IFontTextView(Context context, AttributeSet attrs) {
			this(context,attrs,0);
		}
		
		public IFontTextView(Context context,AttributeSet attrs,int defStyle) {
			super(context, attrs,defStyle);
		}
		
		@Override
		public void setTypeface(Typeface tf) {
			super.setTypeface(TypefaceUtils.getTypeface());
		}
}
