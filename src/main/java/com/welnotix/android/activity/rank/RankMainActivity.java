/*
 * Shows rankings of one type, picked by the integer extra "public_param_key", as four swipeable
 * pages (day, week, month, total) in a ViewPager, with a tab strip in the custom action bar kept
 * in step with it. onCreate builds the action bar, attaches the pager to a shared fragment list
 * and then fills that list. Swipes reach onPageSelected, which moves the tab and the current
 * fragment; tab taps reach onTabChanged, which moves the pager. The visible fragment, if it
 * implements RefreshDelayWithoutData, is refreshed on each page change and on resume.
 */
package com.welnotix.android.activity.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.fragment.main.RankListFragment;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.main.ActionBarCustomTabView;

import java.util.ArrayList;
import java.util.List;

public class RankMainActivity extends BaseSlideClosableActivity implements
        ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangeListener {

    /**
     * Pages in tab order: index i is the fragment for pager position i and tab i, so its order
     * must match R.array.rank_id.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    /**
     * Starts as the day page and is replaced in onPageSelected.
     */
    private Fragment mCurFragment;
    private ActionBarCustomTabView mCustomTabView;
    private String[] tabTitles;
    /**
     * Also indexes tabTitles to pick the action bar title, so it must be below that array's
     * length.
     */
    private int mRankType;
    /**
     * Keeps one page on each side of the visible one alive.
     */
    private static final int OFF_SCREEN_PAGE = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, so the activity closes before building any view.
        mRankType = getIntent().getIntExtra("public_param_key", -1);
        if (mRankType < 0) {
            finish();
            return;
        }

        // Loaded before initActionBar, which reads it.
        tabTitles = getResources().getStringArray(R.array.rank_main_tab_title_array);

        setContentView(R.layout.activity_content_viewpager);
        initActionBar();

        mViewPager = (ViewPager) findViewById(R.id.content_viewpager);
        // The adapter gets mFragmentList while it is still empty; the four fragments are added
        // below within this same onCreate.
        mViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.rank_id),
                mFragmentList));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);
        // The day page is added first, so it is position 0 and the first current fragment.
        mCurFragment = RankListFragment.newInstance(mRankType, "day");
        mFragmentList.add(mCurFragment);
        mFragmentList.add(RankListFragment.newInstance(mRankType, "week"));
        mFragmentList.add(RankListFragment.newInstance(mRankType, "month"));
        mFragmentList.add(RankListFragment.newInstance(mRankType, "total"));
    }

    private void initActionBar() {
        mCustomTabView = new ActionBarCustomTabView(this);
        getActionBarController().setCustomView(mCustomTabView);
        getActionBarController().showCustomPage();
        getActionBarController().setActionBarHeight(getResources().getDimensionPixelSize(R.dimen.action_bar_second_page_max_height));
        mCustomTabView.setTitle(tabTitles[mRankType]);
        mCustomTabView.setTabs(R.array.rank_id);
        mCustomTabView.setTabChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the visible page on each return to the activity, not only on page changes.
        if (mCurFragment instanceof RefreshDelayWithoutData) {
            ((RefreshDelayWithoutData) mCurFragment).refreshDelayWithoutData();
        }
        // Sets the shared SensorsConfig channel to the list label each time this screen resumes.
        SensorsConfig.channelName = SensorsConfig.VideoChannelType.LIST.getLabel();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCustomTabView.setSelectedTab(position);
        // position indexes mFragmentList directly; for example, selecting position 2 makes the
        // month page current and asks it to refresh.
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
        // If the tab change came from setSelectedTab in onPageSelected, the pager is already on
        // that position and nothing is done.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }
}
