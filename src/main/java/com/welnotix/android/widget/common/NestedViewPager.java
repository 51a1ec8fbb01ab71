/*
 * Decides per gesture whether the parent may intercept this pager's touches. The parent is blocked
 * from the down event until the user drags more than 5 pixels beyond the first or last page, or
 * until the gesture ends.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.widget.common.zoomview.HackyViewPager;

/**
 * Keeps touch events away from the parent, except when swiping past the
 * first or the last page, where the parent may intercept them again.
 */
public class NestedViewPager extends HackyViewPager {

    private float lastX;
    private boolean interceptAllowed = true;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When SDKVersionUtils.checkVersion() returns true, the parent is left alone and events go
        // straight to the pager.
        if(SDKVersionUtils.checkVersion()){
            return super.dispatchTouchEvent(ev);
        }
        final float x = ev.getX();
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                interceptAllowed = true;
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if(interceptAllowed){
                    // x - lastX is the total horizontal travel since the down event. A rightward
                    // drag on page 0 or a leftward drag on the last page hands the gesture to the
                    // parent, and this happens once per gesture.
                    if(x - lastX > 5 && getCurrentItem() == 0) {
                        interceptAllowed = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if(x - lastX < -5 && getCurrentItem() == getAdapter().getCount() - 1) {
                        interceptAllowed = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            default:
                // Up, cancel and every other action release the parent again.
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
