/*
 * Lays children out left to right and starts a new row whenever the next child, with its left and
 * right margins, would pass the layout's width. It can also cut the shown children down to the
 * first three rows and later put them back. onMeasure sizes the layout from the row split.
 * onLayout redoes that split, stores it in rows and lineHeights, and places each child. limitRows
 * trims by those stored rows, and restoreAllViews re-adds what limitRows saved in allViews.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * rows and lineHeights are rebuilt on every onLayout and share indexes: lineHeights.get(i) is the
 * tallest child height plus vertical margins in rows.get(i).
 */
public class FlowLayout extends ViewGroup {
    // 按行存储所有的子View
    List<List<View>> rows = new ArrayList<>();
    /**
     * Holds every child as it was just before limitRows trimmed them. restoreAllViews re-adds
     * children from this list and then empties it.
     */
    List<View> allViews = new ArrayList<>();
    // 声明行高集合
    private List<Integer> lineHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The measured width is always the size in widthMeasureSpec, whatever its mode, and the height
     * is the sum of the row heights. Example: width 300, with three children that are 120 px wide
     * and 50 px tall counting margins. Widths 120 and 240 fit, 360 wraps, so there are two rows
     * and the height is 100. Padding is not subtracted, and with no children the height is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得当前控件的测量宽度
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 声明一个宽度的临时变量
        int tempWidth = 0;
        int tempHeight = 0;
        // 声明一个行高的临时变量,代表每一行的行高
        int measureHeight = 0;
        int lineHeight = 0;
        // 1) 测量所有子控件，获得其测量的宽度和高度
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // 获得指定位置的子View
            View childAt = getChildAt(i);
            // 测量子View，获得其宽度和高度
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            // 获得子View的布局参数
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childAt.getLayoutParams();
            // 获得子View测量宽度和高度的值
            int childMeasureWidth = childAt.getMeasuredWidth();
            int childMeasureHeight = childAt.getMeasuredHeight();
            //第一个View高度确定
            if (i == 0) {
                // The first child's height plus its vertical margins starts the first row. A 40 px
                // child with 5 px top and bottom margins gives lineHeight 50.
                lineHeight = childMeasureHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                tempHeight = 0;
            }
            // 2) 根据子控件位置设置flowlayout的宽度和高度
            // FlowLayout的测量宽度：所有View的宽度之和 + 他们所占margin的总和
            if ((childMeasureWidth + tempWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin) > sizeWidth) {
                // 记录最大的行宽
                measureHeight = Math.max(measureHeight, tempWidth);
                // FlowLayout的测量高度：将所有子View的高度进行相加
                tempHeight += lineHeight;
                // 换行后从当前子View的宽度开始累加（含margin）
                tempWidth = childMeasureWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                // The child that wraps opens the new row, so its height replaces the finished
                // row's height instead of being compared with it.
                lineHeight = childMeasureHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            } else {
                // 设置该行的宽度累加值
                tempWidth += childMeasureWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                // 设置控件的高度
                lineHeight = Math.max(lineHeight, (childMeasureHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin));
            }
            // 到最后一个子View时，对他的宽度进行比较，取其大者
            if (i == childCount - 1) {
                measureHeight = Math.max(measureHeight, tempWidth);
                // The last row is never closed by a wrap, so its height is added once the final
                // child is in it.
                tempHeight += lineHeight;
            }
        }

        // 3) 根据子控件的的宽度和高度保存FlowLayout的值
        // 根据FlowLayout计算的宽度和高度大小来设置布局
        // 将计算的宽度和高度保存到系统中
        super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Repeats onMeasure's split against getWidth(), so the rows match the measured ones when the
     * layout gets the width it measured. A child wider than the layout still gets its own row. If
     * that child comes first, an empty row of height 0 is recorded before it, because even with
     * lineWidth 0 it exceeds the width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 让原先的布局测量值清空，保证重新的测量之间没有冲突
        rows.clear();
        lineHeights.clear();
        // 1) 获得当前控件的宽度
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;
        // 用来存储每行的child
        List<View> lineViews = new ArrayList<>();
        // 2) 将所有的子View划分到同一行，在遍历子View获取每个子View的宽度和高度
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            // 获得子View的宽度和高度
            MarginLayoutParams childLayoutParams = (MarginLayoutParams) childAt.getLayoutParams();
            int childMeasureWidth = childAt.getMeasuredWidth();
            int childMeasureHeight = childAt.getMeasuredHeight();
            // 3) 根据子View的宽度和行高符合条件，就划分到一起，不符合就换行
            // 第一行显示的数量： 当前行的宽度 + 当前child的宽度 与parent的宽度大小
            // 如果大于parent的宽度就需要换行
            if ((childMeasureWidth + lineWidth + childLayoutParams.leftMargin + childLayoutParams.rightMargin) > width) {
                // 让最大的高度保存到集合中
                lineHeights.add(lineHeight);
                // 让存储子view的缓存集合保存到rows中
                rows.add(lineViews);
                // 换行就需要初始化新的值
                // 1) 让行宽归0 2）让行高为下一行的最高值 3）缓存集合换成下一次需要判断的list集合
                lineWidth = 0;
                // 计算后面一行的高度，并设置值
                lineHeight = childMeasureHeight + childLayoutParams.topMargin + childLayoutParams.bottomMargin;
                lineViews = new ArrayList<>();
            }
            // 4) 累加当前行的宽度
            lineWidth += childMeasureWidth + childLayoutParams.leftMargin + childLayoutParams.rightMargin;
            // 让高度找出当前行中的最大高度
            lineHeight = Math.max(lineHeight, (childMeasureHeight + childLayoutParams.topMargin + childLayoutParams.bottomMargin));
            lineViews.add(childAt);
        }
        // 保存最后一行的行高和子View
        lineHeights.add(lineHeight);
        // A row is only closed when a child fails to fit, so the open row is stored here; with no
        // children this is a single empty row.
        rows.add(lineViews);

        // 5） 将分好组的子控件进行摆放(layout)
        int left = 0;
        int top = 0;
        // This local count shadows the rows field, which is why the list is reached through
        // this.rows below.
        int rows = this.rows.size();
        for (int i = 0; i < rows; i++) {
            // 当前行需要显示的views
            List<View> lineViews2 = this.rows.get(i);
            // 当前行的最大的高度
            int lineHeight2 = lineHeights.get(i);

            // 遍历当前行的View集合，在指定的位置进行摆放
            for (int j = 0; j < lineViews2.size(); j++) {
                View child = lineViews2.get(j);
                // Gone children were counted when rows were split, but here they are skipped
                // without moving left, so no space is left for them.
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // 计算子View的四个位置
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                // 正式将子View的四个位置进行布局和摆放
                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // 让从左开始的位置归0
            left = 0;
            // 让top增加
            top += lineHeight2;
        }
    }

    // 使子View支持margin
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every child's parameters are cast to MarginLayoutParams in onMeasure and onLayout, so
        // children inflated from XML get that type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for other types makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams) when a child is added, which keeps those casts valid.
        return p instanceof MarginLayoutParams;
    }

    // 限制它的显示行数
    public final void limitRows() {
        // Posting defers the trim to the UI thread's message queue, where it reads rows as the
        // latest onLayout left them. If no layout pass has filled rows yet, n is 0, so every child
        // is removed and kept only in allViews.
        this.post(new Runnable() {
            @Override
            public void run() {
                // 只取前三行的数据
                int limit = 3;
                // rows.size()为当前有多少行，limit为需要保留的行数
                int n = limit > rows.size() ? rows.size() : limit;

                int childNum = 0;
                for (int i = 0; i < n; i++) {
                    List<View> views = rows.get(i);
                    // 累加前几行的View个数
                    childNum = childNum + views.size();
                }
                // 保存需要显示的View
                List<View> showView = new ArrayList<>();
                // onLayout filled rows by walking children in index order, so the first childNum
                // children are those on the first n rows. Example: rows of 4, 3, 5 and 2 views
                // give childNum 12, so children 12 and 13 are dropped.
                for (int i = 0; i < childNum; i++) {
                    View view = getChildAt(i);
                    showView.add(view);
                }
                // 移除前先将所有View保存到allViews集合
                // Children hidden by an earlier call stay in allViews until restoreAllViews
                // re-adds them.
                for (int i = 0, len = getChildCount(); i < len; i++) {
                    View view = getChildAt(i);
                    if (!allViews.contains(view)) {
                        allViews.add(view);
                    }
                }

                // 移除所有的View
                removeAllViews();
                // 添加相应行数的view
                for (View view : showView) {
                    // Adding views requests a new layout, which rebuilds rows from the kept
                    // children only, so a second call keeps the same set.
                    addView(view);
                }
            }
        });
    }

    // 恢复显示全部的View
    public final void restoreAllViews() {
        // If limitRows has not run, allViews is empty and the children are left as they are.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (allViews.isEmpty()) {
                    return;
                }
                // Every current child is removed and only allViews is re-added, in the order its
                // entries were recorded. A child added after limitRows that is not in allViews is
                // dropped here.
                removeAllViews();
                for (View view : allViews) {
                    addView(view);
                }
                allViews.clear();
            }
        });
    }
}
