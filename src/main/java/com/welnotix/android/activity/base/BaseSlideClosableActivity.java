package com.welnotix.android.activity.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welnotix.android.framework.utils.DisplayUtils;

/**
 * A screen with the action bar that closes when the user swipes it to the right: a fling that
 * starts in the left third of the screen, runs mostly sideways and covers at least 100dp. The
 * swipe can be switched off (setEnableSlide(false)) while the screen needs horizontal gestures.
 */
public class BaseSlideClosableActivity extends ActionBarActivity {

    private boolean mEnableSlide = true;

    private GestureDetector mSlideDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int minDistance = DisplayUtils.dpToPx(100);
        mSlideDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mEnableSlide || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                int width = getWindow().getDecorView().getWidth();
                if (e1.getX() < width / 3f && dx > minDistance && Math.abs(dx) > 2 * Math.abs(dy)
                        && velocityX > 0) {
                    onSlideClose();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEnableSlide && mSlideDetector != null && mSlideDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turns the swipe-to-close on or off.
     */
    public void setEnableSlide(boolean enable) {
        mEnableSlide = enable;
    }

    public boolean isSlideEnabled() {
        return mEnableSlide;
    }

    /**
     * Called when the swipe closes the screen; closes it as the back key does.
     */
    protected void onSlideClose() {
        onBackPressed();
    }
}
