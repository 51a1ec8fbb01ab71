/*
 * Dialog with a title and a text list. Its controller holds this dialog as the owner, so picking a
 * row dismisses it, and touching outside cancels it. Callers fill in rows and style through
 * getController() or either of its aliases.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class TextListDialog<T> extends BaseDialog {
	private TextListControler<T> controller;
	private TextView titleView;
	
	public TextListDialog(Context context, OnValueSelectListener<T> listener) {
		super(context, R.layout.layout_text_dialog);
		titleView = (TextView) findViewById(R.id.id_title);
		// No popup is passed, so a click dismisses only this dialog.
		controller = new TextListControler<T>((ListView) findViewById(R.id.id_listview), TextListDialog.this, null);
		controller.setListener(listener);
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Takes a string resource id, not a literal string.
	 */
	public final void setTitleText(int title) {
		titleView.setText(title);
	}
	
	public final void hideTitle() {
		titleView.setVisibility(View.GONE);
	}
	
	public final TextListControler<T> getController() {
		return controller;
	}

	/** Same as {@link #getController()}. */
	public final TextListControler<T> getAdapter() {
		return controller;
	}

	/** Same as {@link #getController()}. */
	public final TextListControler<T> getTextList() {
		return controller;
	}

}
