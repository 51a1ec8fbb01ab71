/*
 * Moves the background ripple to where a touch begins. On each ACTION_DOWN passing through
 * onInterceptTouchEvent, a RippleDrawable background gets the touch point as its hotspot. Because
 * this runs in the intercept step, touches landing on child views still place the ripple, and the
 * intercept decision itself is left to RelativeLayout.
 */
package com.welnotix.android.widget.ripple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleRelativeLayout  extends RelativeLayout {
    public RippleRelativeLayout(Context context) {
        super(context);
    }
 
    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        Drawable drawable = RippleRelativeLayout.this.getBackground();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // RippleDrawable and setHotspot exist only from API 21, so older devices skip the
                // hotspot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (drawable instanceof RippleDrawable) {
                        float x = event.getX();
                        float y = event.getY();
                        drawable.setHotspot(x, y);
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
