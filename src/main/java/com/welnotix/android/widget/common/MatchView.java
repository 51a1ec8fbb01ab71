/*
 * Horizontal scroll view that passes each touch event it dispatches to DataChangeNotification
 * observers under ISSUE_DRAG_IN_PLAZA_LISTVIEW before handling it normally.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;

public class MatchView extends HorizontalScrollView {
    public MatchView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public MatchView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Notifying before super lets observers see the event even when a child consumes it.
        DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_DRAG_IN_PLAZA_LISTVIEW, ev);
        return super.dispatchTouchEvent(ev);
    }
}
