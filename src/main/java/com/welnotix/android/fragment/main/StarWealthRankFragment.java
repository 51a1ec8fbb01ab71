/*
 * Hosts four ranking lists (day, week, month and total) for one ranking kind, in a pager that
 * cannot be swiped and changes pages only through four tab layouts. newInstance stores the kind in
 * the arguments, and onCreate reads it back. onCreateView picks a heading text by the kind and
 * builds one RankListFragment per period with it. Tab clicks go through onClick to switchTab,
 * which restyles all four tabs and moves the pager; the pager's own page callbacks do nothing.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.widget.common.IndexViewPager;

import java.util.ArrayList;
import java.util.List;

public class StarWealthRankFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Argument key under which newInstance stores the ranking kind.
     */
    public static final String RANK_SORT = "rank_type";

    /**
     * Tab indices, which are also pager positions and indices into mSelectedTabBg.
     */
    private static final int TAB_DAY_RANK_INDEX = 0;
    private static final int TAB_WEEK_RANK_INDEX = 1;
    private static final int TAB_MONTH_RANK_INDEX = 2;
    private static final int TAB_TOTAL_RANK_INDEX = 3;

    /**
     * Index of the tab selected last; onCreateView starts it at the day tab.
     */
    private int mCurrentIndex;
    private Fragment mCurFragment;
    private IndexViewPager mPager;

    private LinearLayout mDayRankTab;
    private LinearLayout mWeekRankTab;
    private LinearLayout mMonthRankTab;
    private LinearLayout mTotalRankTab;

    /**
     * Ranking kind: 0 selects the star heading and any other value the rich-user heading; every
     * page receives it too.
     */
    private int mRankSort;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    /**
     * Background of a selected tab, by tab index: the outer tabs get left and right shapes, and
     * the two middle tabs a plain color.
     */
    private final int[] mSelectedTabBg = { R.drawable.shape_fav_star_tab_bg_left, R.color.color_fav_second_tab_text,
        R.color.color_fav_second_tab_text, R.drawable.shape_fav_star_tab_bg_right };

    public static StarWealthRankFragment newInstance(int rankSort) {
        StarWealthRankFragment fragment = new StarWealthRankFragment();
        // Keeping the kind in the argument bundle lets it survive when the framework re-creates
        // the fragment.
        Bundle args = new Bundle();
        args.putInt(RANK_SORT, rankSort);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, mRankSort stays 0, so the star heading is shown.
            mRankSort = bundle.getInt(RANK_SORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rank_detail, null);
        mPager = (IndexViewPager) v.findViewById(R.id.time_rank_detail);
       TextView textView = (TextView)v.findViewById(R.id.wealth_star_detail);
        if (this.mRankSort == 0){
            textView.setText(getString(R.string.rank_star_detail));
        }
        else {
            textView.setText(getString(R.string.rank_rich_user_detail));
        }

        mDayRankTab = (LinearLayout) v.findViewById(R.id.id_day_rank_layout);
        mWeekRankTab = (LinearLayout) v.findViewById(R.id.id_tab_rank_week_layout);
        mMonthRankTab = (LinearLayout) v.findViewById(R.id.id_tab_rank_month_layout);
        mTotalRankTab = (LinearLayout) v.findViewById(R.id.id_tab_rank_total_layout);

        mDayRankTab.setOnClickListener(this);
        mWeekRankTab.setOnClickListener(this);
        mMonthRankTab.setOnClickListener(this);
        mTotalRankTab.setOnClickListener(this);

        String[] tabTitles = getResources().getStringArray(R.array.time_rank_tab_text);

        // Cleared first because the list is a field and onCreateView can run again for the same
        // fragment, which would otherwise add four more pages.
        mFragmentList.clear();
        mCurrentIndex = TAB_DAY_RANK_INDEX;
        mCurFragment = RankListFragment.newInstance(mRankSort, "day");
        mFragmentList.add(mCurFragment);
        mFragmentList.add(RankListFragment.newInstance(mRankSort, "week"));
        mFragmentList.add(RankListFragment.newInstance(mRankSort, "month"));
        mFragmentList.add(RankListFragment.newInstance(mRankSort, "total"));

        // Adapter order matches the tab indices, from position 0 for day to 3 for total.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), tabTitles, mFragmentList);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(this);
        // Keeps one page on each side alive next to the visible one.
        mPager.setOffscreenPageLimit(1);
        // Swiping is off, so pages change only through switchTab.
        mPager.setPagingEnabled(false);
        mPager.setCurrentItem(TAB_DAY_RANK_INDEX, true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }




    /**
     * A selected tab gets its background by index and white text; an unselected one gets a
     * transparent background and the rank tab item color. Every child of the container is cast to
     * TextView, so a tab layout may hold only text views.
     */
    private void selectTab(int type, ViewGroup container, boolean isSelected) {
        container.setBackgroundResource(isSelected ? mSelectedTabBg[type] : R.color.transparent);
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ((TextView) container.getChildAt(i)).setTextColor(getResources().getColor(
                isSelected ? R.color.white : R.color.color_rank_tab_item_selected));
        }
    }

    /**
     * Does nothing when the pager is missing or the index is already current, so clicking the day
     * tab right after creation changes nothing. Otherwise it styles exactly one tab as selected,
     * then moves the pager to that position.
     */
    private void switchTab(int index) {
        if (mPager != null && mCurrentIndex != index) {
            mCurrentIndex = index;
            switch (mCurrentIndex) {
            case TAB_DAY_RANK_INDEX:
                selectTab(TAB_DAY_RANK_INDEX, mDayRankTab, true);
                selectTab(TAB_WEEK_RANK_INDEX, mWeekRankTab, false);
                selectTab(TAB_MONTH_RANK_INDEX, mMonthRankTab, false);
                selectTab(TAB_TOTAL_RANK_INDEX, mTotalRankTab, false);
                break;
            case TAB_WEEK_RANK_INDEX:
                selectTab(TAB_DAY_RANK_INDEX, mDayRankTab, false);
                selectTab(TAB_WEEK_RANK_INDEX, mWeekRankTab, true);
                selectTab(TAB_MONTH_RANK_INDEX, mMonthRankTab, false);
                selectTab(TAB_TOTAL_RANK_INDEX, mTotalRankTab, false);
                break;
            case TAB_MONTH_RANK_INDEX:
                selectTab(TAB_DAY_RANK_INDEX, mDayRankTab, false);
                selectTab(TAB_WEEK_RANK_INDEX, mWeekRankTab, false);
                selectTab(TAB_MONTH_RANK_INDEX, mMonthRankTab, true);
                selectTab(TAB_TOTAL_RANK_INDEX, mTotalRankTab, false);
                break;
            case TAB_TOTAL_RANK_INDEX:
                selectTab(TAB_DAY_RANK_INDEX, mDayRankTab, false);
                selectTab(TAB_WEEK_RANK_INDEX, mWeekRankTab, false);
                selectTab(TAB_MONTH_RANK_INDEX, mMonthRankTab, false);
                selectTab(TAB_TOTAL_RANK_INDEX, mTotalRankTab, true);
                break;

            default:
                selectTab(TAB_DAY_RANK_INDEX, mDayRankTab, true);
                selectTab(TAB_WEEK_RANK_INDEX, mWeekRankTab, false);
                selectTab(TAB_MONTH_RANK_INDEX, mMonthRankTab, false);
                selectTab(TAB_TOTAL_RANK_INDEX, mTotalRankTab, false);
                break;
            }
            mPager.setCurrentItem(mCurrentIndex);

        }
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
    }

    @Override
    public void onClick(View view) {
        // Maps each tab layout id to its index; clicks from other views are ignored.
        final int id = view.getId();
        if (id == R.id.id_day_rank_layout) {
            switchTab(TAB_DAY_RANK_INDEX);
        } else if (id == R.id.id_tab_rank_week_layout) {
            switchTab(TAB_WEEK_RANK_INDEX);
        } else if (id == R.id.id_tab_rank_month_layout) {
            switchTab(TAB_MONTH_RANK_INDEX);
        } else if (id == R.id.id_tab_rank_total_layout) {
            switchTab(TAB_TOTAL_RANK_INDEX);
        }
    }
}
