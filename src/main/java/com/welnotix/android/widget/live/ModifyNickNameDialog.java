/*
 * Lets the user change their nickname. It follows the same flow as the mount rename dialog, but
 * starts from show() and sends MODIFY_NICKNAME with the text only. Without the room star result, a
 * toast replaces the dialog. The field is prefilled with the room's nick format, and the hint and
 * origin line show the user's current nickname. Input that LoginUtils.isValidNickname rejects
 * keeps the dialog open.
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
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.utils.LoginUtils;

public class ModifyNickNameDialog extends StandardDialog {

    public ModifyNickNameDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        final Context context = this.getContext();
        RoomStarResult result = LiveCommonData.getRoomStarResult();
        if (result != null) {
			setConfirmText(R.string.setting_nickname_confirm);
			// Dismissal is left to the confirm listener so that invalid input keeps the dialog
			// open.
			disableDismissOnConfirm();
			final View settingNickNameView = View.inflate(context, R.layout.layout_setting_nickname, null);

			// Reads the logged-in user's current nickname into the origin_nickname format.
			String originNickName = context.getString(R.string.origin_nickname, UserUtils.getUserInfo().getData().getNickName());
			String defaultNickName = result.getData().getRoom().getNickFormat();
			
			TextView titleView = (TextView) settingNickNameView.findViewById(R.id.id_nickname_title);
			titleView.setText(context.getString(R.string.modify_nickname));
			
			TextView originNickNameTextView = (TextView) settingNickNameView.findViewById(R.id.id_origin_nickname);
			originNickNameTextView.setText(originNickName);
			
			final EditText nickNameEditText = (EditText) settingNickNameView.findViewById(R.id.id_new_nickname_edittext);
			
			nickNameEditText.setHint( originNickName);
			nickNameEditText.setText(defaultNickName);
			
			setCustomContent(settingNickNameView);
			setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodUtils.hideSoftInput(nickNameEditText);
					String nickName = nickNameEditText.getText().toString();
					// A rejected name sends no command and leaves the dialog showing.
					if (LoginUtils.isValidNickname(nickName)) {
					    CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_NICKNAME, nickName));
						dismiss();
					}
				}
			});
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Hides the keyboard on every dismiss path, not only after a valid confirm.
					InputMethodUtils.hideSoftInput(nickNameEditText);
				}
			});
			super.show();
        } else {
            PromptUtils.showToast(context.getString(R.string.requesting_star_info));
        }
    }
}
