/*
 * Colours the tabs that SlidingTabLayout holds as children of its LinearLayout. The layout passes
 * in the view ids, two text arrays and the selected index. updateTabColors then walks every child,
 * sets the tab background, and gives the title and icon the selected or normal colour and icon
 * text. The scroll state is kept as a current and a previous value.
 */
package com.welnotix.android.widget.common.slidingtabs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.IFontTextView;

/**
 * Tab的管理类
 */
class SlidingTabStrip {

	private int iconTextId;
	private int titleId;
	private final SimpleTabColorizer colorizer;
	/**
	 * Index of the highlighted tab, compared against child positions, so 0 is the first tab.
	 */
	private int selectedIndex;
	private float selectionOffset;

	private Context context;
	private LinearLayout layout;
	/**
	 * Set from the first argument of setTabTexts and shown as the icon text on unselected tabs.
	 */
	private String[] titles;
	/**
	 * Set from the second argument of setTabTexts and shown as the icon text on the selected tab.
	 */
	private String[] selectedTitles;
	private int scrollPosition = -1;
	private int lastScrollPosition = -1;

	public SlidingTabStrip(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;

		colorizer = new SimpleTabColorizer();
	}

	public final void resetSelection() {
		selectedIndex = 0;
	}

	public final void updateTabColors() {
		int tabCount = layout.getChildCount();
		if (tabCount > 0) {
			int selectedColor = 0;
			int normalColor = 0;
			int defaultColor = 0;

			selectedColor = context.getResources().getColor(R.color.color_main_bottom_item_select);
			normalColor = context.getResources().getColor(R.color.color_main_bottom_item_normal);
			defaultColor = context.getResources().getColor(R.color.sliding_tab_background);

			for (int i = 0; i < tabCount; i++) {
				View tabView = layout.getChildAt(i);
				tabView.setBackgroundColor(defaultColor);
				// Both arrays need an entry for every tab index. For example, with three tabs and
				// index 1 selected, tab 1 shows selectedTitles[1] while tabs 0 and 2 show
				// titles[0] and titles[2].
				if (i == selectedIndex) {
					IFontTextView tab_text = (IFontTextView) tabView.findViewById(titleId);
					IFontTextView tab_icon_font_text = (IFontTextView) tabView.findViewById(iconTextId);
					tab_text.setTextColor(selectedColor);
					tab_icon_font_text.setTextColor(selectedColor);
					tab_icon_font_text.setText(selectedTitles[i]);
				} else {
					IFontTextView tab_text = (IFontTextView) tabView.findViewById(titleId);
					IFontTextView tab_icon_font_text = (IFontTextView) tabView.findViewById(iconTextId);
					tab_text.setTextColor(normalColor);
					tab_icon_font_text.setTextColor(normalColor);
					tab_icon_font_text.setText(titles[i]);
				}
			}
		}
	}

	/**
	 * These are the same ids that applyDefaultStyle sets on the layout, so the lookups here find
	 * the views it inflated.
	 */
	public final void initResourceIds() {
		titleId = R.id.tab_text;
		iconTextId = R.id.tab_icon_font_text;
	}

	/**
	 * Set the selected tab and refresh the tab colors.
	 */
	final void setSelectedIndex(int position) {
		this.selectedIndex = position;
		this.selectionOffset = 0;
		updateTabColors();
	}

	public final void setScrollPosition(int scrollPosition) {
		// Keeps the previous state before storing the new one; both start at -1 before any event.
		this.lastScrollPosition = this.scrollPosition;
		this.scrollPosition = scrollPosition;
	}

	public final void setTabTexts(String[] iconTexts, String[] titles) {
		this.titles = iconTexts;
		this.selectedTitles = titles;
	}

	/**
	 * Simple TabColorizer之颜色变化
	 */
	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
	}

}
