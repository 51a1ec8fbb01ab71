/*
 * A FrameLayout that forces a fixed width-to-height ratio read from XML, defaulting to 1. In
 * aspectMode 0 the size in the width spec drives the height, and in mode 1 the height spec drives
 * the width. Both results are passed on as exact specs, so children are measured inside that box.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welnotix.android.R;

/**
 * 固定FrameLayout宽高比例
 * 
 */
public class FixedAspectRatioFrameLayout extends FrameLayout{
	
	private float aspectRatio = 1.0f;
	private int aspectMode = 0;
	
	public FixedAspectRatioFrameLayout(Context context,AttributeSet attributes){
		super(context,attributes);
		TypedArray attributeArray = context.obtainStyledAttributes(attributes, R.styleable.FixedAspectRatio);
		aspectMode = attributeArray.getInt(R.styleable.FixedAspectRatio_aspectMode, 0);
		aspectRatio = attributeArray.getFloat(R.styleable.FixedAspectRatio_aspectRatio,1.0f);
		attributeArray.recycle();
		// The layout skips its own onDraw; its children are still drawn.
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
				// Sizes are truncated to int when the specs are built, e.g. width 300 at ratio 1.5
				// gives height 200.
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
