/*
 * Wraps ViewPager so that paging is off in live show mode, for touches inside the top band of
 * VerticalScrollableViewGroup.topMarginDp, and while MobileMoreMenuView's menu is showing. Both
 * touch methods catch IllegalArgumentException from the base ViewPager and then report the event
 * as not handled.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.VerticalScrollableViewGroup;
import com.welnotix.android.widget.popwindow.MobileMoreMenuView;

public class MobileViewPager extends ViewPager {
    public MobileViewPager(Context context) {
        super(context);
    }

    public MobileViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this attribute constructor turns off the overscroll glow.
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        // A touch whose y is below dpToPx(topMarginDp), which is near the top edge, is never
        // intercepted and is left to the children.
        if(LiveCommonData.isLiveShowMode() || y < DisplayUtils.dpToPx(VerticalScrollableViewGroup.topMarginDp) || MobileMoreMenuView.menuShowing)
            return false;
        boolean result = false;
        try{
            result = super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(LiveCommonData.isLiveShowMode())
            return false;
        boolean result = false;
        // The event reaches ViewPager only below the top band with the menu hidden. Every other
        // case returns false.
        if(ev.getY() > DisplayUtils.dpToPx(VerticalScrollableViewGroup.topMarginDp) && !MobileMoreMenuView.menuShowing){
            try{
                result = super.onTouchEvent(ev);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }else if(MobileMoreMenuView.menuShowing)
            result = false;
        return result;
    }
}
