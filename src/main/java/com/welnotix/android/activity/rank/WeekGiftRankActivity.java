/*
 * Shows gift rankings for this week and last week as two pages in a ViewPager, with a tab strip in
 * the custom action bar that follows the pager. onCreate sets up the action bar, attaches the
 * pager to a shared fragment list and then adds the two fragments. Swipes reach onPageSelected,
 * which moves the tab and the current fragment; tab taps reach onTabChanged, which moves the
 * pager. The visible fragment, if it implements RefreshDelayWithoutData, is refreshed on each page
 * change and on resume.
 */
package com.welnotix.android.activity.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.fragment.main.GiftRankListFragment;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.main.ActionBarCustomTabView;

import java.util.ArrayList;
import java.util.List;

public class WeekGiftRankActivity extends BaseSlideClosableActivity implements
        ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangeListener {

    /**
     * Index 0 is this week and index 1 last week, which must match the order of
     * R.array.week_rank_id.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private Fragment mCurFragment;
    private ActionBarCustomTabView mCustomTabView;

    /**
     * With only two pages, a limit of two keeps both fragments alive whichever is shown.
     */
    private static final int OFF_SCREEN_PAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_viewpager);
        initActionBar();
        mViewPager = (ViewPager) findViewById(R.id.content_viewpager);
        // The same array gives the tab labels in initActionBar, so tabs and pages line up.
        final String[] weekRankIds = getResources().getStringArray(R.array.week_rank_id);
        mViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), weekRankIds,
                mFragmentList));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);
        // This week's page is position 0 and the first current fragment.
        mCurFragment = GiftRankListFragment.newInstance("week");
        mFragmentList.add(mCurFragment);
        mFragmentList.add(GiftRankListFragment.newInstance("last_week"));
    }

    private void initActionBar() {
        mCustomTabView = new ActionBarCustomTabView(this);
        getActionBarController().setCustomView(mCustomTabView);
        getActionBarController().showCustomPage();
        getActionBarController().setActionBarHeight(getResources().getDimensionPixelSize(R.dimen.action_bar_second_page_max_height));
        // The title comes from the activity's own title, so no intent extra is needed to start
        // this screen.
        mCustomTabView.setTitle(getTitle().toString());
        mCustomTabView.setTabs(R.array.week_rank_id);
        mCustomTabView.setTabChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes whichever page was current when the activity left the screen.
        if (mCurFragment instanceof RefreshDelayWithoutData) {
            ((RefreshDelayWithoutData) mCurFragment).refreshDelayWithoutData();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCustomTabView.setSelectedTab(position);
        // For example, swiping to position 1 makes the last_week fragment current and asks it to
        // refresh.
        mCurFragment = mFragmentList.get(position);
        if (mCurFragment instanceof RefreshDelayWithoutData) {
            ((RefreshDelayWithoutData) mCurFragment).refreshDelayWithoutData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(ScrollableTabGroup parent, View tabView,
                             int position) {
        // A tab change echoed back from onPageSelected finds the pager already on that position,
        // so nothing is set.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }
}
