/*
 * Builds a fixed set of rows directly inside a LinearLayout, without an adapter. Each setTexts
 * call clears the container and inflates one row per text, with a divider view between rows.
 * Styling and icons are read only during that build, so they must be set before setTexts to reach
 * the rows. Clicking a row reports it to the listener but dismisses nothing.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;

public class TextItemsController<T> extends TextData<T> {
	LinearLayout container;
	
	public TextItemsController(LinearLayout container, PopupWindow popupWindow) {
		// No dialog is kept; the popup is only forwarded to the listener.
		super(null, popupWindow);
		this.container = container;
	}
	
	@Override
    public final void setBackgroundRes(int res) {
		super.setBackgroundRes(res);
		if(backgroundRes != 0) container.setBackgroundResource(backgroundRes);
	}
	
	@Override
	public final void setTexts(String[] textArray) {
		super.setTexts(textArray);
		final int len = textArray.length;
		// Clearing first keeps repeated calls from stacking duplicate rows.
		container.removeAllViews();
		for(int i = 0; i < len; i++) {
			// Dividers go only between rows, so n texts give n-1 dividers. A divider resource
			// replaces the default colour, an explicit divider colour wins over both, and the
			// height defaults to 1 pixel.
			if(i != 0) {
				View divider = new View(container.getContext());
				divider.setBackgroundColor(0xff332838);
				if(dividerRes != 0)
					divider.setBackgroundResource(dividerRes);
				if(dividerColor != 0)
					divider.setBackgroundColor(dividerColor);
				int h = dividerHeight != 0 ? dividerHeight : 1;
				container.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			}
			// Copied into a final local so that each click listener reports its own row.
			final int position = i;
			View v = View.inflate(container.getContext(), R.layout.layout_text_list_item, null);
			if(itemBackgroundRes != 0)
				v.setBackgroundResource(itemBackgroundRes);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						// The arrays are read at click time; an array that is not set gives an
						// empty string, 0 or null.
						String text =  texts == null ? textIds == null ? "" : container.getContext().getString(textIds[position]) : texts[position];
						listener.onValueSelected(dialog, popupWindow, position, text, subTexts == null ? "" : subTexts[position], values == null ? 0 : values[position], items == null ? null : items[position]);
					}
				}
			});
			
			// Labels come from the stored texts, falling back to resource ids. Icons are shown
			// only when an icon array is set, and that array then needs an entry for every row.
			final int[] textIds = getTextIds();
			final String[] texts = getTexts();
			final int[] imageIds = getImageIds();
			if(texts != null) {
				((TextView)v.findViewById(R.id.txt)).setText(texts[i]);
			}else if(textIds != null) {
				((TextView)v.findViewById(R.id.txt)).setText(textIds[i]);
			}
			if(textSize != 0) {
				((TextView)v.findViewById(R.id.txt)).setTextSize(textSize);
			}
			if(textColor != 0) {
				((TextView)v.findViewById(R.id.txt)).setTextColor(textColor);
			}
			if(gravity != 0) {
				((TextView)v.findViewById(R.id.txt)).setGravity(gravity);
			}
			if(imageIds != null) {
				ImageView img = (ImageView) v.findViewById(R.id.img);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(imageIds[i]);
			}
			container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
