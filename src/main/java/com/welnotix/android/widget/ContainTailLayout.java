/*
 * Lays out exactly two children side by side, vertically centred, with the second starting where
 * the first ends. When both do not fit in the given width, the first child is narrowed so the
 * second keeps its full measured width and ends at the right padding. onMeasure enforces the
 * two-child rule and does the narrowing. onLayout repeats the same width arithmetic from the
 * measured sizes to place both children.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * @类描述: 末尾对齐布局
 * 
 */
public class ContainTailLayout extends ViewGroup
{

    public ContainTailLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (getChildCount() != 2)
        {
            // Any child count other than two fails at measure time rather than producing a partial
            // layout.
            throw new IllegalArgumentException("must be containsLoginInfo double children.");
        }

        // The container takes the spec's full width size whatever its mode, so WRAP_CONTENT
        // behaves like a fixed width here.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // 计算容器的大小
        View child0 = getChildAt(0);
        View child1 = getChildAt(1);
        // Height is the taller child only; top and bottom padding are not added to it.
        int height = Math.max(child0.getMeasuredHeight(), child1.getMeasuredHeight());
        this.setMeasuredDimension(widthSize, height);

        // 特殊处理child0细节
        int parentPaddingLeft = getPaddingLeft();
        int parentPaddingRight = getPaddingRight();
        int totalWidth = parentPaddingLeft + parentPaddingRight + child0.getMeasuredWidth() + child1.getMeasuredWidth();
        // Example: width 300, padding 10 on each side and child widths 200 and 120 give 340 > 300,
        // so 280 is available and the first child is re-measured with 160.
        if (totalWidth > widthSize)
        {
            int totalSpace = widthSize - parentPaddingLeft - parentPaddingRight;
            int width0 = totalSpace - child1.getMeasuredWidth();
            // Padding is added back because measureChild subtracts the parent's padding from this
            // spec before building the child's spec.
            measureChild(child0, MeasureSpec.makeMeasureSpec(width0 + parentPaddingLeft + parentPaddingRight, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        View child0 = getChildAt(0);
        View child1 = getChildAt(1);

        int width = r - l;
        int height = b - t;

        // 计算父控件中的偏移位置
        int parentPaddingLeft = getPaddingLeft();
        int parentPaddingTop = getPaddingTop();
        int parentPaddingRight = getPaddingRight();
        int parentPaddingBottom = getPaddingBottom();

        // child0右侧和child1左侧对齐
        // child0特殊处理细节
        int maxWidth = child0.getMeasuredWidth() + parentPaddingLeft + parentPaddingRight + child1.getMeasuredWidth();
        int child0Width = child0.getMeasuredWidth();
        if (maxWidth > width)
        {
            // Same clamp as in onMeasure, so the first slot ends where the second child begins
            // even if the first child's measured width is larger.
            child0Width = width - parentPaddingLeft - parentPaddingRight - child1.getMeasuredWidth();
        }

        // 计算高度中心位置
        int centerY = parentPaddingTop + (height - parentPaddingTop - parentPaddingBottom) / 2;

        layoutChild(child0, parentPaddingLeft, child0Width, centerY);
        // The second child starts at the first slot's right edge, so the two meet with no gap.
        layoutChild(child1, child0Width + parentPaddingLeft, child1.getMeasuredWidth(), centerY);
    }

    private static void layoutChild(View child, int left, int width, int centerY)
    {
        // Top and bottom sit half the measured height on each side of centerY.
        child.layout(left, centerY - child.getMeasuredHeight() / 2, left + width,
                centerY + child.getMeasuredHeight() / 2);
    }

}
