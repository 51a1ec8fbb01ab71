/*
 * Hosts four ranking pages in a pager with a tab group above it: two StarWealthRankFragment sorts,
 * a weekly gift ranking and a wonder gift ranking. Tab changes move the pager, and page selection
 * moves the tab back, which keeps the two in step. Swiping is turned off after setup, so pages
 * change only through the tabs. The close button finishes the host activity.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.IndexViewPager;
import com.welnotix.android.widget.common.ScrollableTabGroup;

import java.util.ArrayList;
import java.util.List;

public class RankPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ScrollableTabGroup.OnTabChangeListener {
    /** 角标编号 */
    public static int STAR_RANK_TAB_SORT = 0;
    /**
     * Tab indices; they must match both the order of the rank_tab_text titles and the order in
     * which pages are added to mFragmentList.
     */
    public static int RICH_USER_RANK_TAB_SORT = 1;
    public static int GIFT_WEEK_STAR_RANK_TAB_SORT = 2;
    public static int WONDER_DAY_RANK_TAB_SORT = 3;
    private IFontTextView mBackBtn;

	/** ViewPager */
	private IndexViewPager mPager;

	/** 选项卡 */
	private ScrollableTabGroup mTab;

	/** Fragment列表 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();

	/** 当前Fragment */
	private Fragment mCurFragment;

	public static RankPageFragment newInstance() {
		return new RankPageFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rank_page_fragment, null);
		mBackBtn = (IFontTextView) view.findViewById(R.id.img_abc_close);
		
        mPager = (IndexViewPager) view.findViewById(R.id.rank_pager);

        // Paging is turned off again at the end of setup, leaving tab taps as the only way to
        // switch pages.
        mPager.setPagingEnabled(true);
        
        mTab = (ScrollableTabGroup) view.findViewById(R.id.action_bar_fav_navigation);

        String[] titles = getResources().getStringArray(R.array.rank_tab_text);
        // The first page starts as the current fragment, and later tab changes update it.
        mCurFragment = StarWealthRankFragment.newInstance(STAR_RANK_TAB_SORT);
        mFragmentList.add(mCurFragment); 
        mFragmentList.add(StarWealthRankFragment.newInstance(RICH_USER_RANK_TAB_SORT));
		mFragmentList.add(WeekGiftRankFragment.newInstance());
		mFragmentList.add(WonderGiftRankFragment.newInstance());
		mPager.setAdapter(new FragmentViewPagerAdapter(getFragmentManager(), titles, mFragmentList));
        mPager.setOnPageChangeListener(this);
        // One page on each side of the current one stays alive, so neighbours are not rebuilt when
        // tabs change.
        mPager.setOffscreenPageLimit(1);
        mTab.setOnTabChangeListener(this);
        mPager.setPagingEnabled(false);
        mBackBtn.setOnClickListener(this);
        
		return view;
	}

	@Override
	public void onTabChanged(ScrollableTabGroup tabGroup, View currentTab,
			int position) {
        if (mPager != null) {
            // The position must be below the number of pages added in onCreateView (four), or the
            // list lookup throws.
            mCurFragment = mFragmentList.get(position);
            mPager.setCurrentItem(position, true);
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab group in step when the pager changes page, including changes started by
		// onTabChanged.
		mTab.setCurrentTab(position);
	}

    @Override
    public void onClick(View view) {
        // Only the close button is handled; it ends the whole host activity rather than just this
        // fragment.
        if(view == mBackBtn) {
            getActivity().finish();
        }
    }
}
