/*
 * Pages through a fixed list of fragments in a ViewPager: getItem returns the fragment at the page
 * index, and getCount returns the list's size.
 */
package com.welnotix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MobilePanelFragmentViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so the list must not be null and its order decides the page order.
     */
    private List<Fragment> fragments;

    public MobilePanelFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
