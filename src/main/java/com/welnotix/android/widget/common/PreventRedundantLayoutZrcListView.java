package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;

import com.welnotix.android.widget.common.refresh.ZrcListView;

public class PreventRedundantLayoutZrcListView extends ZrcListView{
    boolean initialLayoutDone = false;

    public PreventRedundantLayoutZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The flag flips only when the posted runnable runs. Until then, layout requests take the
        // normal route, so the first pass still happens.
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
