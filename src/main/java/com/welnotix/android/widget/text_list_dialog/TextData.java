/*
 * Holds the shared state of a text list: parallel per-row arrays (texts or string resource ids,
 * sub-texts, values, items, icons), styling, and the dialog or popup handed to the listener.
 * Subclasses override setTexts and the background and divider setters to push changes into their
 * views, so calls made here dispatch into those overrides. A row is looked up by the same index in
 * every array, so any array that is set must be at least as long as the row count.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.widget.PopupWindow;

public class TextData<T> {
	/**
	 * When null, the subclasses skip the selection callback.
	 */
	protected OnValueSelectListener<T> listener;

	/**
	 * String resource ids, used as row labels only when texts is null.
	 */
	protected int[] textIds;
	
	protected String[] texts;
	
	protected String[] subTexts;
	
	protected long[] values;
	
	protected T[] items;
	
	protected int[] imageIds;
	
	protected int backgroundRes;
	
	protected int itemBackgroundRes;
	
	/**
	 * The subclasses treat 0 in the int style fields as unset and leave the view's default, so a
	 * colour or size of 0 is never applied.
	 */
	protected int textColor; 
	
	protected ColorStateList textColorList; 
	
	protected int textSize;
	
	protected int dividerRes;
	
	protected int dividerColor;
	
	protected int dividerHeight;
	
	protected int gravity;
	
	/**
	 * Passed through to the listener; TextListControler dismisses whichever of dialog and
	 * popupWindow is non-null after a click.
	 */
	protected Dialog dialog;
	
	protected PopupWindow popupWindow;
	
	public TextData(Dialog dialog, PopupWindow popupWindow) {
		this.dialog = dialog;
		this.popupWindow = popupWindow;
	}
	
	public final void setListener(OnValueSelectListener<T> listener) {
		this.listener = listener;
	}
	
	public final void setImageIds(int[] imageIds) {
		this.imageIds = imageIds;
	}
	
	public final int[] getImageIds() {
		return this.imageIds;
	}
	
	public final int[] getTextIds() {
		return this.textIds;
	}
	
	public void setTexts(String[] texts) {
		this.texts = texts;
	}
	
	public final String[] getTexts() {
		return this.texts;
	}
	
	/**
	 * Labels given as the items (a String array) are also shown as the texts when no texts are set.
	 */
	public final void setItems(T[] items) {
		this.items = items;
		// The test is on the array's runtime type, so a T[] created as String[] qualifies. Because
		// setTexts is overridden in the controllers, this also rebuilds or refreshes their lists.
		// Example: setItems(new String[]{"A","B"}) with no texts shows rows A and B.
		if (texts == null && items instanceof String[]) {
			setTexts((String[]) items);
		}
	}
	
	public void setBackgroundRes(int res) {
		backgroundRes = res;
	}
	
	public final void setItemBackgroundRes(int res) {
		itemBackgroundRes = res;
	}
	
	public final int getItemBackgroundRes() {
		return this.itemBackgroundRes;
	}
	
	/**
	 * Only stores the colour; the views pick it up on their next rebuild or bind.
	 */
	public final void setTextColor2(int textColor) {
		this.textColor = textColor;
	}
	
	// ---- other names callers use for the setters above ----

	public final void setTextColor(int textColor) {
		setTextColor2(textColor);
	}

	public final void setIcons(int[] imageIds) {
		setImageIds(imageIds);
	}

	public final void setTitles(String[] texts) {
		setTexts(texts);
	}

	public final void setTags(T[] items) {
		setItems(items);
	}

	public final void setValueSelectListener(OnValueSelectListener<T> listener) {
		setListener(listener);
	}

	public final void setOnValueSelectListener(OnValueSelectListener<T> listener) {
		setListener(listener);
	}

	public final void setItemBackground(int res) {
		setItemBackgroundRes(res);
	}

	public final void setDividerDrawable(int res) {
		setDividerRes(res);
	}

	public final void setDividerResource(int res) {
		setDividerRes(res);
	}

	public final void setItemBackgroundResource(int res) {
		setItemBackgroundRes(res);
	}

	public void setTextArray(String[] texts) {
		setTexts(texts);
	}

	public final int getTextColor() {
		return this.textColor;
	}
	
	public final ColorStateList getTextColorList() {
		return this.textColorList;
	}
	
	public final int getTextSize() {
		return this.textSize;
	}
	
	/**
	 * TextItemsController applies this to each row's text view when it is non-zero;
	 * TextListAdapter does not read it.
	 */
	public final void setGravity2(int gravity) {
		this.gravity = gravity;
	}
	
	/**
	 * The base divider and background setters only record values; the controller subclasses
	 * override them to also update their views.
	 */
	public void setDividerRes(int res) {
		dividerRes = res;
	}
	
	public void setDividerColor(int color) {
		dividerColor = color;
	}
	
	public void setDividerHeight(int height) {
		dividerHeight = height;
	}
}
