/*
 * Hosts two gift-rank lists, this week's and last week's, as pages of a pager that cannot be
 * swiped. Because of that, the only way to change page is a click on one of the two tab layouts.
 * onCreateView builds both list pages, wires the tab clicks and wires an underlined link that
 * opens the weekly-star web page. onClick maps the clicked tab to a page index. switchTab then
 * restyles both tabs through selectTab before moving the pager, and mCurrentIndex records the
 * shown page so a repeated click on the same tab does nothing.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.widget.common.IndexViewPager;

import java.util.ArrayList;
import java.util.List;

public class WeekGiftRankFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    private IndexViewPager mPager;
    private LinearLayout mCurrentWeekRankTab;
    private LinearLayout mLastWeekRankTab;
    /**
     * Page list handed to the pager adapter: position 0 is the current-week list and position 1
     * the last-week list, matching the two TAB_ index constants.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private Fragment mCurFragment;

    public static final String RANK_SORT = "rank_type";                 //排行榜类型键值

    /**
     * Index of the page the tabs are styled for; switchTab compares against it to skip clicks on
     * the tab already shown.
     */
    private int mCurrentIndex;
    private static final int TAB_CURRNET_WEEK_RANK_INDEX = 0;
    private static final int TAB_LAST_WEEK_RANK_INDEX = 1;

    public static WeekGiftRankFragment newInstance()
    {
        return new WeekGiftRankFragment();
    }

    public WeekGiftRankFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_gift_week_rank_detail, null);
        mPager = (IndexViewPager) rootView.findViewById(R.id.time_rank_detail);
        mCurrentWeekRankTab = (LinearLayout) rootView.findViewById(R.id.id_gift_current_week_rank_layout);
        mLastWeekRankTab = (LinearLayout) rootView.findViewById(R.id.id_tab_gift_last_week_layout);
        TextView h5Text = (TextView) rootView.findViewById(R.id.id_detail_h5);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched back on by the next line.
        h5Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        h5Text.getPaint().setAntiAlias(true);
        h5Text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), BannerActivity.class);
                // BannerActivity receives the page address from APIConfig under the "click_url"
                // key and the screen title under "title".
                intent.putExtra("click_url", APIConfig.getWeekStarUrl());
                intent.putExtra("title", "礼物周星详情");
                getActivity().startActivity(intent);
            }
        });
        mCurrentWeekRankTab.setOnClickListener(this);
        mLastWeekRankTab.setOnClickListener(this);

        String[] weekTitle = getResources().getStringArray(R.array.gift_week_rank_tab_text);

        // The list is a field that outlives the view, so clearing it first keeps exactly two pages
        // when the view is created again for the same fragment instance.
        mFragmentList.clear();
        // Resets the tracked index to the current week because the pager is put on page 0 below; a
        // first click on the current-week tab is therefore ignored by switchTab.
        mCurrentIndex = TAB_CURRNET_WEEK_RANK_INDEX;
        mCurFragment = GiftRankListFragment.newInstance("week");
        mFragmentList.add(mCurFragment);
        mFragmentList.add(GiftRankListFragment.newInstance("last_week"));

        mPager.setAdapter(new FragmentViewPagerAdapter(this.getChildFragmentManager(), weekTitle, mFragmentList)); // 添加ViewPager页卡
        mPager.setOnPageChangeListener(this);
        // With only two pages, an offscreen limit of one keeps both list fragments alive, so
        // switching tabs does not rebuild the other list.
        mPager.setOffscreenPageLimit(1);
        // Swiping is turned off, so pages change only through switchTab, which styles the tabs
        // itself; the page-change callbacks below are left empty.
        mPager.setPagingEnabled(false);
        mPager.setCurrentItem(TAB_CURRNET_WEEK_RANK_INDEX, true);
        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    /**
     * Selected backgrounds indexed by tab position: index 0 (current week) gets the left-hand
     * shape and index 1 (last week) the right-hand shape.
     */
    private final int[] mSelectedTabBg =
            {R.drawable.shape_fav_star_tab_bg_left, R.drawable.shape_fav_star_tab_bg_right};

    /**
     * Gives the tab its selected background or a transparent one, then colours each child white
     * when selected or with the rank-tab colour otherwise; every child of the tab must be a
     * TextView or the cast throws ClassCastException.
     */
    private void selectTab(int position, ViewGroup tab, boolean selected)
    {
        tab.setBackgroundResource(selected ? mSelectedTabBg[position] : R.color.transparent);
        int count = tab.getChildCount();
        for (int i = 0; i < count; i++)
        {
            ((TextView) (tab.getChildAt(i)))
                    .setTextColor(getResources().getColor(selected ? R.color.white
                            : R.color.color_rank_tab_item_selected));
        }
    }

    private void switchTab(int newIndex)
    {
        // Returns before the view exists (mPager null) and when the tab is already current, so
        // repeated clicks do no work.
        if (mPager == null || mCurrentIndex == newIndex)
        {
            return;
        }
        mCurrentIndex = newIndex;
        switch (newIndex)
        {
            case TAB_CURRNET_WEEK_RANK_INDEX:
                selectTab(TAB_CURRNET_WEEK_RANK_INDEX, mCurrentWeekRankTab, true);
                selectTab(TAB_LAST_WEEK_RANK_INDEX, mLastWeekRankTab, false);
                break;
            case TAB_LAST_WEEK_RANK_INDEX:
                selectTab(TAB_CURRNET_WEEK_RANK_INDEX, mCurrentWeekRankTab, false);
                selectTab(TAB_LAST_WEEK_RANK_INDEX, mLastWeekRankTab, true);
                break;
            // onClick only passes 0 or 1; any other value styles the current-week tab as selected
            // yet still hands that value to setCurrentItem.
            default:
                selectTab(TAB_CURRNET_WEEK_RANK_INDEX, mCurrentWeekRankTab, true);
                selectTab(TAB_LAST_WEEK_RANK_INDEX, mLastWeekRankTab, false);
                break;
        }
        mPager.setCurrentItem(newIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Tabs are matched by view id; a click from any other view falls through the switch and is
        // ignored.
        switch (v.getId())
        {
            case R.id.id_gift_current_week_rank_layout:
                switchTab(TAB_CURRNET_WEEK_RANK_INDEX);
                break;
            case R.id.id_tab_gift_last_week_layout:
                switchTab(TAB_LAST_WEEK_RANK_INDEX);
                break;
        }
    }
}
