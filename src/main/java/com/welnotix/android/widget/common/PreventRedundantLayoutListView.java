package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PreventRedundantLayoutListView extends ListView {

    boolean initialLayoutDone = false;

    public PreventRedundantLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The flag flips only when the posted runnable runs. Layout requests before that take the
        // normal route.
        post(new Runnable() {
            @Override
            public void run() {
                initialLayoutDone = true;
            }
        });

    }

    @Override
    public void requestLayout() {

        // After that, requests never reach the parents. Only the children are laid out again, so
        // size changes of the list itself are not picked up.
        if (!initialLayoutDone) {
            super.requestLayout();

        } else {
            // We don't do any layout pass other than the ListView's own.
            // This way the listview children will not get re-measured
            // Layout the list.
            layoutChildren();

            // Redraw.
            invalidate();
        }
    }

}
