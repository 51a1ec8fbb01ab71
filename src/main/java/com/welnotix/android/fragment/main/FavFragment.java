/*
 * Hosts a two-page pager, a star page and a family page, and keeps it in step with a scrollable
 * tab bar. Tab taps move the pager through selectTabItem, and page changes select the matching
 * tab, so either side drives the other. The last selected page is held as the current fragment,
 * and update, refresh and sliding-up calls are forwarded to it when it implements them. Page
 * selections can also be reported to Sensors analytics.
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
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.widget.common.CompatibleViewPager;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        OnSlidingUpListener, RefreshDelayWithoutData, Updatable, ScrollableTabGroup.OnTabChangeListener {
	/**
	 * Keeps one page on each side of the current one alive, which with two pages retains both.
	 */
	private static final int OFF_SCREEN_PAGE = 1;
	private View mView;
	private ScrollableTabGroup mFavNavigation;
	private CompatibleViewPager mViewPager;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Target for the forwarded update, refresh and sliding-up calls; starts as the star page and
	 * then follows onPageSelected.
	 */
	private Fragment mCurrentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		mCurrentFragment = FavStarFragment.newInstance();
		
		mFragmentList.add(mCurrentFragment);
		mFragmentList.add(FamilyStarFragment.newInstance());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and pager are built once and reused. A later call only detaches the cached view
		// by emptying its old parent, which also removes any siblings, so the view can be attached
		// again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_fav, null);
			mViewPager = (CompatibleViewPager) mView
					.findViewById(R.id.content_viewpager);
			mViewPager.disableIntercept();
			mViewPager.setAdapter(new FragmentViewPagerAdapter(
					getFragmentManager(), getResources().getStringArray(
							R.array.fav_tab_text), mFragmentList));
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);
		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		// The tab group is looked up and given its listener on every view creation, not only the
		// first.
		mFavNavigation = (ScrollableTabGroup) mView
				.findViewById(R.id.action_bar_fav_navigation);

		mFavNavigation.setOnTabChangeListener(this);

		return mView;
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The current fragment is switched before the refresh, so the refresh reaches the newly
		// selected page.
		mCurrentFragment = mFragmentList.get(position);
		mFavNavigation.selectTab(position);
		refreshDelayWithoutData();
		try {
			// Tracking happens only when the configured device id equals this class's simple name.
			// Any exception while building or sending the event is printed and swallowed, so
			// paging carries on.
			if(SensorsConfig.deviceId.equals(FavFragment.class.getSimpleName())) {
				if(position == 0) {
					JSONObject properties = new JSONObject();
					properties.put("type", SensorsConfig.FollowModuleType.STAR.getLabel());
					SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("follow_module", properties);
				} else if(position == 1) {
					JSONObject properties = new JSONObject();
					properties.put("type", SensorsConfig.FollowModuleType.FAMILY.getLabel());
					SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("follow_module", properties);
				} else if(position == 2) {
					JSONObject properties = new JSONObject();
					properties.put("type", SensorsConfig.FollowModuleType.FRIEND.getLabel());
					SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("follow_module", properties);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update() {
		if(mCurrentFragment instanceof Updatable) {
			((Updatable) mCurrentFragment).update();
		}
	}
	
	@Override
	public void refreshDelayWithoutData() {
		if(mCurrentFragment instanceof RefreshDelayWithoutData) {
			((RefreshDelayWithoutData) mCurrentFragment).refreshDelayWithoutData();
		}
	}

	@Override
	public void slidingUp() {
		if(mCurrentFragment instanceof OnSlidingUpListener) {
			((OnSlidingUpListener) mCurrentFragment).slidingUp();
		}
	}

	@Override
	public void onTabChanged(ScrollableTabGroup group, View target, int index) {
		selectTabItem(index);
	}
	
	/**
	 * Does nothing until the pager exists; when the item changes, the pager reports back through
	 * onPageSelected, which then updates the tab bar.
	 */
	public void selectTabItem(int index) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(index);
		}
	}

}
