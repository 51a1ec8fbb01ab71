/*
 * Shows a field whose text reflects an item picked from a TextListPopWindow drop-down. Tapping the
 * choice text opens the pop-up below the id_show_line view at 142dp wide. The pop-up reports the
 * pick through onValueSelected, which stores the index and copies items[index] into contentText.
 */
package com.welnotix.android.widget.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListPopWindow;

public class StandardDropDownDialog<T> extends BaseDialog implements View.OnClickListener, OnValueSelectListener<T> {

    private TextListPopWindow<T> popWindow;

    private TextView contentText;
    private String[] items;
    private int selectedIndex;

    /**
     * Package-private so that StandardDropDownDialog$2 can forward clicks to it before closing the
     * dialog.
     */
    View.OnClickListener clickListener;

    protected StandardDropDownDialog() {
        super(null, 0);
    }

    public static interface OnDataConfirmListener<T> {

    }

    @Override
    public void onValueSelected(Dialog dialog, PopupWindow window, int index, String item, String id, long time, T t) {
        // The index must lie within items; the shown label comes from items, not from the item
        // argument.
        selectedIndex = index;
        contentText.setText(items[index]);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.choice_content_text) {
            popWindow.showDropDownWithWidth(findViewById(R.id.id_show_line), 0, DisplayUtils.dpToPx(142));
        }
    }
}
