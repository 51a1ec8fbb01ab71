package com.welnotix.android.widget.common.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * 第一个头部视图滚出屏幕后仍钉在列表顶部的 {@link ZrcListView}。
 */
public class PinnedHeaderZrcListView extends ZrcListView {

    private View pinnedHeader;

    public PinnedHeaderZrcListView(Context context) {
        super(context);
    }

    public PinnedHeaderZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addHeaderView(View v) {
        if (pinnedHeader == null) {
            pinnedHeader = v;
        }
        super.addHeaderView(v);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 头部已不在可见行中时，在顶部再画一遍。
        if (pinnedHeader != null && pinnedHeader.getParent() != this && pinnedHeader.getMeasuredHeight() > 0
                && getFirstVisiblePosition() > 0) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            pinnedHeader.draw(canvas);
            canvas.restore();
        }
    }
}
