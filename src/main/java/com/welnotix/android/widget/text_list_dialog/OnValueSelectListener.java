/*
 * Callback for a picked row, giving its index and the entries from each parallel array at that
 * index.
 */
package com.welnotix.android.widget.text_list_dialog;

import android.app.Dialog;
import android.widget.PopupWindow;

public interface OnValueSelectListener<T> {
    void onValueSelected(Dialog dialog, PopupWindow popupWindow, int select, String text, String subText, long value, T item);
}
