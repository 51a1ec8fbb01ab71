/*
 * Describes one tab: a title, plus the fragment class and arguments used to build its page.
 */
package com.welnotix.android.widget.common.slidingtabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabItem {

	private String title;
	private Fragment fragment;

	private final Class<? extends Fragment> fragmentClass;
	private final Bundle arguments;

	public TabItem(String title, Class<? extends Fragment> fragmentClass, Bundle arguments) {
		this.title = title;
		this.fragmentClass = fragmentClass;
		this.arguments = arguments;
	}

	/**
	 * Creates the fragment once through its no-argument constructor and caches it. If creation
	 * throws, the stack trace is printed and null is returned, so the next call tries again.
	 */
	public final Fragment getFragment() {
		if (fragment == null) {
			try {
				fragment = fragmentClass.newInstance();
				fragment.setArguments(arguments);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}

	public final String getTitle() {
		return title;
	}

}
