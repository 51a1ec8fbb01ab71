/*
 * An ImageView sized to a fixed width-to-height ratio from the FixedAspectRatio attributes. Only
 * the size field of one incoming spec is used and its mode is discarded. The other side is derived
 * from it, so both specs handed to ImageView are exact and the drawable is scaled within that box.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnotix.android.R;

/**
 * 固定ImageView宽高比例
 * 
 */
public class FixedAspectRatioImageView extends ImageView {
	
	private float aspectRatio = 1.0f;
	private int aspectMode = 0;

	public FixedAspectRatioImageView(Context context) {
		this(context,null);
	}
	
	public FixedAspectRatioImageView(Context context,AttributeSet attributes){
		super(context,attributes);
		TypedArray attributeArray = context.obtainStyledAttributes(attributes, R.styleable.FixedAspectRatio);
		aspectMode = attributeArray.getInt(R.styleable.FixedAspectRatio_aspectMode, 0);
		aspectRatio = attributeArray.getFloat(R.styleable.FixedAspectRatio_aspectRatio,1.0f);
		attributeArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(aspectRatio > 0){
			
			float width = 0;
			float height = 0;
			// Any aspectMode other than 0 or 1 leaves width and height at 0, so both exact specs
			// have size 0.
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
