/*
 * PagerAdapter over a list of already built views, where each page's object is the view itself.
 * instantiateItem adds the view at that position to the container and returns it, isViewFromObject
 * compares identity, and destroyItem removes the view again. A null list gives zero pages.
 */
package com.welnotix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 类描述：滑动翻页adapter
 *
 */
public class ViewPagerAdapter<T extends View> extends PagerAdapter {
    private List<T> views;

    public ViewPagerAdapter(final List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

}
