/*
 * Base list adapter that returns no item objects and uses each row's position as its id.
 */
package com.welnotix.android.adapter;

import android.widget.BaseAdapter;

public abstract class SimpleBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

}
