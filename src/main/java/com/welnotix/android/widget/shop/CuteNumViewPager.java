package com.welnotix.android.widget.shop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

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
        // The pages sit among the children in the order the pager added them, not in item order, so
        // the current item's page is found by the position the pager keeps in each page's layout
        // params. If no page holds the current item, the content height counts as 0.
        View tab = null;
        for (int i = 0; i < getChildCount() && tab == null; i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if (!lp.isDecor && itemOf(lp) == getCurrentItem())
                tab = getChildAt(i);
        }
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

    /**
     * The item a page shows. ViewPager keeps it in the page's layout params without a getter.
     */
    private static int itemOf(LayoutParams lp) {
        try {
            Field position = LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(lp);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }
}
