/*
 * A support ViewPager kept at a fixed width-to-height ratio read from XML. Unlike the fixed-ratio
 * layouts that call setWillNotDraw(true), it leaves its own drawing enabled. Its onMeasure
 * replaces the incoming specs with exact ones, so ViewPager lays its pages out within the derived
 * box.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.welnotix.android.R;

/**
 * 固定 ViewPager 宽高比例
 * 
 */
public class FixedAspectRatioViewPager extends ViewPager{
	
	private float aspectRatio = 1.0f;
	private int aspectMode = 0;
	
	public FixedAspectRatioViewPager(Context context,AttributeSet attributes){
		super(context,attributes);
		TypedArray attributeArray = context.obtainStyledAttributes(attributes, R.styleable.FixedAspectRatio);
        aspectMode = attributeArray.getInt(R.styleable.FixedAspectRatio_aspectMode, 0);
        aspectRatio = attributeArray.getFloat(R.styleable.FixedAspectRatio_aspectRatio, 1.0f);
        attributeArray.recycle();
		// The pager draws edge effects and page margins itself, so its own drawing is kept.
		setWillNotDraw(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(aspectRatio > 0){
			
			float width = 0;
			float height = 0;
			switch (aspectMode) {
			case 0:
				width = MeasureSpec.getSize(widthMeasureSpec);
				// The ratio is width divided by height: width 400 at ratio 2 gives height 200,
				// while a ratio of 0 or less skips this block and keeps the parent's specs.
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
