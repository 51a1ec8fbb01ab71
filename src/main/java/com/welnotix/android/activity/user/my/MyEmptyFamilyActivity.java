/*
 * Shows a fixed layout for a user without a family, with no data loading or handlers of its own.
 */
package com.welnotix.android.activity.user.my;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

public class MyEmptyFamilyActivity extends BaseSlideClosableActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_empty_family_view);
	}

}
