/*
 * Runs the settings screen. onCreate wires every row and checkbox to the single onClick dispatcher
 * and seeds three switches from ShowConfig. onResume refreshes the account header and, for VIP
 * users, pulls the server's hiding flag. A click either opens another screen, gates a feature by
 * login state, user level or VIP type, or flips a switch and stores it. The tag and recommendation
 * switches are kept in Preferences; VIP hiding and friend-add blocking go through UserSystemAPI or
 * FriendAPI, whose failure callbacks put the box back. mIsGoToLogin carries a login detour from
 * onClick to the next onResume, and mIsShowToast is shared between click handlers and request
 * callbacks.
 */
package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.friend.BlackListActivity;
import com.welnotix.android.activity.friend.FriendApplySettingActivity;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.activity.user.account.AccountSettingsActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.activity.user.account.SetPasswordActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.RequestUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {

    /**
     * 关闭侧滑标识
     */
    public static final String CLOSE_SLIDING_MENU = "close_sliding_menu";
    /**
     * Set only when the account-security row is tapped while logged out; the next onResume uses it
     * to decide whether the login succeeded and the user should be sent to MainActivity.
     */
    private Boolean mIsGoToLogin = false;
    private CheckBox mVipHidingCheckBox;
    private CheckBox mShowTagViewCheckBox;
    private CheckBox mRecommHidingCheckBox;
    private CheckBox mAddFriendSwitcherCheckBox;
    /**
     * Read by the VIP hiding request callback to decide whether to toast the result. Click
     * handlers and the server refresh set it to true, and the account-security branch clears it.
     */
    private boolean mIsShowToast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);
        // Every row and checkbox shares this activity as listener, so onClick dispatches on the
        // view id; any new clickable view needs both a registration here and a branch there.
        findViewById(R.id.settings_account_security_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_modify_password_layout).setOnClickListener(this);
        findViewById(R.id.layout_bind_mobile).setOnClickListener(this);
        findViewById(R.id.id_show_tag_view_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_vip_hide_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_recomm_hide_layout).setOnClickListener(this);
        findViewById(R.id.add_friend_layout).setOnClickListener(this);
        findViewById(R.id.layout_add_friend_setting).setOnClickListener(this);
        findViewById(R.id.id_settings_live_setting_layout).setOnClickListener(this);
        findViewById(R.id.layout_shield_private_chat).setOnClickListener(this);
        findViewById(R.id.settings_enter_message_warm_layout).setOnClickListener(this);
        findViewById(R.id.settings_enter_about_help_layout).setOnClickListener(this);
        findViewById(R.id.txt_account_logout).setOnClickListener(this);
        findViewById(R.id.layout_setting_black_list).setOnClickListener(this);
        mVipHidingCheckBox = (CheckBox) findViewById(R.id.id_settings_vip_hide_checkbox);
        mVipHidingCheckBox.setOnClickListener(this);
        mShowTagViewCheckBox = (CheckBox) findViewById(R.id.id_show_tag_view_checkbox);
        // The three switches are seeded once from ShowConfig here, while the VIP hiding box is
        // left unchecked until onResume asks the server.
        mShowTagViewCheckBox.setChecked(ShowConfig.isTagViewVisible());
        mShowTagViewCheckBox.setOnClickListener(this);
        mRecommHidingCheckBox = (CheckBox) findViewById(R.id.id_settings_recomm_hide_checkbox);
        mRecommHidingCheckBox.setChecked(ShowConfig.isRecommHiding());
        mRecommHidingCheckBox.setOnClickListener(this);
        mAddFriendSwitcherCheckBox = (CheckBox) findViewById(R.id.add_friend_notify_checkbox);
        mAddFriendSwitcherCheckBox.setChecked(ShowConfig.isNobodyAddFriend());
        mAddFriendSwitcherCheckBox.setOnClickListener(this);
        String vipHint = "隐身模式  （VIP会员专享）";
        SpannableStringBuilder vipHintBuilder = new SpannableStringBuilder(vipHint);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_meme_star_tag));
        // Index 4 splits the label: the first four characters keep the default text color, and
        // everything from index 4 to the end (the parenthesized note) takes the tag color.
        vipHintBuilder.setSpan(foregroundColorSpan, 4, vipHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.vip_title)).setText(vipHintBuilder);

        String recommHint = "神秘推荐  （王爷以上专享）";
        SpannableStringBuilder recommHintBuilder = new SpannableStringBuilder(recommHint);
        ForegroundColorSpan recommForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color
                .color_meme_star_tag));
        // Same split as the VIP label: characters from index 4 onward are tinted.
        recommHintBuilder.setSpan(recommForegroundColorSpan, 4, recommHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.recomm_title)).setText(recommHintBuilder);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the header, the password row and the VIP hiding
        // state reflect any login or account change made in a screen opened from here.
        boolean isLogin = UserUtils.isLoggedIn();
        if (UserUtils.canModifyPassword()) {
            findViewById(R.id.id_settings_modify_password_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_settings_modify_password_layout).setVisibility(View.GONE);
        }

        if (isLogin) {
            UserInfo userInfo = UserUtils.getUserInfo().getData();
            ImageUtils.loadImage((ImageView) findViewById(R.id.id_user_icon),
                    userInfo.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), 0);
            ((TextView) findViewById(R.id.user_name_txt)).setText(userInfo.getNickName());
            // The box is reset before the server is asked, so non-VIP users always see it off, and
            // VIP users see off until requestUpdateUserInfo answers.
            mVipHidingCheckBox.setChecked(false);
            // Only VIP users get the hiding row made visible and the server state fetched; a later
            // VIP_TYPE of NONE does not hide the row again here.
            if (userInfo.getVipType() != VipType.NONE) {
                findViewById(R.id.id_settings_vip_hide_layout).setVisibility(View.VISIBLE);
                requestUpdateUserInfo();
            }
        }
        // After a login detour started in onClick, a successful login jumps to MainActivity; a
        // return without logging in just clears the flag so the next resume does nothing.
        if (mIsGoToLogin && UserUtils.isLoggedIn()) {
            gotoMainActivity();
        } else {
            mIsGoToLogin = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_account_security_layout) {
            if (UserUtils.isLoggedIn()) {
                // Clearing the flag here means a VIP hiding result arriving while the user is in
                // the account screen will not toast later.
                mIsShowToast = false;
                startActivity(new Intent(this, AccountSettingsActivity.class));
            } else {
                mIsGoToLogin = true;
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (id == R.id.id_settings_modify_password_layout) {
            startActivity(new Intent(this, SetPasswordActivity.class));
            MobclickAgent.onEvent(this, "设置页面各项点击状况", UmengConfig.SettingsPageItem.MODIFY_PASSWORD.getLabel());
        } else if (id == R.id.layout_bind_mobile) {
            startActivity(new Intent(this, SettingsAccountSecurityActivity.class));
        } else if (id == R.id.id_settings_live_setting_layout) {
            if (UserUtils.isLoggedIn()) {
                startActivity(new Intent(this, SettingsLiveActivity.class));
            } else {
                LoginUtils.showLoginDialog(this);
            }
        } else if (id == R.id.layout_shield_private_chat) {
            if (UserUtils.isLoggedIn()) {
                // Private-chat shielding opens only at level 20 or above, with the level derived
                // from the user's total coin spend; lower levels get an explanatory prompt
                // instead.
                if (LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel() >= 20L) {
                    startActivity(new Intent(this, ShieldPrivateChatActivity.class));
                } else {
                    StandardPromptDialog standardPromptDialog = new StandardPromptDialog(this, null);
                    standardPromptDialog.setBuyingPrompt(R.string.shield_private_chat_hint);
                    standardPromptDialog.setSureButtonText(R.string.just_know_about_text);
                    standardPromptDialog.show();
                }
            } else {
                LoginUtils.showLoginDialog(this);
            }

        } else if (id == R.id.settings_enter_message_warm_layout) {
            if (UserUtils.isLoggedIn()) {
                startActivity(new Intent(this, SettingsMessageNotifyActivity.class));
            } else {
                LoginUtils.showLoginDialog(this);
            }
        } else if (id == R.id.settings_enter_about_help_layout) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.txt_account_logout) {
            showLogoutDialog();
        } else if (id == R.id.id_show_tag_view_checkbox) {
            // The checkbox has already toggled itself, so an unchecked state means the user turns it off
            if (!mShowTagViewCheckBox.isChecked()) {
                // Because the box already shows unchecked, cancelling must re-check it, while
                // confirming only makes the unchecked state final and stores it.
                final StandardDialog tagDialog = new StandardDialog(this);
                tagDialog.setMainContentText("移除入口将无法再看到自己喜欢的标签，确定要取消标签浮窗入口吗？");
                tagDialog.setCancelable(false);
                tagDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShowTagViewCheckBox.setChecked(false);
                        Preferences.edit().putBoolean("tag_view_visibility_state", false).apply();
                        showTagViewStatistics(false);
                        tagDialog.dismiss();
                    }
                });
                tagDialog.setCancelText("取消");
                tagDialog.setCancelButtonVisible(true);
                tagDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShowTagViewCheckBox.setChecked(true);
                        tagDialog.dismiss();
                    }
                });
                tagDialog.show();
            } else {
                // Turning the entry on needs no confirmation: the state is stored and reported at
                // once.
                mShowTagViewCheckBox.setChecked(true);
                Preferences.edit().putBoolean("tag_view_visibility_state", true).apply();
                showTagViewStatistics(true);

            }
        } else if (id == R.id.id_show_tag_view_layout) {
            // The row click does not toggle the box, so here the current checked state is the
            // state before the tap, and cancel only has to dismiss.
            if (mShowTagViewCheckBox.isChecked()) {
                final StandardDialog tagDialog = new StandardDialog(this);
                tagDialog.setMainContentText("移除入口将无法再看到自己喜欢的标签，确定要取消标签浮窗入口吗？");
                tagDialog.setCancelable(false);
                tagDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShowTagViewCheckBox.setChecked(false);
                        Preferences.edit().putBoolean("tag_view_visibility_state", false).apply();
                        showTagViewStatistics(false);
                        tagDialog.dismiss();
                    }
                });
                tagDialog.setCancelText("取消");
                tagDialog.setCancelButtonVisible(true);
                tagDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagDialog.dismiss();
                    }
                });
                tagDialog.show();
            } else {
                mShowTagViewCheckBox.setChecked(true);
                Preferences.edit().putBoolean("tag_view_visibility_state", true).apply();
                showTagViewStatistics(true);
            }
        } else if (id == R.id.id_settings_vip_hide_checkbox || id == R.id.id_settings_vip_hide_layout) {
            // Guarded against a missing cached user info; with none, the tap does nothing, not
            // even the analytics event.
            UserInfo userInfo = UserUtils.getUserInfo() == null ? null : UserUtils.getUserInfo().getData();
            if (userInfo != null) {
                // Below level 10, an attempt to turn hiding on, or any row tap, is refused and the
                // box forced off. Example: level 5 with the box on, tapping the box unchecks it,
                // isChecked is false and the id is the checkbox, so the request branch runs with
                // false and turning it off is still allowed.
                if (LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() < 10L && (mVipHidingCheckBox.isChecked() || id == R.id.id_settings_vip_hide_layout)) {
                    mVipHidingCheckBox.setChecked(false);
                    StandardPromptDialog standardPromptDialog = new StandardPromptDialog(this, null);
                    standardPromptDialog.setBuyingPrompt(R.string.level_up_can_open);
                    standardPromptDialog.setSureButtonText(getString(R.string.just_know_about_text));
                    standardPromptDialog.show();
                } else {
                    // Users without VIP are sent to the purchase dialog, and the box is forced off
                    // because the checkbox may already have toggled itself.
                    if (userInfo.getVipType() == VipType.NONE) {
                        mVipHidingCheckBox.setChecked(false);
                        showBuyVipDialog();
                    } else {
                        // A row tap has not toggled the box, so it is flipped by hand before its
                        // state is sent to the server.
                        if (id == R.id.id_settings_vip_hide_layout) {
                            mVipHidingCheckBox.setChecked(!mVipHidingCheckBox.isChecked());
                        }
                        mIsShowToast = true;
                        requestSetVipHidingState(mVipHidingCheckBox.isChecked());
                    }
                }
                MobclickAgent.onEvent(this, "设置页面各项点击状况", UmengConfig.SettingsPageItem.VIP_HIDE.getLabel());
            }
        } else if (id == R.id.id_settings_recomm_hide_checkbox || id == R.id.id_settings_recomm_hide_layout) {
            UserInfoResult result = UserUtils.getUserInfo();
            if (result != null) {
                // Same gate as VIP hiding but at level 25, and the stored preference is also
                // forced to false so a locked user never keeps the feature on.
                if (LevelUtils.userLevelOf(result.getData().getFinance()).getLevel() < 25L && (mRecommHidingCheckBox.isChecked() || id == R.id.id_settings_recomm_hide_layout)) {
                    mRecommHidingCheckBox.setChecked(false);
                    Preferences.edit().putBoolean("recomm_star_visibility_state", false).apply();
                    StandardPromptDialog standardPromptDialog = new StandardPromptDialog(this, null);
                    standardPromptDialog.setBuyingPrompt(R.string.level_up_can_open_recomm);
                    standardPromptDialog.setSureButtonText(getString(R.string.just_know_about_text));
                    standardPromptDialog.show();
                } else {
                    if (id == R.id.id_settings_recomm_hide_layout) {
                        mRecommHidingCheckBox.setChecked(!mRecommHidingCheckBox.isChecked());
                    }
                    mIsShowToast = true;
                    // This switch is purely local: the new state goes to Preferences with no
                    // server call.
                    Preferences.edit().putBoolean("recomm_star_visibility_state", mRecommHidingCheckBox.isChecked()).apply();
                }

            }
        } else if (id == R.id.add_friend_layout || id == R.id.add_friend_notify_checkbox) {
            // A row tap flips the box by hand; a checkbox tap has already flipped it. In both
            // cases the state after the flip is what gets requested.
            if (id == R.id.add_friend_layout) {
                mAddFriendSwitcherCheckBox.setChecked(mAddFriendSwitcherCheckBox.isChecked() ? false : true);
            }
            requestNobodyAddFriend(mAddFriendSwitcherCheckBox.isChecked());
        } else if (id == R.id.layout_setting_black_list) {
            startActivity(new Intent(this, BlackListActivity.class));
        } else if (id == R.id.layout_add_friend_setting) {
            startActivity(new Intent(this, FriendApplySettingActivity.class));
        }
    }

    /**
     * Builds an analytics event named "tag" with the client type, the new switch state and the
     * user id when it is positive; any exception while building or sending is printed and
     * swallowed, so the setting change itself is never blocked.
     */
    private void showTagViewStatistics(boolean open) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            jsonObject.put("client_type", "Android");
            jsonObject.put("switch", open);
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("tag", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm button only opens MemberCenterActivity; the dialog is not dismissed by this
     * listener.
     */
    private void showBuyVipDialog() {
        final StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setConfirmText(R.string.buy_now);
        standardDialog.setMainContentText(R.string.super_vip_can_open);
        standardDialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, MemberCenterActivity.class));
            }
        });
        standardDialog.show();
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(CLOSE_SLIDING_MENU, true);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, finishing the
        // activities above it, this one included, and delivers the intent with its
        // CLOSE_SLIDING_MENU extra to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void showLogoutDialog() {
        final StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setConfirmText(R.string.logout);
        standardDialog.setMainContentText(R.string.exit_confirm);
        // Confirming logs out, closes this screen and then opens the entry login screen, or not,
        // according to goToLoginActivity.
        standardDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtils.logout();
                finish();
                goToLoginActivity();
            }


        });
        standardDialog.show();
    }

    private void goToLoginActivity() {
        // The entry login screen opens only when the cached property enter_without_login is
        // exactly "0"; a missing value fails the string comparison without error, and the app is
        // simply left without a login screen.
        if ("0".equals(Cache.getPropertiesList().get("enter_without_login"))) {
            startActivity(new Intent(this, EntryLoginActivity.class));
        }
    }

    /**
     * Sends the desired hiding state. Without an access token it returns at once and the box keeps
     * whatever state the click gave it.
     */
    public void requestSetVipHidingState(final boolean state) {
        if (!UserUtils.hasAccessToken()) {
            return;
        }
        UserSystemAPI.setVipHiding(UserUtils.getAccessToken(), state).enqueue(
                new RequestCallback<BaseResult>() {

                    @Override
                    public void onRequestSuccess(final BaseResult result) {
                        // The refresh and toast happen only while this screen is in front.
                        // mIsShowToast is then set to true, so the next result toasts unless a
                        // handler clears it first.
                        if (ActivityManager.getInstance().getResumedActivity() instanceof SettingsActivity) {
                            RequestUtils.refreshUserInfo(SettingsActivity.this, false, false, false, false);
                            if (mIsShowToast) {
                                if (state) {
                                    PromptUtils.showToast(R.string.extreme_vip_opened);
                                } else {
                                    PromptUtils.showToast(R.string.extreme_vip_closed);
                                }
                            }
                            mIsShowToast = true;
                        }
                    }

                    @Override
                    public void onRequestFailure(final BaseResult result) {
                        // On failure the box is set back to the opposite of the requested state,
                        // undoing the click.
                        mVipHidingCheckBox.setChecked(!state);
                    }

                });
    }

    /**
     * Syncs the hiding box with the server. A result of hiding on checks it; a result of off keeps
     * it unchecked and arms mIsShowToast. On failure the box stays unchecked from onResume.
     */
    private void requestUpdateUserInfo() {
        if (!UserUtils.hasAccessToken()) {
            return;
        }
        UserSystemAPI.getUserInfo(UserUtils.getAccessToken()).enqueue(
                new RequestCallback() {

                    @Override
                    public void onRequestSuccess(final BaseResult result) {
                        if (((UserInfoResult) result).getData().isVipHiding()) {
                            mVipHidingCheckBox.setChecked(true);
                        } else {
                            mIsShowToast = true;
                            mVipHidingCheckBox.setChecked(false);
                        }
                    }

                    @Override
                    public void onRequestFailure(final BaseResult result) {
                    }

                });
    }

    /**
     * Requires both a logged-in user and a non-empty token; otherwise the box keeps its new state
     * with no server call and no stored preference.
     */
    private void requestNobodyAddFriend(final boolean enable) {
        if (!UserUtils.isLoggedIn()) {
            return;
        }

        String token = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(token)) {
            return;
        }
        FriendAPI.setNobodyAddFriend(token, enable ? 1 : 0).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.showToast(enable ? R.string.nobody_add_friend_on
                        : R.string.nobody_add_friend_off);
                // The preference is written only after the server accepts, so it holds the last
                // confirmed value, not the last tapped one.
                Preferences.edit().putBoolean("set_nobody_add_friend", enable).apply();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // Reverts by flipping the current box state rather than using enable, which gives
                // the same result as long as the box has not changed again since the request.
                mAddFriendSwitcherCheckBox.setChecked(!mAddFriendSwitcherCheckBox.isChecked());
            }
        });
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Maps CommandID.LOGOUT to the method named onLogout by reflection, so renaming that
        // method or reducing its visibility makes the lookup throw NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap).register(CommandID.LOGOUT, "onLogout");
    }

    /**
     * Invoked through the command map when a logout is announced elsewhere; it only closes this
     * screen and opens no login screen.
     */
    public void onLogout() {
        finish();
    }

}
