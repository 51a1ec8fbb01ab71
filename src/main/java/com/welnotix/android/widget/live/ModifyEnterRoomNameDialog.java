/*
 * Edits the name shown when the user enters a room. show() builds the dialog only when
 * LiveCommonData already holds the room star result; otherwise it shows a "requesting star info"
 * toast and no dialog appears. The field starts with the user's current enter-room name, and a
 * high enough wealth level changes its hint. Confirm sends MODIFY_ENTER_ROOM_NICKNAME through
 * CommandCenter with the text, a background id and 1. The soft keyboard is hidden on confirm and
 * on every dismiss.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;

public class ModifyEnterRoomNameDialog extends StandardDialog {

    public ModifyEnterRoomNameDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        final Context context = this.getContext();

        if (LiveCommonData.getRoomStarResult() != null) {
            setConfirmText(R.string.setting_nickname_confirm);
            // The confirm listener calls dismiss itself after sending the command, so the base
            // dialog must not dismiss first.
            disableDismissOnConfirm();
            final View settingNickNameView = View.inflate(context, R.layout.layout_setting_nickname, null);
            // The title and the "origin" line both show the fixed enter_room_name string, not the
            // user's current value.
            String originNickName = context.getString(R.string.enter_room_name);
            TextView originNickNameTextView = (TextView) settingNickNameView.findViewById(R.id.id_origin_nickname);
            originNickNameTextView.setText(originNickName);
            TextView titleView = (TextView) settingNickNameView.findViewById(R.id.id_nickname_title);
            titleView.setText(originNickName);
            String nickName = UserUtils.getUserInfo().getData().getEnterRoomName();
            final EditText nickNameEditText = (EditText) settingNickNameView.findViewById(R.id.id_new_nickname_edittext);
            // An empty current name leaves the field blank, so its hint is visible.
            if (nickName.length() > 0) {
                nickNameEditText.setText(nickName);
            }
            if (UserUtils.isLoggedIn()) {
                UserInfoResult user = UserUtils.getUserInfo();
                if(user != null) {
                    // Missing finance data counts as 0 coins spent, which gives the wealth level
                    // for zero spend.
                    long coinSpendNum = user.getData().getFinance()!=null ? user.getData().getFinance().getCoinSpendTotal(): 0;
                    if (LevelUtils.userLevelOf(coinSpendNum).getLevel() >= 16L) {
                        //财富等级达到16级时提示可设置5个字
                        nickNameEditText.setHint("你可以设置5个字");
                    }
                }
            }

            setCustomContent(settingNickNameView);
            setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodUtils.hideSoftInput(nickNameEditText);
                    String nickName = nickNameEditText.getText().toString();
                    int mBgId = UserUtils.getUserInfo().getData().getEnterRoomNameBg();
                    // An empty name is still sent, but with background id 0. A non-empty name
                    // keeps the user's current background id.
                    if (TextUtils.isEmpty(nickName)) {
                        mBgId = 0;
                    }
                    // The arguments are the new name, the background id and the constant 1, in
                    // that order.
                    CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_ENTER_ROOM_NICKNAME, nickName, mBgId, 1));
                    dismiss();
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismiss path, including confirm and back, so the keyboard
                    // never stays up after the dialog.
                    InputMethodUtils.hideSoftInput(nickNameEditText);
                }
            });
            super.show();
        } else {
            PromptUtils.showToast(context.getString(R.string.requesting_star_info));
        }
    }
}
