/*
 * Divider row placed between card items. It inflates layout_card_div into itself and keeps its top
 * and bottom border views, and hideUpBorder makes the top border invisible.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welnotix.android.R;

public class ItemGapView extends LinearLayout {
	private Context context;
	private View upBorder;
	@SuppressWarnings("unused")
	private View downBorder;
	public ItemGapView(Context context) {
		super(context);
		initView(context);
	}
	
	public ItemGapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_card_div, this);
		upBorder = this.findViewById(R.id.up_border);
		downBorder = this.findViewById(R.id.down_border);
	}
	
	public final void hideUpBorder() {
		// INVISIBLE rather than GONE, so the border still takes up its space and the row keeps its
		// height.
		upBorder.setVisibility(View.INVISIBLE);
	}

}
