/*
 * Hold-to-talk button that turns a press, drag and release into recording callbacks. On press it
 * records the touch Y and start time, changes its background and text, and blocks parent
 * interception. Dragging upward more than 90dp toggles a cancel zone, and the release reports a
 * cancel, a short press under two seconds, or a normal release. With no listener set, it behaves
 * as a plain Button.
 */
package com.welnotix.android.widget.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

public class RecordButton extends Button {
    private OnStateChangeListener stateListener;
    private float touchStartY;
    private boolean inCancelZone;
    private long pressStartTime;
    /**
     * Threshold in pixels, computed once when the class loads.
     */
    private static final int cancelDistance = DisplayUtils.dpToPx(90);

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnStateChangeListener listener = stateListener;
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture away during the hold; the
                // default branch releases this.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchStartY = event.getY();
                listener.onRecordStart();
                pressStartTime =System.currentTimeMillis();
                setBackgroundResource(R.drawable.shape_group_voice_press_bg);
                setText(R.string.chat_voice_btn_pressed);
                break;
            case MotionEvent.ACTION_MOVE:
                // moving far enough upwards enters the cancel zone
                boolean moveYInCancelZone = (touchStartY - event.getY()) > cancelDistance;
                // Callbacks fire only on transitions. Example: start Y 500 with a 270px threshold
                // enters the zone once Y drops below 230; moving back calls onRecordStart again.
                if (moveYInCancelZone != inCancelZone) {
                    if (moveYInCancelZone) {
                        setText(R.string.chat_voice_btn_move);
                        listener.onEnterCancelZone();
                    } else {
                        setText(R.string.chat_voice_btn_pressed);
                        listener.onRecordStart();
                    }
                    inCancelZone = moveYInCancelZone;
                }
                break;
            // Extra fingers touching or lifting do not affect the press.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            // Handles ACTION_UP, ACTION_CANCEL and any other action, so a cancelled gesture ends
            // like a release. Example: lifting after 1500 ms outside the zone calls onShortPress.
            default:
                setBackgroundResource(R.drawable.shape_group_voice_bg);
                setText(R.string.chat_voice_btn_normal);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (inCancelZone) {
                    listener.onReleaseCancel();
                } else if (System.currentTimeMillis() - pressStartTime < 2000) {
                    listener.onShortPress();
                } else {
                    listener.onRecordRelease();
                }
                inCancelZone = false;
                break;
        }
        // Always consuming the event keeps later move and up events for this gesture coming to
        // this button.
        return true;
    }

    public interface OnStateChangeListener {
        void onRecordStart();

        void onEnterCancelZone();

        void onReleaseCancel();
        
        void onShortPress();

        void onRecordRelease();
    }
}
