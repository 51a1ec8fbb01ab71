/*
 * Builds the emoticon keyboard: one ViewPager whose pages are grids over the all_expression array,
 * split into five groups at the fixed boundaries 80, 116, 153, 191 and 214. The title tabs and the
 * row of image tabs both jump to the first page of a group. onPageSelected keeps both rows in step
 * with swiping by selecting the group's tab, highlighting its image tab and showing that group's
 * row of dots. The page-count constants and the grid loops must use the same number of emoticons
 * per page, or the pages and indicators drift apart.
 */
package com.welnotix.android.widget.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p/>
 * 表情面板
 */
public class ExpressionPanel extends RelativeLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ScrollableTabGroup.OnTabChangeListener {
    private ViewPager viewPager;

    /**
     * Holds the pages in pager order: 4 common, 3 meme, 3 pri, 3 vip and 2 mPri, 15 in all.
     * bindEditText and setGridValue fan out to each of them.
     */
    private List<ExpressionGridView> gridViews;

    private ScrollableTabGroup titleTabGroup;
    private LinearLayout imageTabLayout;

    /**
     * There is one row of dots per group. The visible row is chosen in onPageSelected, and its dot
     * for the page within the group is selected.
     */
    private LinearLayout commonIndicator;
    private LinearLayout memeIndicator;
    private LinearLayout vipIndicator;
    private LinearLayout priIndicator;
    private LinearLayout mPriIndicator;
    /**
     * The first 80 entries at 20 per page (21 cells less the delete key): 80 / 20 = 4 pages.
     */
    private static final int commonPageCount = (int) Math.ceil(80 / 20.0);
    /**
     * Entries 80-115 at 14 per page (15 cells less the delete key): 36 / 14 = 2.57, rounded up to
     * 3 pages.
     */
    private static final int memePageCount = (int) Math.ceil((116 - 80) / 14.0);
    /**
     * Entries 116-152: 37 / 14 = 2.64, rounded up to 3 pages.
     */
    private static final int vipPageCount = (int) Math.ceil((153 - 116) / 14.0);
    /**
     * Entries 153-190 on 18-cell pages: 38 / 17 = 2.24, rounded up to 3 pages.
     */
    private static final int priPageCount = (int) Math.ceil((191 - 153) / 17.0);
    /**
     * Entries 191-213: 23 / 14 = 1.64, rounded up to 2 pages.
     */
    private static final int mPriPageCount = (int) Math.ceil((214 - 191) / 14.0);

    public ExpressionPanel(Context context) {
        super(context);
        initViews(context);
    }

    public ExpressionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Runs from both constructors, so every view field the other methods use is set once
     * construction returns.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.layout_expression, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager_expression);
        viewPager.setOnPageChangeListener(this);

        // Groups slice this list with subList up to index 214. The array therefore needs at least
        // 214 entries, or construction throws IndexOutOfBoundsException.
        List<String> expressionList = Arrays.asList(getResources().getStringArray(R.array.all_expression));
        int pageCount = expressionList.size();

        gridViews = new ArrayList<>();
        int start;
        int end;
        // Each page has rows times columns cells, and one cell is reserved for the delete key, so
        // a page holds rows * columns - 1 emoticons.
        int pageRowCount = 3;
        int pageColumnCount = 7;

        // 普通
        for (int i = 0; i < commonPageCount; i++) {
            // Page i covers [20i, 20i + 20), capped at 80, which gives 0-20, 20-40, 40-60 and
            // 60-80.
            start = i * (pageRowCount * pageColumnCount - 1);
            end = start + (pageRowCount * pageColumnCount - 1);
            end = Math.min(end, 80);
            ExpressionGridView commonGridView =
                    new ExpressionGridView(getContext(), pageRowCount * pageColumnCount, pageColumnCount);
            // For this group the offset passed last equals start, because the group begins at
            // entry 0.
            commonGridView
                    .setExpressions(expressionList, expressionList.subList(start, end), false, false, false, false, start);
            gridViews.add(commonGridView);
        }

        // meme
        pageRowCount = 3;
        pageColumnCount = 5;
        for (int i = 0; i < memePageCount; i++) {
            // Page i covers [80 + 14i, 94 + 14i), capped at 116, which gives 80-94, 94-108 and
            // 108-116. The last page holds 8 emoticons.
            start = i * (pageRowCount * pageColumnCount - 1) + 80;
            end = start + (pageRowCount * pageColumnCount - 1);
            end = Math.min(end, 116);
            ExpressionGridView memeGridView =
                    new ExpressionGridView(getContext(), pageRowCount * pageColumnCount, pageColumnCount);
            // The last argument is the page's offset within the meme group (0, 14, 28), not its
            // absolute start in the list.
            memeGridView.setExpressions(expressionList, expressionList.subList(start, end), true, false, false, false,
                    i * (pageRowCount * pageColumnCount - 1));
            gridViews.add(memeGridView);
        }

        // pri
        pageRowCount = 3;
        pageColumnCount = 6;
        for (int i = 0; i < priPageCount; i++) {
            // Page i covers [153 + 17i, 170 + 17i), capped at 191, which gives 153-170, 170-187
            // and 187-191. The offsets passed are 0, 17 and 34.
            start = i * (pageRowCount * pageColumnCount - 1) + 153;
            end = start + (pageRowCount * pageColumnCount - 1);
            end = Math.min(end, 191);
            ExpressionGridView priGridView =
                    new ExpressionGridView(getContext(), pageRowCount * pageColumnCount, pageColumnCount);
            priGridView.setExpressions(expressionList, expressionList.subList(start, end), false, false, true, false,
                    i * (pageRowCount * pageColumnCount - 1));
            gridViews.add(priGridView);
        }

        // vip
        pageRowCount = 3;
        pageColumnCount = 5;
        for (int i = 0; i < vipPageCount; i++) {
            // Page i covers [116 + 14i, 130 + 14i), capped at 153, which gives 116-130, 130-144
            // and 144-153. These pages are added after the pri pages, so they sit at pager
            // positions 10-12.
            start = i * (pageRowCount * pageColumnCount - 1) + 116;
            end = start + (pageRowCount * pageColumnCount - 1);
            end = Math.min(end, 153);
            ExpressionGridView vipGridView =
                    new ExpressionGridView(getContext(), pageRowCount * pageColumnCount, pageColumnCount);
            vipGridView.setExpressions(expressionList, expressionList.subList(start, end), false, true, false, false,
                    i * (pageRowCount * pageColumnCount - 1));
            gridViews.add(vipGridView);
        }

        // m_pri
        pageRowCount = 3;
        pageColumnCount = 5;
        for (int i = 0; i < mPriPageCount; i++) {
            // Page i covers [191 + 14i, 205 + 14i), capped at 214, which gives 191-205 and
            // 205-214.
            start = i * (pageRowCount * pageColumnCount - 1) + 191;
            end = start + (pageRowCount * pageColumnCount - 1);
            end = Math.min(end, 214);
            ExpressionGridView mPriGridView =
                    new ExpressionGridView(getContext(), pageRowCount * pageColumnCount, pageColumnCount);
            mPriGridView.setExpressions(expressionList, expressionList.subList(start, end), false, false, false, true,
                    i * (pageRowCount * pageColumnCount - 1));
            gridViews.add(mPriGridView);
        }

        // The pager shows the grids in the order they were added, and the tab handlers' page
        // offsets assume that order.
        viewPager.setAdapter(new ViewPagerAdapter<>(gridViews));

        titleTabGroup = (ScrollableTabGroup) findViewById(R.id.expression_title_tab);
        titleTabGroup.setOnTabChangeListener(this);
        titleTabGroup.setTabs(getResources().getStringArray(R.array.expression_bottom_classify_title));

        imageTabLayout = (LinearLayout) findViewById(R.id.expression_image_tab);
        // Every child of the image tab row goes to onClick. That method maps children 0-3 to their
        // groups and sends any other child to page 13.
        for (int i = 0; i < imageTabLayout.getChildCount(); i++) {
            imageTabLayout.getChildAt(i).setOnClickListener(this);
        }
        // Highlights the first image tab to match the pager's starting page 0.
        imageTabLayout.getChildAt(0).setBackgroundResource(R.color.main_bg);

        initIndicators();
    }

    public final void resetTabs() {
        titleTabGroup.reset();
    }

    private void initIndicators() {
        commonIndicator = (LinearLayout) findViewById(R.id.layout_common_expression_indicator);
        memeIndicator = (LinearLayout) findViewById(R.id.layout_meme_expression_indicator);
        vipIndicator = (LinearLayout) findViewById(R.id.layout_vip_expression_indicator);
        priIndicator = (LinearLayout) findViewById(R.id.layout_pri_expression_indicator);
        mPriIndicator = (LinearLayout) findViewById(R.id.layout_m_pri_expression_indicator);
        // Adds one dot per page of each group, with a 4 dp margin on each side.
        for (int i = 0; i < commonPageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            commonIndicator.addView(imageView, layoutParams);
        }
        for (int i = 0; i < memePageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            memeIndicator.addView(imageView, layoutParams);
        }

        for (int i = 0; i < priPageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            priIndicator.addView(imageView, layoutParams);
        }

        for (int i = 0; i < vipPageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            vipIndicator.addView(imageView, layoutParams);
        }

        for (int i = 0; i < mPriPageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            mPriIndicator.addView(imageView, layoutParams);
        }
        // Marks the first common dot to match page 0. Row visibility is not changed until
        // onPageSelected runs.
        updateIndicator(commonIndicator, 0);
    }

    /**
     * Forwards the same EditText to every page grid. The grids are built in the constructor, so
     * any call after construction reaches all 15 pages.
     */
    public final void bindEditText(EditText editText) {
        for (ExpressionGridView gridView : gridViews) {
            gridView.bindEditText(editText);
        }
    }

    /**
     * Passes the value unchanged to each page grid.
     */
    public final void setGridValue(final int value) {
        for (ExpressionGridView gridView : gridViews) {
            gridView.setGridValue(value);
        }
    }

    /**
     * Maps a title tab to the first page of its group: 0 -> 0, 1 -> 4, 2 -> 7, 3 -> 10, and any
     * other index -> 13.
     */
    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View selectedView, int selectedIndex) {
        if (selectedIndex == 0) {
            viewPager.setCurrentItem(0);
        } else if (selectedIndex == 1) {
            viewPager.setCurrentItem(commonPageCount);
        } else if (selectedIndex == 2) {
            viewPager.setCurrentItem(commonPageCount + memePageCount);
        } else if (selectedIndex == 3) {
            viewPager.setCurrentItem(commonPageCount + memePageCount + priPageCount);
        } else {
            viewPager.setCurrentItem(commonPageCount + memePageCount + priPageCount + vipPageCount);
        }
    }

    /**
     * Selects the dot at pageIndex and resets the rest. A pageIndex outside the row leaves every
     * dot unselected.
     */
    private static void updateIndicator(LinearLayout indicator, int pageIndex) {
        int count = indicator.getChildCount();
        for (int i = 0; i < count; i++) {
            indicator.getChildAt(i).setBackgroundResource(pageIndex == i ? R.drawable.img_expression_point_selected : R.drawable
                    .img_expression_point_normal);
        }
    }

    /**
     * Left empty, because tab and indicator state change only in onPageSelected.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears every image tab first, so only the tab picked by the branch below stays
        // highlighted. The branches use children 0-4, so the row needs at least five children.
        clearTabBackgrounds();
        // Pages 0-3 are common, and the page index is used directly as the dot index.
        if (position < commonPageCount) {
            titleTabGroup.setCurrentTab(0);
            updateIndicator(commonIndicator, position);
            commonIndicator.setVisibility(View.VISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTabLayout.getChildAt(0).setBackgroundResource(R.color.main_bg);
        } else if (position >= commonPageCount && position < commonPageCount + memePageCount) {
            titleTabGroup.setCurrentTab(1);
            position = position - commonPageCount;
            updateIndicator(memeIndicator, position);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.VISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTabLayout.getChildAt(1).setBackgroundResource(R.color.main_bg);
        } else if (position >= commonPageCount + memePageCount &&
                position < commonPageCount + memePageCount + priPageCount) {
            // Pages 7-9 select title tab 2 and image tab 2, and the dot index is the page minus 7.
            titleTabGroup.setCurrentTab(2);
            position = position - commonPageCount - memePageCount;
            updateIndicator(vipIndicator, position);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.VISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTabLayout.getChildAt(2).setBackgroundResource(R.color.main_bg);
        } else  if (position >= commonPageCount + memePageCount + priPageCount &&
                position < commonPageCount + memePageCount + priPageCount + vipPageCount) {
            // Pages 10-12, and the dot index is the page minus 10.
            titleTabGroup.setCurrentTab(3);
            position = position - commonPageCount - memePageCount - priPageCount;
            updateIndicator(priIndicator, position);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            priIndicator.setVisibility(View.VISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTabLayout.getChildAt(3).setBackgroundResource(R.color.main_bg);
        } else {
            // The remaining pages, 13-14, with the dot index being the page minus 13.
            titleTabGroup.setCurrentTab(4);
            position = position - commonPageCount - memePageCount - priPageCount - vipPageCount;
            updateIndicator(mPriIndicator, position);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.VISIBLE);
            imageTabLayout.getChildAt(4).setBackgroundResource(R.color.main_bg);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    /**
     * Highlights the tapped image tab at once, then moves the pager to the first page of that
     * tab's group, using the same offsets as onTabChanged.
     */
    @Override
    public void onClick(View view) {
        clearTabBackgrounds();
        view.setBackgroundResource(R.color.main_bg);
        if (view == imageTabLayout.getChildAt(0)) {
            viewPager.setCurrentItem(0);
        } else if (view == imageTabLayout.getChildAt(1)) {
            viewPager.setCurrentItem(commonPageCount);
        } else if (view == imageTabLayout.getChildAt(2)) {
            viewPager.setCurrentItem(commonPageCount + memePageCount);
        } else if (view == imageTabLayout.getChildAt(3)) {
            viewPager.setCurrentItem(commonPageCount + memePageCount + priPageCount);
        } else {
            viewPager.setCurrentItem(commonPageCount + memePageCount + priPageCount + vipPageCount);
        }
    }

    /**
     * Resets every image tab to white, and callers then highlight the one current tab.
     */
    private void clearTabBackgrounds() {
        for (int i = 0; i < imageTabLayout.getChildCount(); i++) {
            imageTabLayout.getChildAt(i).setBackgroundResource(R.color.white);
        }
    }
}
