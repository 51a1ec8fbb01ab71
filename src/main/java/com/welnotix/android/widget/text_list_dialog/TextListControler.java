/*
 * Binds a ListView to the TextData state through a TextListAdapter and handles the list's clicks.
 * The style setters push their values to the list view at once, and setTexts refreshes the
 * adapter. A click maps the list position to a row index, reports it to the listener, then
 * dismisses the owning dialog or popup.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

public class TextListControler<T> extends TextData<T> implements AdapterView.OnItemClickListener{
	private ListView listView;
	private TextListAdapter adapter;
	
	public TextListControler(ListView listView, Dialog dialog, PopupWindow popupWindow) {
		super(dialog, popupWindow);
		this.listView = listView;
		adapter = new TextListAdapter(this);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
	}
	
	public final ListView getListView() {
		return this.listView;
	}
	
	@Override
    public final void setBackgroundRes(int res) {
		super.setBackgroundRes(res);
		if(backgroundRes != 0) listView.setBackgroundResource(backgroundRes);
	}
	
	@Override
    public final void setDividerRes(int res) {
		super.setDividerRes(res);
		// A divider colour set later replaces this drawable, and the reverse also holds: the last
		// call wins.
		if(dividerRes != 0) listView.setDivider(listView.getResources().getDrawable(dividerRes));
	}
	
	@Override
    public final void setDividerColor(int color) {
		super.setDividerColor(color);
		if(dividerColor != 0) listView.setDivider(new ColorDrawable(dividerColor));
	}
	
	@Override
    public final void setDividerHeight(int height) {
		super.setDividerHeight(height);
		if(dividerHeight != 0) listView.setDividerHeight(dividerHeight);
	}
	
	@Override
	public final void setTexts(String[] texts) {
		super.setTexts(texts);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Call this before rows are inflated, since the adapter picks the row layout only when it
	 * creates a new view.
	 */
	public final void enableSingleChoice() {
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(listener != null) {
			// Header views shift positions: with one header, a click at position 3 is row 2. When
			// a listener is set, clicks on headers or out-of-range positions return before any
			// dismissal.
			position -= this.listView.getHeaderViewsCount();
			if(position < 0 || position >= adapter.getCount()) {
				return;
			}
			String text =  texts == null ? textIds == null ? "" : listView.getContext().getString(textIds[position]) : texts[position];
			listener.onValueSelected(dialog, popupWindow, position, text, subTexts == null ? "" : subTexts[position], values == null ? 0 : values[position], items == null ? null : items[position]);
		}

		// Dismissal also runs when no listener is set.
		if(dialog != null)dialog.dismiss();
		if(popupWindow != null)popupWindow.dismiss();
	}

	
}
