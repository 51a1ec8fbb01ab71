package com.welnotix.android.widget.dropdown;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
    int index;

    RoomListFilter filter;

    OptionClickListener() {
    }

    @Override
    public void onClick(View v) {
        // Clicking the option that is already selected changes nothing, except the city option,
        // which always opens the province choice.
        if (!v.isSelected() || filter.isCityOption(index)) {
            if (!filter.isCityOption(index)) {
                filter.selectItem(index);
            }
            if (filter.selectChangeListener != null) {
                RoomListFilter.OnSelectChangeListener listener = filter.selectChangeListener;
                String title = filter.title;
                if (listener instanceof RoomListFilter.OnSelectListener) {
                    ((RoomListFilter.OnSelectListener) listener).onSelectCallBack(index, filter.getTypeText(index), title);
                }
            }
        }
    }

}
