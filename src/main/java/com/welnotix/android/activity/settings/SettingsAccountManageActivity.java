/*
 * Runs the account settings screen. It has rows for binding a user name or mobile number, changing
 * the password, the blacklist, switching account, logging out and closing the app. It also has two
 * switches, VIP hiding and refusing friend requests. Each switch change goes through
 * onCheckedChanged to a server request, and a failed request sets the box back with its listener
 * detached. Row taps either toggle a box or start another activity, some also logging an analytics
 * event. onResume fills the name, ID and bound-state rows from the cached user data when logged
 * in.
 */
package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.friend.BlackListActivity;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.activity.user.account.AccountSettingsActivity;
import com.welnotix.android.activity.user.account.BindMobileActivity;
import com.welnotix.android.activity.user.account.BindUserNameActivity;
import com.welnotix.android.activity.user.account.SetPasswordActivity;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.base.ActivityState;
import com.umeng.analytics.MobclickAgent;

public class SettingsAccountManageActivity extends BaseSlideClosableActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Mirrors the server's VIP hiding state. Only a super VIP's change is sent to the server.
     */
    private CheckBox mVipHidingCheckBox;
    /**
     * Checked means nobody may add the user as a friend. onCreate sets its starting state from
     * ShowConfig.
     */
    private CheckBox mAddFriendSwitcherCheckBox;

    /**
     * Sends the choice as 1 for on or 0 for off, together with the access token held in userId.
     * Nothing is sent when the user is logged out or the token is empty. On success the choice is
     * shown in a toast and saved under "set_nobody_add_friend".
     */
    private void requestNobodyAddFriend(final boolean checked) {
        if (UserUtils.isLoggedIn()) {
            String userId = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(userId)) {
                FriendAPI.setNobodyAddFriend(userId, checked ? 1 : 0).enqueue(new RequestCallback<BaseResult>() {

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        // The listener is detached before the reset so that it does not re-enter
                        // onCheckedChanged and send the opposite request.
                        mAddFriendSwitcherCheckBox.setOnCheckedChangeListener(null);
                        mAddFriendSwitcherCheckBox.setChecked(!checked);
                        mAddFriendSwitcherCheckBox.setOnCheckedChangeListener(SettingsAccountManageActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        PromptUtils.showToast(checked ? R.string.nobody_add_friend_on : R.string.nobody_add_friend_off);
                        Preferences.edit().putBoolean("set_nobody_add_friend", checked).apply();
                    }
                });
            }
        }
    }

    /**
     * Re-reads the user info and can only turn the VIP box on, never off. A failed request leaves
     * the box unchanged.
     */
    private void requestUpdateUserInfo() {
        if (UserUtils.isLoggedIn()) {
            UserSystemAPI.getUserInfo(UserUtils.getAccessToken()).enqueue(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult result) {
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    UserInfoResult userInfoResult = (UserInfoResult) result;
                    UserInfo userInfo = userInfoResult.getData();
                    if (userInfo.isVipHiding()) {
                        // The listener stays attached here, so if the box changes,
                        // onCheckedChanged runs and sends the hiding request for a super VIP.
                        mVipHidingCheckBox.setChecked(true);

                    }
                }
            });
        }
    }

    /**
     * Shown when a user who is not a super VIP tries to turn hiding on. Confirming opens the
     * member center.
     */
    private void showBuyVipDialog() {
        StandardDialog dialog = new StandardDialog(this);
        dialog.setConfirmText(R.string.buy_now);
        dialog.setMainContentText(R.string.super_vip_can_open);
        dialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsAccountManageActivity.this, MemberCenterActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * Confirming logs out through UserUtils and closes this screen.
     */
    private void showLogoutDialog() {
        // 退出登陆
        StandardDialog dialog = new StandardDialog(this);
        dialog.setConfirmText(R.string.logout);
        dialog.setMainContentText(R.string.exit_confirm);
        dialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserUtils.logout();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.id_settings_vip_hide_checkbox:
                // Example: a super VIP's change is sent as it is. For any other user, checking the
                // box unchecks it again and shows the buy dialog.
                if (Cache.getUserInfo().getData().getVipType() == VipType.SUPER_VIP) {
                    requestSetVipHidingState(isChecked);
                } else if (isChecked) {
                    // This re-enters onCheckedChanged with false. For a non-super VIP neither
                    // branch matches, so no request is sent.
                    mVipHidingCheckBox.setChecked(false);
                    showBuyVipDialog();
                }
                break;
            case R.id.add_friend_notify_checkbox:
                // Sent on every change; the login and token checks happen inside
                // requestNobodyAddFriend.
                requestNobodyAddFriend(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_account_logout: {
                showLogoutDialog();
            }
            break;

            case R.id.change_account_view: {
                Intent intent = new Intent(this, AccountSettingsActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.id_settings_modify_password_layout: {
                startActivity(new Intent(this, SetPasswordActivity.class));
                MobclickAgent.onEvent(this, "设置页面各项点击状况",
                        UmengConfig.SettingsPageItem.MODIFY_PASSWORD.getLabel());
            }
            break;

            case R.id.layout_bind_user_name: {
                startActivity(new Intent(this, BindUserNameActivity.class));
            }
            break;

            case R.id.layout_bind_mobile: {
                startActivity(new Intent(this, BindMobileActivity.class));
                MobclickAgent.onEvent(this, "设置页面各项点击状况",
                        UmengConfig.SettingsPageItem.BIND_TELEPHONE.getLabel());
            }
            break;

            case R.id.id_settings_vip_hide_layout: {
                // Toggling the box fires onCheckedChanged, so tapping the row follows the same
                // path as tapping the box itself.
                mVipHidingCheckBox.setChecked(!mVipHidingCheckBox.isChecked());
                MobclickAgent.onEvent(this, "设置页面各项点击状况",
                        UmengConfig.SettingsPageItem.VIP_HIDE.getLabel());
            }
            break;

            case R.id.layout_blacklist: {
                // A logged-out user is sent to login instead. The analytics event is logged in
                // both cases.
                if (UserUtils.isLoggedIn()) {
                    startActivity(new Intent(this, BlackListActivity.class));
                } else {
                    AppUtils.startLoginActivity(this);
                }
                MobclickAgent.onEvent(this, "设置页面各项点击状况",
                        UmengConfig.SettingsPageItem.BLACKLIST.getLabel());
            }
            break;

            case R.id.add_friend_layout: {
                // Like the VIP row, the toggle goes through onCheckedChanged and so through the
                // friend request.
                mAddFriendSwitcherCheckBox.setChecked(!mAddFriendSwitcherCheckBox.isChecked());
            }
            break;

            case R.id.txt_logout_app: {
                StandardDialog dialog = new StandardDialog(this);

                SpannableString hint = new SpannableString("关闭星光秀后,你将收不到星光秀好友消息!");
                // The span runs from 0 to the length of the same text, so the whole hint is gray.
                hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.standard_txt_thin_gray)),
                        0, "关闭星光秀后,你将收不到星光秀好友消息!".length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setMainContentText(hint);
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setConfirmText(getString(R.string.close_configure));

                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The usage time is saved and the usage-time analytics page is ended
                        // before the commit and exit below.
                        BaseApplication.getInstance().saveUsageTime();
                        MobclickAgent.onPageEnd("APP使用时长");
                        // A commit waits for the usage time's pending apply, so it is on disk
                        // before the app's process ends, and with it the friend messages.
                        Preferences.edit().commit();
                        Application.exit(0);
                    }
                });
                dialog.show();
            }
            break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_manage_setting);

        // Each clickable row sends its taps to onClick, which chooses the action by view id.
        findViewById(R.id.layout_bind_user_name).setOnClickListener(this);
        findViewById(R.id.layout_bind_mobile).setOnClickListener(this);
        findViewById(R.id.id_settings_modify_password_layout).setOnClickListener(this);
        findViewById(R.id.layout_blacklist).setOnClickListener(this);
        findViewById(R.id.id_settings_vip_hide_layout).setOnClickListener(this);
        findViewById(R.id.change_account_view).setOnClickListener(this);
        findViewById(R.id.add_friend_layout).setOnClickListener(this);
        findViewById(R.id.txt_logout_app).setOnClickListener(this);
        findViewById(R.id.txt_account_logout).setOnClickListener(this);

        mVipHidingCheckBox = (CheckBox) findViewById(R.id.id_settings_vip_hide_checkbox);
        mVipHidingCheckBox.setOnCheckedChangeListener(this);

        mAddFriendSwitcherCheckBox = (CheckBox) findViewById(R.id.add_friend_notify_checkbox);
        // The box is set before its listener is attached, so this starting state sends no request.
        mAddFriendSwitcherCheckBox.setChecked(ShowConfig.isNobodyAddFriend());
        mAddFriendSwitcherCheckBox.setOnCheckedChangeListener(this);

        SpannableStringBuilder vipTitle = new SpannableStringBuilder("隐身模式（至尊VIP专享）");
        // Coloring starts at index 4, after "隐身模式", and runs to the end, so only "（至尊VIP专享）" is
        // yellow.
        vipTitle.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.yellow_font_color)),
                4, "隐身模式（至尊VIP专享）".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.vip_title)).setText(vipTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When logged out, none of the rows are refreshed.
        if (UserUtils.isLoggedIn()) {
            UserInfo userInfo = Cache.getUserInfo().getData();

            // Missing account status counts as not bound. Exactly one of the password row and the
            // bind-user-name row is visible.
            boolean isUserNameBound = Cache.getAccountStatus() != null && Cache.getAccountStatus().getData().isNameBinded();

            findViewById(R.id.id_settings_modify_password_layout).setVisibility(
                    isUserNameBound ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_bind_user_name).setVisibility(
                    !isUserNameBound ? View.VISIBLE : View.GONE);

            // 至尊VIP时刷新隐身状态
            if (userInfo.getVipType() == VipType.SUPER_VIP) {
                // Only a super VIP's hiding state is re-read from the server.
                requestUpdateUserInfo();
            }

            ((TextView) findViewById(R.id.account_user_name)).setText(userInfo.getNickName());
            // Example: with a distinct cute number the row reads "(ID：" plus the cute number plus
            // ")". Otherwise it shows the plain user id.
            boolean isCuteNumEnable = UserUtils.hasDistinctCuteNum();
            ((TextView) findViewById(R.id.account_user_id)).setText("(ID：" + (isCuteNumEnable ? userInfo.getCuteNum() : userInfo.getId()) + ")");
        }

    }

    /**
     * Sends the new hiding state when logged in. A failure sets the box back with the same
     * detach-reset-reattach steps used for the friend switch.
     */
    public void requestSetVipHidingState(final boolean isVipHiding) {

        if (UserUtils.isLoggedIn()) {
            UserSystemAPI.setVipHiding(UserUtils.getAccessToken(), isVipHiding).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    mVipHidingCheckBox.setOnCheckedChangeListener(null);
                    mVipHidingCheckBox.setChecked(!isVipHiding);
                    mVipHidingCheckBox.setOnCheckedChangeListener(SettingsAccountManageActivity.this);
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    // If another activity came to the top before the response arrived, neither the
                    // user info refresh nor the toast happens.
                    if (ActivityState.getInstance().getTopActivity() instanceof SettingsAccountManageActivity) {
                        RequestUtils.refreshUserInfo(SettingsAccountManageActivity.this, false, false, false, false);
                        if (isVipHiding) {
                            PromptUtils.showToast(R.string.extreme_vip_opened);
                        } else {
                            PromptUtils.showToast(R.string.extreme_vip_closed);
                        }
                    }
                }
            });
        }
    }
}
