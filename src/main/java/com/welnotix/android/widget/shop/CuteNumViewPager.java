package com.welnotix.android.widget.shop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose height follows the current page when its height isn't fixed.
 */
public class CuteNumViewPager extends ViewPager {

    public CuteNumViewPager(Context context) {
        super(context);
    }

    public CuteNumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If there is no child at the current item's index, the content height counts as 0.
        View tab = getChildAt(getCurrentItem());
        if (tab != null)
            tab.measure(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content
        if (mode != MeasureSpec.EXACTLY) {
            int contentHeight = tab != null ? tab.getMeasuredHeight() : 0;
            if (mode == MeasureSpec.AT_MOST)
                height = Math.min(contentHeight, height);
            else
                height = contentHeight;
        }
        // Passed as AT_MOST. For example, an AT_MOST limit of 800 with a 300 px page gives the
        // pager 300.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
