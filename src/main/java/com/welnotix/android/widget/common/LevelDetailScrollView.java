/*
 * ScrollView that builds its own content: a vertical LinearLayout holding a LevelDetailView, with
 * top padding from DisplayUtils.dpToPx(24). It registers as that view's scroll listener, and each
 * onScrollParent call scrolls this view to the given offset after a 200 ms delay.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welnotix.android.framework.utils.DisplayUtils;

public class LevelDetailScrollView extends ScrollView implements LevelDetailView.OnScrollParentListener {
    private LinearLayout container;
    public LevelDetailView levelDetailView;
    private final int gap = 20;
    private int scrollOffset;

    public LevelDetailScrollView(Context context) {
        super(context);
    }

    public LevelDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container exists only when this two-argument constructor runs, which is the one
        // layout inflation uses, and onFinishInflate adds to it.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        levelDetailView = new LevelDetailView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        levelDetailView.setLayoutParams(lp);
        levelDetailView.setPadding(0, DisplayUtils.dpToPx(24), 0, 0);
        levelDetailView.setScrollListener(this);
        container.addView(levelDetailView);
        addView(container);
    }

    @Override
    public void onScrollParent(final int offset) {
        // scrollOffset keeps half the offset while the delayed scroll uses the full value; an
        // offset of 300 stores 150 and scrolls to y 300.
        scrollOffset = offset / 2;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, offset);
            }
        },200);
    }

}
