/*
 * A LinearLayout that holds a fixed width-to-height ratio. The constructor reads aspectMode and
 * aspectRatio from XML and turns off the layout's own drawing. onMeasure replaces both incoming
 * specs with exact sizes derived from one side before LinearLayout measures its children. A ratio
 * of 0 or less leaves the original specs untouched.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welnotix.android.R;

/**
 * 固定LinearLayout宽高比例
 * 
 */
public class FixedAspectRatioLinearLayout extends LinearLayout {
	
	private float aspectRatio = 1.0f;
	private int aspectMode = 0;

	public FixedAspectRatioLinearLayout(Context context) {
		this(context,null);
	}
	
	public FixedAspectRatioLinearLayout(Context context,AttributeSet attributes){
		super(context,attributes);
		TypedArray attributeArray = context.obtainStyledAttributes(attributes, R.styleable.FixedAspectRatio);
		aspectMode = attributeArray.getInt(R.styleable.FixedAspectRatio_aspectMode, 0);
		aspectRatio = attributeArray.getFloat(R.styleable.FixedAspectRatio_aspectRatio,1.0f);
		attributeArray.recycle();
		setWillNotDraw(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(aspectRatio > 0){
			
			float width = 0;
			float height = 0;
			switch (aspectMode) {
			case 0:
				width = MeasureSpec.getSize(widthMeasureSpec);
				height = width / aspectRatio;
				break;
			case 1:
				height = MeasureSpec.getSize(heightMeasureSpec);
				// Mode 1 example: height 200 at ratio 0.75 gives width 150.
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
