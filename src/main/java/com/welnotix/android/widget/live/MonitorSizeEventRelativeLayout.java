/*
 * Infers the soft keyboard opening and closing from changes in height between measure passes. When
 * the height shrinks by more than 100dp in the same orientation and the resumed activity is a
 * LiveActivity or MobileLiveActivity, it sets the decor background to white, turns soft input on
 * and posts INPUT_METHOD_OPENED. A matching growth clears the background, turns soft input off and
 * posts INPUT_METHOD_CLOSED. lastHeight and orientation carry the values from the previous pass.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;

public class MonitorSizeEventRelativeLayout extends RelativeLayout {
    /**
     * Stays 0 until the first measure, so that pass only records a height and never reports a
     * change.
     */
    private int lastHeight;
    private int orientation;

    public MonitorSizeEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int orientation = getResources().getConfiguration().orientation;

        // The threshold in pixels. For example, if dpToPx(100) gives 300, a drop from 1920 to 1100
        // (820px) counts as the keyboard opening, while a drop from 1920 to 1800 does not.
        int diff = DisplayUtils.dpToPx(100);

        if (lastHeight != 0) {
            // The orientation must match the previous pass, so a resize caused by rotation is not
            // taken for the keyboard.
            if (height < lastHeight && orientation == this.orientation && (lastHeight - height) > diff) {
                Activity activity = ActivityManager.getInstance().getResumedActivity();

                // Other activities get no background change, flag or notification, although the
                // height is still recorded.
                if (activity instanceof LiveActivity || activity instanceof MobileLiveActivity) {
                    activity.getWindow().getDecorView().setBackgroundResource(R.drawable.white);

                    InputMethodUtils.setSoftInputEnabled(true);

                    DataChangeNotification.getInstance().notifyObservers(IssueKey.INPUT_METHOD_OPENED);
                }

            } else if (height > lastHeight && orientation == this.orientation && (height - lastHeight) > diff) {
                Activity activity = ActivityManager.getInstance().getResumedActivity();

                if (activity instanceof LiveActivity || activity instanceof MobileLiveActivity) {
                    activity.getWindow().getDecorView().setBackgroundResource(0);
                    InputMethodUtils.setSoftInputEnabled(false);

                    DataChangeNotification.getInstance().notifyObservers(IssueKey.INPUT_METHOD_CLOSED);
                }
            }
        }

        // Recorded on every pass, including small or no changes, so the next comparison is always
        // against the latest height.
        lastHeight = height;

        this.orientation = getResources().getConfiguration().orientation;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
