/*
 * Serves a caller-supplied fragment list to a ViewPager, recording each created fragment by
 * position as a ScrollTabHolder and wiring it to the shared tab holder. FragmentPagerAdapter calls
 * getItem only when a page's fragment is not already in the FragmentManager. As a result,
 * getHolders holds only the pages created so far, and setTabHolder must be called before those
 * pages are created.
 */
package com.welnotix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolder;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;

import java.util.List;

public class ScrollPagerAdapter extends FragmentPagerAdapter {

    private SparseArrayCompat<ScrollTabHolder> holders = new SparseArrayCompat<ScrollTabHolder>();
    private List<Fragment> fragments;
    private String[] titles;
    private ScrollTabHolder tabHolder;

    public ScrollPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public final void setTabHolder(ScrollTabHolder tabHolder) {
        this.tabHolder = tabHolder;
    }

    public final void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public final void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must have an entry for every fragment position.
        return titles[position];
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment must be a ScrollTabHolderFragment, or this cast fails.
        ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) fragments.get(position);
        holders.put(position, fragment);
        if (tabHolder != null) {
            fragment.setScrollTabHolder(tabHolder);
        }
        return fragment;
    }

    public final SparseArrayCompat<ScrollTabHolder> getHolders() {
        return holders;
    }

}
