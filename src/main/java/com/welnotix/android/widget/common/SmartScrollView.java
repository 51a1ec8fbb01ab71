package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报告滚动位置、并在滚到底部时通知的 ScrollView。
 */
public class SmartScrollView extends ScrollView {

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();
    }

    public interface OnSmartScrollListener {
        void onScroll(int scrollY);
    }

    private ISmartScrollChangedListener smartScrollChangedListener;
    private OnSmartScrollListener onSmartScrollListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSmartScrollChangedListener(ISmartScrollChangedListener listener) {
        smartScrollChangedListener = listener;
    }

    public void setOnSmartScrollListener(OnSmartScrollListener listener) {
        onSmartScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onSmartScrollListener != null) {
            onSmartScrollListener.onScroll(t);
        }
        // 只在向下滚到底部的那一次通知。
        if (smartScrollChangedListener != null && t > oldt && getChildCount() > 0
                && t + getHeight() >= getChildAt(0).getMeasuredHeight() + getPaddingBottom()) {
            smartScrollChangedListener.onScrolledToBottom();
        }
    }
}
