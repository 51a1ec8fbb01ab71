/*
 * A FrameLayout that infers whether the soft keyboard is open from changes in its own measured
 * height between measure passes. A shrink marks the keyboard open and a growth marks it closed;
 * each change is recorded in InputMethodUtils' flag, broadcast through the DataChangeNotification
 * singleton, and shown by painting the root view white or transparent. Every touch first hides the
 * keyboard if that flag says it is open, then goes to an optional listener, then is dispatched
 * normally. The only state kept between calls is the last measured height.
 */
package com.welnotix.android.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.InputMethodUtils;

public class DetectSoftInputEventFrameLayout extends FrameLayout {
    /**
     * Called with every touch before normal dispatch; null means no callback.
     */
    private OnDispatchTouchEventListener dispatchTouchListener;
    /**
     * Height from the previous onMeasure; it stays 0 until the first pass, which is why the first
     * pass only records a value.
     */
    private int previousHeight;
    /**
     * While true, a touch hides the soft input whenever InputMethodUtils reports it as open.
     */
    private boolean hideInputOnTouch = true;
    /**
     * While true, dispatchTouchEvent returns true without calling the superclass, so children
     * never receive the event.
     */
    private boolean interceptTouch = false;

    public DetectSoftInputEventFrameLayout(Context context) {
        this(context, null);
    }

    public DetectSoftInputEventFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectSoftInputEventFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    public final void setDispatchTouchEventListener(OnDispatchTouchEventListener l) {
        this.dispatchTouchListener = l;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // Example: previous height 1920 and new height 1100 means the keyboard opened. Going back
        // to 1920 means it closed. Equal heights send nothing, so repeated passes at one size do
        // not repeat the notification.
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // The first measurement only records the height
        if (previousHeight != 0) {
            if (height < previousHeight) {
                InputMethodUtils.setSoftInputEnabled(true);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED);
                final View root = getRootView();
                if (root != null) {
                    root.setBackgroundColor(Color.WHITE);
                }
            } else if (height > previousHeight) {
                InputMethodUtils.setSoftInputEnabled(false);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_CLOSED);
                final View root = getRootView();
                if (root != null) {
                    root.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        // Recorded after the comparison so the next pass compares against this one.
        previousHeight = height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The flag is the shared value also set by onMeasure. Hiding needs an Activity, so a view
        // created with any other context never hides the keyboard here.
        if (InputMethodUtils.isSoftInputEnabled() && this.getContext() instanceof Activity) {
            if (hideInputOnTouch) {
                InputMethodUtils.hideSoftInput((Activity) this.getContext());
            }
        }
        if (dispatchTouchListener != null) {
            dispatchTouchListener.onDispatchTouch(event);
        }
        // Because of the short-circuit, the superclass runs only when interceptTouch is false; the
        // listener above has already seen the event either way.
        return interceptTouch || super.dispatchTouchEvent(event);
    }

    private InputMethodUtils.OnSoftInputEventListener softInputEventListener;

    public final void clearSoftInputEventListener() {
        this.softInputEventListener = null;
    }

    public final void setHideInputOnTouch(boolean hide) {
        this.hideInputOnTouch = hide;
    }

    public final void clearTouchIntercept() {
        this.interceptTouch = false;
    }

    /**
     * Callback that sees each touch event reaching this layout before its children do.
     */
    public interface OnDispatchTouchEventListener {
        void onDispatchTouch(MotionEvent motionEvent);
    }
}
