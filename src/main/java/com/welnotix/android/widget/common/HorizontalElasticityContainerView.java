/*
 * Keeps a ViewPager anchored on its middle page: whenever a swipe settles on any page other than
 * index 1, the pager is sent back to index 1, so the side pages spring back.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HorizontalElasticityContainerView extends ViewPager {

	public HorizontalElasticityContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements OnPageChangeListener {
		HorizontalElasticityContainerView container = HorizontalElasticityContainerView.this;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 滚动到指定的页面后，重新定位到中间页
			switch (position) {
			case 1:
				break;
			default:
				// This call raises onPageSelected(1) again, which lands in case 1 and ends the
				// loop.
				container.setCurrentItem(1);
				break;
			}
		}

	}
}
