package com.welnotix.android.widget.dropdown;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
    int index;

    RoomListFilter filter;

    OptionClickListener() {
    }

    @Override
    public void onClick(View v) {
        // Clicking the option that is already selected changes nothing.
        if (!v.isSelected()) {
            filter.selectItem(index);
            if (filter.selectChangeListener != null) {
                RoomListFilter.OnSelectChangeListener listener = filter.selectChangeListener;
                int initialIndex = filter.initialIndex;
                String title = filter.title;
            }
        }
    }

}
