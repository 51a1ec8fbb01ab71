/*
 * A row of equally weighted tabs, one per adapter page, kept in step with a ViewPager. The code
 * expects applyDefaultStyle and setTabTexts to have run before populateTabs, because the helper
 * SlidingTabStrip colours each tab using those ids and texts. Tab clicks move the pager without
 * smooth scrolling, and page selections come back to the strip to recolour the tabs. Pager
 * callbacks are also forwarded to an optional outside listener.
 */
package com.welnotix.android.widget.common.slidingtabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.waterdrop.WaterDrop;

/**
 * 自定义标签页
 */
public class SlidingTabLayout extends LinearLayout {

	private static final int DEFAULT_TAB_PADDING = DisplayUtils.dpToPx(24);
	private final SlidingTabStrip tabStrip;
	/**
	 * Layout inflated for each tab; 0 means a plain IFontTextView is built instead.
	 */
	private int tabLayoutRes;
	private int tabTitleId;
	private int tabIconId;
	/**
	 * Id of the WaterDrop badge inside a tab, used by setUnreadCount.
	 */
	private int unreadCountId;
	private String[] titles;
	private String[] iconTexts;

	/**
	 * Pager that tab clicks drive; while it is null, clicks change nothing.
	 */
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);

		tabStrip = new SlidingTabStrip(context, this);
	}

	/**
	 * 填充ViewPager数据
	 */
	public final void populateTabs(PagerAdapter adapter) {
		// Old tabs are dropped and the selection is reset to the first tab, so each call rebuilds
		// the row from scratch.
		removeAllViews();
		tabStrip.resetSelection();//重置选中
		final TabClickListener tabClickListener = new TabClickListener();//将TAB位置变化通知ViewPager
		
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;//TAB视图
			IFontTextView tabTitleView = null;//TAB名称
			IFontTextView tab_icon_font = null;//TAB图标
			if (tabLayoutRes != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabLayoutRes, this, false);
				// 获取TAB名称
				tabTitleView = (IFontTextView) tabView.findViewById(tabTitleId);
				// 获取TAB图标
				tab_icon_font = (IFontTextView) tabView.findViewById(tabIconId);
			}
			
			// Without a custom layout, a centred 12sp text view with 16dp padding serves as the
			// tab.
			if (tabView == null) {
				// Default tab view when no custom layout is set
				IFontTextView textView = new IFontTextView(getContext());
				tabView = textView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// If we're running on Honeycomb or newer, then we can use the
					// Theme's selectableItemBackground
					TypedValue outValue = new TypedValue();
					getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
					textView.setBackgroundResource(outValue.resourceId);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// If we're running on ICS or newer, enable all-caps
					textView.setAllCaps(true);
				}

				// Converts 16dp to pixels; at a density of 2.0 this is 32px.
				int padding = (int) (16.0F * getResources().getDisplayMetrics().density);
				textView.setPadding(padding, padding, padding, padding);
			}
			// A plain text tab serves as its own title view.
			if (tabTitleView == null && IFontTextView.class.isInstance(tabView)) {
				tabTitleView = (IFontTextView) tabView;
			}
			
			// The title comes from the adapter, not from the titles array.
			tabTitleView.setText(adapter.getPageTitle(i));
			
			// iconTexts is indexed by page, so it needs at least as many entries as the adapter
			// has pages.
			if (tab_icon_font != null) {
				tab_icon_font.setText(this.iconTexts[i]);
			}
			
			// Inflating with this layout as parent and attachToRoot false gives LinearLayout
			// params; weight 1 on each tab splits the width evenly.
			LayoutParams lp = (LayoutParams) tabView.getLayoutParams();
			lp.weight = 1;
			tabView.setOnClickListener(tabClickListener);
			addView(tabView);
		}
		// Colours are applied once all tabs are added, because the strip walks this layout's
		// children.
		tabStrip.updateTabColors();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 默认风格
	 */
	public final void applyDefaultStyle() {
		tabLayoutRes = R.layout.sliding_tab;
		tabTitleId = R.id.tab_text;
		tabIconId = R.id.tab_icon_font_text;
		unreadCountId = R.id.tab_unread_count_view;
		// The strip uses the same title and icon ids when it colours the tabs.
		tabStrip.initResourceIds();
	}

	/**
	 * 设置标签文字
	 */
	public final void setTabTexts(String[] iconTexts, String[] titles) {
		this.tabStrip.setTabTexts(iconTexts, titles);
		this.iconTexts = iconTexts;
		this.titles = titles;
	}

	/**
	 * 设置未读消息数
	 */
	public final void setUnreadCount(int count) {
		// Acts only when there are more than two tabs; the badge is looked up in the third tab
		// (index 2) and shown when the count is above zero.
		if (2 < this.getChildCount() && tabStrip != null) {
			for (int i = 0; i < this.getChildCount(); i++) {
				WaterDrop waterDrop = (WaterDrop) this.getChildAt(2).findViewById(unreadCountId);
				if (count > 0) {
					waterDrop.setVisibility(View.VISIBLE);
				} else {
					waterDrop.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * 页面变化监听
	 */
	public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * 关联ViewPager和监听事件
	 */
	public final void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already on the pager with the internal one, which forwards to
			// pageChangeListener.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());//监听ViewPager页面
		}
	}

	/**
	 * 自定义标签浮空的接口
	 */
	public interface TabColorizer {//用于调用外部自定义时的颜色变化
	}

	/**
	 * 用于通知ViewPager当前选中页
	 */
	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view's index among the children is taken as the page index.
			for (int i = 0; i < getChildCount(); i++) {
				if (v == getChildAt(i)) {
					if (viewPager != null) {
						// Clicking the tab already shown sends the ACTION_TAB_CLICK_WHEN_IN_HERE
						// broadcast before the page is set again.
						if (viewPager.getCurrentItem() == i) {
							getContext().sendBroadcast(new Intent("ACTION_TAB_CLICK_WHEN_IN_HERE"));
						}
						// Passing false jumps straight to the page without smooth scrolling.
						viewPager.setCurrentItem(i, false);//选中后跳转到对应页面
					}
					return;
				}
			}
		}
	}

	/**
	 * 用于监听ViewPager的页面
	 */
	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = getChildCount();
			// Positions outside the current tabs are dropped and not forwarded; for example,
			// position 3 with three tabs.
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Tab colors follow the selection whether the pager is idle, as after a tab click
			// without smooth scrolling, or still settling after a swipe.
			tabStrip.setSelectedIndex(position);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The strip keeps this state and remembers the previous one.
			tabStrip.setScrollPosition(state);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

	}

}
