/*
 * A RelativeLayout measured at a fixed width-to-height ratio taken from XML, or 1 if absent. One
 * side is read from its spec's size, whether that spec was exact or at-most, and the other side is
 * width / ratio or ratio × height. The pair is passed on as exact specs, and the layout's own
 * onDraw is disabled.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welnotix.android.R;

/**
 * 固定RelativeLayout宽高比例
 * 
 */
public class FixedAspectRatioRelativeLayout extends RelativeLayout{
	
	private float aspectRatio = 1.0f;
	private int aspectMode = 0;
	
	public FixedAspectRatioRelativeLayout(Context context){
		this(context,null);
	}
	
	public FixedAspectRatioRelativeLayout(Context context,AttributeSet attributes){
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
				// Width 360 at ratio 16/9 gives about 202.5, cut to 202 when the spec is built.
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
