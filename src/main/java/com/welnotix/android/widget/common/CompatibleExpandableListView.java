/*
 * An ExpandableListView that measures its height as if given almost unlimited room, so it grows to
 * show every group and child row instead of scrolling within a bounded height.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CompatibleExpandableListView extends ExpandableListView {

    public CompatibleExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatibleExpandableListView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
