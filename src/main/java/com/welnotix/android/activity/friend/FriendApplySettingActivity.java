package com.welnotix.android.activity.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.framework.ShowConfig;

/**
 * 好友申请设置: whether anybody may send the user friend requests. Opened from the friend
 * request list and from the settings page, for logged-in users.
 */
public class FriendApplySettingActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    private CheckBox mAddFriendSwitcherCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_setting);
        findViewById(R.id.add_friend_layout).setOnClickListener(this);
        mAddFriendSwitcherCheckBox = (CheckBox) findViewById(R.id.add_friend_notify_checkbox);
        mAddFriendSwitcherCheckBox.setChecked(ShowConfig.isNobodyAddFriend());
        mAddFriendSwitcherCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_friend_layout) {
            // The row tap flips the box; a tap on the checkbox has already toggled it.
            mAddFriendSwitcherCheckBox.setChecked(!mAddFriendSwitcherCheckBox.isChecked());
        }
        requestNobodyAddFriend(mAddFriendSwitcherCheckBox.isChecked());
    }

    private void requestNobodyAddFriend(final boolean enable) {
        String token = UserUtils.getAccessToken();
        if (!UserUtils.isLoggedIn() || StringUtils.isEmpty(token)) {
            // Nothing was saved, so the box goes back.
            mAddFriendSwitcherCheckBox.setChecked(!enable);
            return;
        }
        // The server takes the switch as 1 (on) or 0 (off).
        FriendAPI.setNobodyAddFriend(token, enable ? 1 : 0).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.showToast(enable ? R.string.nobody_add_friend_on
                        : R.string.nobody_add_friend_off);
                Preferences.edit().putBoolean("set_nobody_add_friend", enable).apply();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                mAddFriendSwitcherCheckBox.setChecked(!enable);
            }
        });
    }
}
