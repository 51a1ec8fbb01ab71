package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * 一排标签：子视图（布局里写的，或 {@link #setTabs(String[])} 按标题建的）就是各个标签，同一时刻只有一个
 * 处于选中状态。点击未选中的标签时选中它，并通知 {@link OnTabChangeListener}。标签右上角可显示小红点。
 */
public class ScrollableTabGroup extends LinearLayout implements View.OnClickListener {

    public interface OnTabChangeListener {
        void onTabChanged(ScrollableTabGroup tabGroup, View tab, int position);
    }

    /** Other name callers use for {@link OnTabChangeListener}. */
    public interface OnTabChangedListener extends OnTabChangeListener {
    }

    private OnTabChangeListener onTabChangeListener;
    private int currentTab = -1;
    private final Set<Integer> dots = new HashSet<Integer>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollableTabGroup(Context context) {
        super(context);
        dotPaint.setColor(Color.RED);
    }

    public ScrollableTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
    }

    /** 按标题重建标签，选中第一个（不通知）。 */
    public void setTabs(String[] titles) {
        removeAllViews();
        dots.clear();
        currentTab = -1;
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(0);
    }

    /** 只改变选中的标签，不通知监听。 */
    public void selectTab(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /** 回到第一个标签，不通知监听。 */
    public void reset() {
        selectTab(0);
    }

    /** 在最后一个标签上显示小红点。 */
    public void showDot() {
        if (getChildCount() > 0) {
            dots.add(getChildCount() - 1);
            invalidate();
        }
    }

    public void hideDot(int position) {
        if (dots.remove(position)) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float radius = 4 * getResources().getDisplayMetrics().density;
        for (int index : dots) {
            if (index < getChildCount()) {
                View tab = getChildAt(index);
                canvas.drawCircle(tab.getRight() - radius * 2, tab.getTop() + radius * 2, radius, dotPaint);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        if (currentTab < 0 && getChildCount() > 0) {
            currentTab = 0;
            getChildAt(0).setSelected(true);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void setOnTabChangedListener(OnTabChangeListener listener) {
        setOnTabChangeListener(listener);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 选中给定位置的标签并通知监听；位置越界时不做任何事。
     */
    public void setCurrentTab(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        selectTab(position);
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(this, getChildAt(position), position);
        }
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        if (index >= 0 && index != currentTab) {
            setCurrentTab(index);
        }
    }
}
