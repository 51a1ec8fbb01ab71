package com.welnotix.android.adapter;

import android.content.Context;

public abstract class BaseRoomListAdapter extends
        SimpleListAdapter {
    protected Context context;
    /**
     * Source tag that the item click listener passes unchanged to ShowUtils.openRoomFromList.
     */
    String sourceTag;
}
