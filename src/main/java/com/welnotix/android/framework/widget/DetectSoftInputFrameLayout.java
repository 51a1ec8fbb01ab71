/*
 * A FrameLayout that detects the soft keyboard by comparing the window's visible display frame
 * with the root view's height after each global layout. If more than a quarter of the root height
 * is hidden, the keyboard counts as open. Each change updates InputMethodUtils' flag and
 * broadcasts INPUT_METHOD_OPENED or INPUT_METHOD_CLOSED. The layout listener is built in a
 * Runnable posted from the constructor and is re-registered on attach and removed on detach.
 * Touches hide the keyboard while it is flagged open.
 */
package com.welnotix.android.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.InputMethodUtils;

public class DetectSoftInputFrameLayout extends FrameLayout {

    private boolean hideInputOnTouch = true;

    public DetectSoftInputFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Posting defers building and registering the listener until the view's queue runs this
        // Runnable. Until then globalLayoutListener is null, and onAttachedToWindow skips it.
        post(new Runnable() {
            @Override
            public void run() {
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindowVisibleDisplayFrame(r);
                        int visibleFrameHeight = r.bottom - r.top;
                        // Only a change in visible height is reported. Since visibleHeight starts
                        // at 0, the first layout always sends one notification.
                        if (visibleFrameHeight != visibleHeight) {
                            int screenHeight = getRootView().getHeight();
                            // The soft input is considered open when it covers more than a quarter of the screen
                            if (screenHeight - visibleFrameHeight > screenHeight / 4) {
                                InputMethodUtils.setSoftInputEnabled(true);
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED);
                            } else {
                                InputMethodUtils.setSoftInputEnabled(false);
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_CLOSED);
                            }
                            visibleHeight = visibleFrameHeight;
                        }
                    }
                };
                getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        });
    }

    /**
     * Null until the posted Runnable runs; the attach and detach hooks check for this.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (globalLayoutListener != null) {
            // Removing before adding keeps the listener registered once, even if the view is
            // attached again.
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (globalLayoutListener != null) {
            // Unregistered so the observer stops calling into a view that has left the window.
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Visible frame height at the last reported change; 0 before the first layout.
     */
    int visibleHeight;

    public interface OnDispatchTouchEventListener {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same rule as the event-detecting layout: hiding needs an Activity context and
        // hideInputOnTouch still true.
        if (InputMethodUtils.isSoftInputEnabled() && this.getContext() instanceof Activity) {
            if (hideInputOnTouch) {
                InputMethodUtils.hideSoftInput((Activity) this.getContext());
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
