/*
 * Floating, draggable pad of four sound-effect buttons. onTouch stores the raw screen position,
 * then feeds the touch to a GestureDetector. A press highlights the item under the finger, a drag
 * moves the window within screen margins, and a tap posts the item index to soundHandler.
 * soundHandler plays the matching effect file while the window is showing. showAtRightCenter must
 * run first, because item lookup and drag clamping both use the size it measures.
 */
package com.welnotix.android.widget.popwindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.common.BasePopupWindow;
import com.welnotix.android.widget.live.bottom.combo.StrokeGradientDrawable;

import java.io.FileInputStream;

public class MobileMoveSoundPopWindow extends BasePopupWindow implements View.OnTouchListener {
    private View           contentView;
    private Context        context;
    /**
     * Number of equal-height rows the content is split into for hit testing and highlighting.
     */
    private final int      itemCount = 4;

    private int            highlightColor;
    private int            normalColor;
    /**
     * Pixel margins that bound where a drag may put the window's top-left corner.
     */
    private int            topMargin = DisplayUtils.dpToPx(80);
    private int            leftMargin = DisplayUtils.dpToPx(12);
    private int            rightMargin = DisplayUtils.dpToPx(12);
    private int            bottomMargin = DisplayUtils.dpToPx(55);

    private GestureDetector gestureDetector;
    private Point           downPoint;
    private Point           rawTouchPoint;
    /**
     * Index of the pressed item; set to -1 once a drag starts, and -1 when indexAt finds no row.
     */
    private int             selectedIndex;

    private int popupWidth;
    private int popupHeight;

    private StrokeGradientDrawable highlightDrawable;

    public MobileMoveSoundPopWindow(View contentView) {
        super(contentView);

        this.contentView = contentView;
        context = contentView.getContext();

        // Zero is a fully transparent color, so resetting an item to normalColor clears its
        // highlight.
        normalColor = 0;
        highlightColor = context.getResources().getColor(R.color.primary_text_color_60);

        // 设置弹出窗体的View
        this.setContentView(this.contentView);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // downPoint is relative to the content view, so it records where inside the popup
                // the finger landed.
                downPoint = new Point((int) e.getX(), (int) e.getY());
                selectedIndex = indexAt(e);
                highlightItem(selectedIndex, highlightColor);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // A drag clears the press highlight and drops the selection.
                highlightItem(selectedIndex, normalColor);

                selectedIndex  = -1;

                // Subtracting the in-popup offset keeps the finger on the same spot of the window
                // as it moves. E.g. raw x 900 with down x 50 gives a left edge of 850; with a
                // 1080-pixel screen, a 200-pixel popup and a 36-pixel right margin, that is
                // clamped to 844.
                int x = rawTouchPoint.x - downPoint.x;
                int y = rawTouchPoint.y - downPoint.y;

                if (x < leftMargin) {
                    x = leftMargin;

                } else if (x > DisplayUtils.getScreenWidth() - popupWidth - rightMargin) {
                    x = DisplayUtils.getScreenWidth() - popupWidth - rightMargin;
                }

                if (y < topMargin) {
                    y = topMargin;
                } else if (y > DisplayUtils.getScreenHeight() - popupHeight - bottomMargin) {
                    y = DisplayUtils.getScreenHeight() - popupHeight - bottomMargin;
                }

                // Passing -1 for width and height keeps the current size while moving.
                update(x, y, -1, -1);

                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The item index is handed to soundHandler as a message instead of being played
                // here directly.
                highlightItem(selectedIndex, normalColor);

                /** play sound **/
                Message msg = new Message();
                msg.arg1 = selectedIndex;
                soundHandler.sendMessage(msg);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                highlightItem(selectedIndex, normalColor);
                return super.onDoubleTapEvent(e);
            }
        });
        // Long press is off, so a held finger stays a press that can still end in a tap or a drag.
        gestureDetector.setIsLongpressEnabled(false);
        this.contentView.setOnTouchListener(this);
    }

    public final void showAtRightCenter(View parent) {
        // Measuring with 0, 0 (unspecified) gives the content's natural size, which indexAt and
        // drag clamping then use. The window opens against the right edge and centered vertically;
        // e.g. a 400-pixel popup on a 1920-pixel screen gets y = 760.
        getContentView().measure(0, 0);
        popupHeight = getContentView().getMeasuredHeight();
        popupWidth = getContentView().getMeasuredWidth();

        showAtLocation(parent, Gravity.NO_GRAVITY, DisplayUtils.getScreenWidth() - popupWidth - rightMargin, DisplayUtils.getScreenHeight() / 2 - popupHeight / 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /**
         * 获取绝对位置
         */
        rawTouchPoint = new Point((int) event.getRawX(), (int) event.getRawY());
        // rawTouchPoint is set before the detector runs so that onScroll sees the current finger
        // position in screen coordinates.
        return gestureDetector.onTouchEvent(event);
    }

    private int indexAt(MotionEvent event) {
        // Divides the local y by the integer row height and returns the highest row whose start is
        // at or above it. E.g. with popupHeight 400 each row is 100, so y 250 gives 2.5 and index
        // 2, and a negative y gives -1.
        float height = event.getY() / (popupHeight / itemCount);
        for (int i = itemCount - 1; i >= 0; i--) {
            if (height >= i) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Created during construction, so it handles messages on the looper of the thread that built
     * the window. msg.arg1 is the zero-based item index and maps to a one-based two-digit name:
     * index 0 becomes sound_effect_01. Any failure opening or playing the file is only logged.
     */
    private Handler soundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isShowing()) {
                try {
                    String soundPath = LiveUtils.getSoundEffectPath(String.format("sound_effect_%02d", msg.arg1 + 1));
                    if (!TextUtils.isEmpty(soundPath)) {
                        WrapZegoApiManager.getInstance().startAuxAudio(new FileInputStream(soundPath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    private void highlightItem(int position, int backgroundColor) {
        // A negative position, or one of itemCount or more, leaves every item unchanged.
        if (position >= 0) {
            View view = null;
            for (int i = 0; i < itemCount; i++) {
                if (i == position) {
                    // Items are found by adding the position to R.id.sound_item0, so the four item
                    // ids must be consecutive.
                    view = contentView.findViewById(i + R.id.sound_item0);
                    break;
                }
            }
            if (view != null) {
                StateListDrawable background = new StateListDrawable();
                int radius;

                // Each call builds a new rounded rectangle with a 40dp corner radius for all
                // states, replacing the view's previous background.
                highlightDrawable = new StrokeGradientDrawable(new GradientDrawable());
                highlightDrawable.getGradientDrawable().setShape(GradientDrawable.RECTANGLE);
                highlightDrawable.setColor(backgroundColor);
                radius = DisplayUtils.dpToPx(40);
                highlightDrawable.setCornerRadius(radius);

                background.addState(StateSet.WILD_CARD, highlightDrawable.getGradientDrawable());
                // Older API levels take the deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackgroundDrawable(background);
                } else {
                    view.setBackground(background);
                }
            }
        }
    }
}
