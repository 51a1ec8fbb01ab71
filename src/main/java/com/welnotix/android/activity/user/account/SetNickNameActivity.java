/*
 * Lets the signed-in user edit their nickname. The field is pre-filled from the cached user info,
 * or left empty when none is cached. The button colour follows whether the field is empty. A valid
 * nickname is sent as a MODIFY_NICKNAME command, and the screen closes without waiting for the
 * result.
 */
package com.welnotix.android.activity.user.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.LoginUtils;

public class SetNickNameActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {

    private UserInfo mUserInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_nickname);
        // Cached user data may be null, in which case the field starts empty.
        mUserInfoData = UserUtils.getUserInfo().getData();
        ((EditText) findViewById(R.id.id_nickname_edittext))
                .setText(mUserInfoData != null ? mUserInfoData.getNickName()
                        : "");
        findViewById(R.id.id_set_nickname_btn).setOnClickListener(this);
        ((EditText) findViewById(R.id.id_nickname_edittext))
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        setButtonStyle();
                    }
                });
        // Runs once so the button colour matches the pre-filled text before any edit.
        setButtonStyle();
    }

    /**
     * Changes only the look of the button. An empty name still reaches onClick, where the validity
     * check rejects it.
     */
    private void setButtonStyle() {
        if (((EditText) findViewById(R.id.id_nickname_edittext)).getText()
                .toString().equals("")) {
            findViewById(R.id.id_set_nickname_btn)
                    .setBackgroundColor(
                            getResources().getColor(
                                    R.color.standard_btn_gray));
        } else{
            findViewById(R.id.id_set_nickname_btn)
                    .setBackgroundResource(R.drawable.selector_standard_color_yellow);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_set_nickname_btn:
            String nickName = ((EditText) findViewById(R.id.id_nickname_edittext)).getText().toString();
            // Sends only when the name is valid and the device is online; otherwise the tap does
            // nothing and shows no message. The update runs through CommandCenter, and finish
            // follows right away, so this screen never sees whether the change succeeded.
            if (LoginUtils.isValidNickname(nickName) && isConnected()) {
                CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_NICKNAME, nickName));
                finish();
            }
            break;
        default:
            break;
        }
    }
}
