/*
 * Feeds a ViewPager from a list of TabItem entries. The page count is the list size, and each
 * position's title and fragment come from the item at that index; the fragment is created on first
 * request.
 */
package com.welnotix.android.widget.common.slidingtabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SlidingTabPageAdapter extends FragmentPagerAdapter {
	private final List<TabItem> items;

	public SlidingTabPageAdapter(FragmentManager fragmentManager, List<TabItem> items) {
		super(fragmentManager);
		this.items = items;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).getTitle();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fragment getItem(int position) {
		return items.get(position).getFragment();
	}
}
