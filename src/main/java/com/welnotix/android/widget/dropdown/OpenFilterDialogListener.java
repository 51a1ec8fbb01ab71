/*
 * Opens the sort dialog for a RoomListFilter, creating it on the first click and reusing it
 * afterwards.
 */
package com.welnotix.android.widget.dropdown;

import android.view.View;

import com.welnotix.android.widget.dialog.RoomFilterDialog;

class OpenFilterDialogListener implements View.OnClickListener {

    RoomListFilter filter;

    @Override
    public void onClick(View v) {
        // No dialog is built until a select listener is set, so until then a click does nothing.
        if (filter.filterDialog == null
                && filter.selectChangeListener != null) {

            filter.filterDialog = new RoomFilterDialog(filter.getContext(),
                    filter.selectChangeListener, filter.defaultSelection);

        }

        if (filter.filterDialog != null) {
            filter.filterDialog.setOptions(filter.items);
            filter.filterDialog.setSelectedIndex(filter.initialIndex);
            filter.filterDialog.setLocation(filter.title);
            filter.filterDialog.show();
        }
    }

}
