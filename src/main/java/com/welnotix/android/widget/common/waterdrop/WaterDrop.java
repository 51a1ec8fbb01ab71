package com.welnotix.android.widget.common.waterdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 未读数的小红点：可以拖动，拖得足够远松手就消失（标为已读）并通知监听。
 */
public class WaterDrop extends TextView {

    private DropCover.OnDragCompeteListener onDragCompeteListener;
    private final int[] location = new int[2];

    public WaterDrop(Context context) {
        super(context);
    }

    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterDrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragCompeteListener(DropCover.OnDragCompeteListener listener) {
        onDragCompeteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DropCover cover = CoverManager.getInstance().getDropCover();
        if (cover == null || cover.getParent() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                getLocationOnScreen(location);
                int[] coverLocation = new int[2];
                cover.getLocationOnScreen(coverLocation);
                cover.startDrag(location[0] - coverLocation[0] + getWidth() / 2f,
                        location[1] - coverLocation[1] + getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f);
                setVisibility(INVISIBLE);
                return true;
            case MotionEvent.ACTION_MOVE:
                cover.getLocationOnScreen(location);
                cover.updateDrag(event.getRawX() - location[0], event.getRawY() - location[1]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean broken = event.getActionMasked() == MotionEvent.ACTION_UP
                        && cover.getDragDistance() >= CoverManager.getInstance().getMaxDragDistance();
                cover.stopDrag();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (broken) {
                    setVisibility(GONE);
                    if (onDragCompeteListener != null) {
                        onDragCompeteListener.onDragComplete();
                    }
                } else {
                    setVisibility(VISIBLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
