/*
 * Measures as a normal LinearLayout, then, when the width spec is AT_MOST, caps the width and
 * height at a share of the screen: 90% of the width and 85% of the height in portrait, with the
 * two shares swapped in landscape. Only if a cap applied does it measure again with EXACTLY specs
 * of the capped sizes.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * 该类的主要功能就是 动态的去修改控件的大小，使控件在不同的屏幕上能有很好的适应性
 * 用在layout布局里面即可
 */
public class WeightedLinearLayout extends LinearLayout {

    public WeightedLinearLayout(Context context) {
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 修改布局的高度和宽度 达到适合在不同屏幕上显示 的目的
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    	int screenWidth = metrics.widthPixels;
    	int screenHeight = metrics.heightPixels;
    	
    	boolean isPortrait = screenWidth < screenHeight;
    	final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        // The second pass fixes the first pass's sizes as exact. For example, on a 1080 px wide
        // portrait screen a measured width of 1000 exceeds 972 and is cut to 972.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        
        boolean measure = false;
        final float widthWeight = isPortrait ? 0.90f : 0.85f;
        final float heightWeight = isPortrait ? 0.85f : 0.90f;
        // AT_MOST 时按屏幕比例限制宽高
        if (widthMode == MeasureSpec.AT_MOST) {
	        if (width > screenWidth * widthWeight) {
	            width = (int) (screenWidth * widthWeight);
	            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	            measure = true;
	        }
	        
	        // The height is capped only inside the AT_MOST width branch, so the height spec's own
	        // mode is never checked.
	        if (height > screenHeight * heightWeight) {
	        	height = (int) (screenHeight * heightWeight);
	            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
	            measure = true;
	        }
        }

        if (measure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
