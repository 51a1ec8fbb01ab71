/*
 * A plain View whose measured size keeps a fixed width-to-height ratio. The ratio comes from XML
 * or from setAspectRatio. onMeasure derives one side from the other according to aspectMode and
 * hands exact specs to View.onMeasure, which takes them as the measured size.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.R;

/**
 * 固定View宽高比例
 * 
 */
public class FixedAspectRatioView extends View {

	private float aspectRatio = 1.0f;
	private int aspectMode = 0;

	public FixedAspectRatioView(Context context) {
		this(context, null);
	}

	public FixedAspectRatioView(Context context, AttributeSet attributes) {
		super(context, attributes);
		TypedArray attributeArray = context.obtainStyledAttributes(attributes,
				R.styleable.FixedAspectRatio);
		aspectMode = attributeArray.getInt(R.styleable.FixedAspectRatio_aspectMode, 0);
		aspectRatio = attributeArray.getFloat(R.styleable.FixedAspectRatio_aspectRatio, 1.0f);
		attributeArray.recycle();
	}

	/**
	 * Only stores the ratio, which takes effect the next time the view is measured; a value of 0
	 * or less turns off the fixed ratio.
	 */
	public final void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio > 0) {

			float width = 0;
			float height = 0;
			switch (aspectMode) {
			case 0:
				width = MeasureSpec.getSize(widthMeasureSpec);
				height = width / aspectRatio;
				break;
			case 1:
				height = MeasureSpec.getSize(heightMeasureSpec);
				width = aspectRatio * height;
				break;
			default:
				break;
			}

			widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width,
					MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
