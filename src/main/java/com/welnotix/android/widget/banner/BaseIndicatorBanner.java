/*
 * Draws a row of indicator images, one per item in the banner's data list, inside a centered
 * LinearLayout, and marks the current item. The constructor reads size, margin, radius, colors,
 * resource ids and mode from the layout attributes. In mode 0 the images come from drawable
 * resources; in mode 1 they are rounded color shapes built in onCreateIndicator.
 * setCurrentIndicator swaps the drawables and can play animations, showing on the new position and
 * hiding on lastPosition. It relies on fields shared with BaseBanner: dataSource, currentPosition,
 * lastPosition and context.
 */
package com.welnotix.android.widget.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnotix.android.R;

import java.util.ArrayList;

public abstract class BaseIndicatorBanner<E,T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E,T> {

    //indicator corner radius(pixel)
    private int indicatorRadius;
    //normal indicator color
    private int normalColor;
    //selected indicator color
    private int selectedColor;
    //indicator width(pixel)
    private int indicatorWidth;
    //indicator height(pixel)
    private int indicatorHeight;
    //indicator margin(pixel)
    private int indicatorMargin;
    /**
     * Holds the same ImageViews as the container's children, in data order, so index i is the
     * indicator for item i.
     */
    private ArrayList<ImageView> indicators=new ArrayList<ImageView>();
    private LinearLayout container;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    /**
     * Defaults to 1. A value other than 0 or 1 leaves both drawables null, so the indicators show
     * no image.
     */
    private int indicatorMode;

    public BaseIndicatorBanner(Context context) {
        this(context,null);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // Attributes are read by index into the styleable array. The defaults are 6dp for width,
        // height and margin, 3dp for the radius, opaque white for selected and semi-transparent
        // white (alpha 0x88) for normal.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseIndicatorBanner);
        indicatorMode = a.getInt(5, 1);
        indicatorWidth = a.getDimensionPixelSize(8, dp2px(6));
        indicatorHeight = a.getDimensionPixelSize(2, dp2px(6));
        indicatorMargin = a.getDimensionPixelSize(1, dp2px(6));
        indicatorRadius = a.getDimensionPixelSize(0, dp2px(3));
        selectedColor = a.getColor(3,Color.parseColor("#ffffff"));
        normalColor = a.getColor(6,Color.parseColor("#88ffffff"));
        int indicatorSelectedResId = a.getResourceId(4, 0);
        int indicatorNormalResId = a.getResourceId(7, 0);
        // Every value is copied into a field or local before the array is recycled.
        a.recycle();

        // The container is created once and refilled on each onCreateIndicator call.
        container=new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        setIndicatorDrawables(indicatorNormalResId,indicatorSelectedResId);
    }

    /**
     * A resource id of 0 means no drawable was given, so that drawable stays null; a failed lookup
     * is printed and not rethrown, which can leave the normal drawable unloaded.
     */
    private T setIndicatorDrawables(int resIdN, int resIdS) {
        try {
            // mode 0: indicator drawables come from resources
            if (indicatorMode == 0) {
                if (resIdS != 0) {
                    selectedDrawable = getResources().getDrawable(resIdS);
                }
                if (resIdN != 0) {
                    normalDrawable = getResources().getDrawable(resIdN);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return (T) this;
    }
    
    @Override
    public final View onCreateIndicator() {
        // mode 1: indicator drawables are rounded color shapes
        if(indicatorMode==1){
            normalDrawable=createShapeDrawable(normalColor,indicatorRadius);
            selectedDrawable=createShapeDrawable(selectedColor,indicatorRadius);
        }
        // Existing indicators are cleared first, so a repeated call rebuilds the row instead of
        // appending to it.
        int size = dataSource.getDataList().size();
        indicators.clear();
        container.removeAllViews();
        for(int i=0;i<size;i++){
            ImageView image=new ImageView(context);
            image.setImageDrawable(i==currentPosition?selectedDrawable:normalDrawable);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(indicatorWidth,indicatorHeight);
            // Margins go only between indicators: three items with defaults span 3×6dp + 2×6dp =
            // 30dp.
            params.leftMargin=i==0?0:indicatorMargin;
            container.addView(image,params);
            indicators.add(image);
        }
        // Reapplies the drawables and can play the show animation for the current item.
        setCurrentIndicator(currentPosition);
        return container;
    }
    
    private static GradientDrawable createShapeDrawable(int color,float radius){
        GradientDrawable drawable=new GradientDrawable();
        // With the defaults, a 3dp radius on a 6dp by 6dp shape gives a circle.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    @Override
    public final void setCurrentIndicator(int position) {
        // A position outside the list marks every indicator as normal; the following
        // indicators.get then throws, and the catch below prints the exception.
        for(int i = 0; i< indicators.size(); i++) {
            indicators.get(i).setImageDrawable(i == position ? selectedDrawable : normalDrawable);
        }
        try {
            if (showAnimatorClass != null) {
                // When the position has not changed, only the show animation runs; otherwise the
                // old position is animated out as well.
                if (position == lastPosition) {
                    // newInstance needs an accessible no-argument constructor, and any failure is
                    // caught below; each call creates a fresh animator with its own AnimatorSet.
                    BaseAnimator baseAnimator = showAnimatorClass.newInstance();
                    baseAnimator.start(indicators.get(position));
                } else {
                    BaseAnimator baseAnimator = showAnimatorClass.newInstance();
                    baseAnimator.start(indicators.get(position));
                    if (hideAnimatorClass == null) {
                        baseAnimator = showAnimatorClass.newInstance();
                        // Without a hide class, the show animation is played backward on the old
                        // indicator.
                        baseAnimator.setInterpolator(new ReverseInterpolator());
                        baseAnimator.start(indicators.get(lastPosition));
                    } else {
                        baseAnimator = hideAnimatorClass.newInstance();
                        baseAnimator.start(indicators.get(lastPosition));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Class<? extends BaseAnimator> showAnimatorClass;
    private Class<? extends BaseAnimator> hideAnimatorClass;

    private class ReverseInterpolator implements Interpolator{
        @Override
        public float getInterpolation(float input) {
            // Maps progress in reverse: 0 gives 1, 0.25 gives 0.75 and 1 gives 0.
            return Math.abs(1-input);
        }
    }
}
