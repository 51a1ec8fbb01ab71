/*
 * Callback for a tapped payment item, giving the clicked view and that item's data.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;

public interface OnPayItemClickListener {
    public void onPayItemClick(View v, Object data);
}
