/*
 * Backs a ViewPager with a fixed list of fragments and a parallel array of tab titles, where
 * position i uses titles[i] and fragments.get(i).
 */
package com.welnotix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter{
	private String[] titles = null;
	private List<Fragment> fragments;

	public FragmentViewPagerAdapter(final FragmentManager fragmentManager,String[] titles,List<Fragment> fragments) {
		super(fragmentManager);
		this.titles = titles;
		this.fragments = fragments;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
	/**
	 * The page count comes from titles, so fragments needs at least as many entries.
	 */
	@Override
	public int getCount() {
		return titles.length;
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
