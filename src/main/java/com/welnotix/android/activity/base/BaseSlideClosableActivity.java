package com.welnotix.android.activity.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;

/**
 * A screen with the action bar that closes when the user swipes it to the right: a fling that
 * starts in the left third of the screen, runs mostly sideways and covers at least 100dp. The
 * swipe can be switched off (setEnableSlide(false)) while the screen needs horizontal gestures.
 */
public class BaseSlideClosableActivity extends ActionBarActivity {

    private boolean mEnableSlide = true;

    /**
     * Set while a child takes a sideways gesture itself (disallowInterceptTouchEvent).
     */
    private boolean mSlideDisallowed;

    /**
     * On by default: a touch that starts outside the focused text field hides the soft keyboard.
     */
    private boolean mDetectInputMethodEvent = true;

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
        if (mDetectInputMethodEvent && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect bounds = new Rect();
                focus.getGlobalVisibleRect(bounds);
                if (!bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodUtils.hideSoftInput(focus);
                }
            }
        }
        if (mEnableSlide && !mSlideDisallowed && mSlideDetector != null && mSlideDetector.onTouchEvent(ev)) {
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
     * While true the swipe-to-close leaves the gesture to the child that moves under the finger;
     * the child releases it (false) on up or cancel.
     */
    public void disallowInterceptTouchEvent(boolean disallow) {
        mSlideDisallowed = disallow;
    }

    /**
     * Turns off (false) hiding the soft keyboard on a touch outside the focused text field, for
     * screens that keep the keyboard open or handle it themselves.
     */
    public void setIsDetectInputMethodEvent(boolean detect) {
        mDetectInputMethodEvent = detect;
    }

    /**
     * Called when the swipe closes the screen; closes it as the back key does.
     */
    protected void onSlideClose() {
        onBackPressed();
    }
}
