/*
 * A RelativeLayout that forces an exact size from an aspect ratio before measuring its children.
 * ratioMode picks the base: 0 fixes the width, 1 fixes the height, and 2 makes a square of the
 * smaller side. Each base side is the screen size times widthRatio or heightRatio when that ratio
 * is positive, and otherwise the size from the measure spec.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

public class RelativeLayoutWithRelativeScreenRatio extends RelativeLayout{
	private float aspectRatio = 4.0f/3.0f; 
	private int ratioMode = 0;
	private float widthRatio;
	private float heightRatio;

	public RelativeLayoutWithRelativeScreenRatio(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutWithRelativeScreenRatio);
		ratioMode = a.getInt(R.styleable.RelativeLayoutWithRelativeScreenRatio_rlr_ratioMode, 0);
		aspectRatio = a.getFloat(R.styleable.RelativeLayoutWithRelativeScreenRatio_rlr_aspectRatio, 4.0f / 3.0f);
		widthRatio = a.getFloat(R.styleable.RelativeLayoutWithRelativeScreenRatio_rlr_widthRatio, 0.0f);
		heightRatio = a.getFloat(R.styleable.RelativeLayoutWithRelativeScreenRatio_rlr_heightRatio, 0.0f);
		a.recycle();
	}

	public RelativeLayoutWithRelativeScreenRatio(Context context) {
		this(context, null);
	}

	public RelativeLayoutWithRelativeScreenRatio(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Takes effect on the next measure pass; no layout is requested here.
	 */
	public final void setAspectRatio(float aspectRatio){
		this.aspectRatio = aspectRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		int h = 0;
		// With aspectRatio at 0 or below, the parent's specs are passed on unchanged.
		if(aspectRatio > 0){
			switch (ratioMode){
				//以宽度为基准
				case 0:
					if(widthRatio > 0.0f){
						w = (int) (DisplayUtils.getScreenWidth() * widthRatio);
					}else{
						w = MeasureSpec.getSize(widthMeasureSpec);
					}
					// Height is the width divided by the ratio, so 1080 px at 4/3 gives 810 px.
					h = (int) (w / aspectRatio);
					break;
				//以高度作为基准
				case 1:
					if(heightRatio > 0.0f){
						h = (int) (DisplayUtils.getScreenHeight() * heightRatio);
					}else{
						h = MeasureSpec.getSize(heightMeasureSpec);
					}
					// Width is the height times the ratio, so 600 px at 4/3 gives 800 px.
					w = (int) (h * aspectRatio);
					break;
				//以屏幕宽度和高度中最小的值作为基准最大化控件大小
				case 2:
					if(widthRatio > 0.0f){
						w = (int) (DisplayUtils.getScreenWidth() * widthRatio);
					}else{
						w = MeasureSpec.getSize(widthMeasureSpec);
					}
					if(heightRatio > 0.0f){
						h = (int) (DisplayUtils.getScreenHeight() * heightRatio);
					}else{
						h = MeasureSpec.getSize(heightMeasureSpec);
					}
					// aspectRatio is not applied in this mode; after the first min, w already
					// equals the smaller side, so both sides become that value.
					w = Math.min(w, h);
					h = Math.min(w, h);
					break;

			}
			// Any other ratioMode leaves w and h at 0, which gives an exact 0 x 0 size.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
