/*
 * Closes itself after any click. For the delete and blacklist buttons, it first checks whether
 * host implements OnDialogItemSelectedListener and picks the matching FriendOptionsMenuItem.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.friend.FriendOptionsMenuItem;

public class UserZoneOperatorDialog extends BaseDialog implements View.OnClickListener {
    private Context host;

    public interface OnDialogItemSelectedListener<E> {
    }

    protected UserZoneOperatorDialog() {
        super(null, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.delete_btn:

                if (host instanceof OnDialogItemSelectedListener) {
                    FriendOptionsMenuItem item = FriendOptionsMenuItem.REMOVE_FRIENDSHIP;

                }
                break;
            case R.id.blacklist_btn:

                if (host instanceof OnDialogItemSelectedListener) {
                    FriendOptionsMenuItem item = FriendOptionsMenuItem.ADD_TO_BLACK_LIST;

                }
                break;
            default:
                break;
        }
        // Runs after the switch, so every click closes the dialog, including clicks from unlisted
        // ids.
        this.dismiss();
    }

}
