/*
 * Moves the ripple of this view's background to where a touch begins. On ACTION_DOWN, a
 * RippleDrawable background gets the event coordinates as its hotspot. Every event then goes on to
 * View's own handling, which decides clicks and the returned value.
 */
package com.welnotix.android.widget.ripple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RippleView extends View {
    public RippleView(Context context) {
        super(context);
    }
 
    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = RippleView.this.getBackground();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The version check guards setHotspot and RippleDrawable, which were added in API
                // 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (drawable instanceof RippleDrawable) {
                        float x = event.getX();
                        float y = event.getY();
                        drawable.setHotspot(x, y);
                        
                    } 
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
