/*
 * Renames one of the user's mounts. showMountNameEditor is the entry point. It needs the room star
 * result, and without it only a "requesting star info" toast appears. The field is prefilled with
 * the room's nick format, and the hint shows the current mount name. Confirm sends
 * MODIFY_MOUNT_NAME with the text and mountId only when LoginUtils.isValidNickname accepts the
 * text; otherwise the dialog stays open for another try. The keyboard is hidden on confirm and on
 * every dismiss.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.utils.LoginUtils;

/**
 * 改座驾名称
 */

public class ModifyMountNameDialog extends StandardDialog {

    public ModifyMountNameDialog(Context context) {
        super(context);
    }

    public final void showMountNameEditor(String mountName, long mountId) {
        final Context context = this.getContext();
        RoomStarResult result = LiveCommonData.getRoomStarResult();
        if (result != null) {
            setConfirmText(R.string.setting_nickname_confirm);
            // Confirm does not close the dialog by itself, so rejected input leaves it open for
            // editing.
            disableDismissOnConfirm();
            final View settingNickNameView = View.inflate(context, R.layout.layout_setting_nickname, null);

            // The origin_nickname format string is filled with the mount's current name.
            String currentNickName = context.getString(R.string.origin_nickname, mountName);
            // The prefill comes from the room's nick format, not from the mount's name. The
            // current name appears only in the hint and in the origin line.
            String defaultNickName = result.getData().getRoom().getNickFormat();

            TextView titleView = (TextView) settingNickNameView.findViewById(R.id.id_nickname_title);
            titleView.setText(context.getString(R.string.modify_mountname));

            TextView originNickNameTextView = (TextView) settingNickNameView.findViewById(R.id.id_origin_nickname);
            originNickNameTextView.setText(currentNickName);

            // Only this dialog makes id_hint_view visible. The nickname and enter-room dialogs
            // leave it untouched.
            settingNickNameView.findViewById(R.id.id_hint_view).setVisibility(View.VISIBLE);

            final EditText nickNameEditText = (EditText) settingNickNameView.findViewById(R.id.id_new_nickname_edittext);

            nickNameEditText.setHint( currentNickName);
            nickNameEditText.setText(defaultNickName);

            setCustomContent(settingNickNameView);
            setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodUtils.hideSoftInput(nickNameEditText);
                    String nickName = nickNameEditText.getText().toString();
                    // If the name is rejected, this code does nothing: no command and no dismiss.
                    if (LoginUtils.isValidNickname(nickName)) {
                        // mountId comes from the method argument captured by the listener, so each
                        // editor targets the mount it was opened for.
                        CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_MOUNT_NAME, nickName, mountId));
                        dismiss();
                    }
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodUtils.hideSoftInput(nickNameEditText);
                }
            });
            super.show();
        } else {
            PromptUtils.showToast(context.getString(R.string.requesting_star_info));
        }
    }
}
