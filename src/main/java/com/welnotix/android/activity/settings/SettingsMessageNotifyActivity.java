/*
 * Shows the message notification switches: one for live-start alerts of followed hosts and five
 * for friend and new-message behaviour. onCreate loads each CheckBox before attaching the change
 * listener. The first switch is loaded from a preference key and the rest from ShowConfig getters.
 * A row tap in onClick flips the CheckBox, which fires onCheckedChanged. That handler updates
 * LiveCommonData where a setter exists, shows a toast and writes a preference key. The
 * system-notify switch also drives the friend-request and friend-message values in LiveCommonData.
 */
package com.welnotix.android.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Function:
 *          消息提醒
 */
public class SettingsMessageNotifyActivity extends BaseSlideClosableActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    //关注主播开播提醒
    private CheckBox mStarNotifyCheckBox;
    // 加好友请求免打扰
    private CheckBox mMakeFriendRequestMuteSwitcherCheckBox;
    //好友消息免打扰
    private CheckBox mFriendMessageMuteSwitcherCheckBox;

    /**
     * New-message vibrate switch, stored under new_message_vibrate. Its row logs no analytics
     * event.
     */
    private CheckBox mNewMessageVibrateSwitcherCheckBox;

    /**
     * New-message sound switch, stored under new_message_notice_voice. Its row logs no analytics
     * event.
     */
    private CheckBox mNewMessageNoticeVoiceSwitcherCheckBox;

    /**
     * New-message system notification switch, stored under new_message_system_notify. Changing it
     * also sets the two friend values in LiveCommonData.
     */
    private CheckBox mNewMessageSystemNotifySwitcherCheckBox;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_message_notify_setting);

        this.findViewById(R.id.id_settings_live_notify_layout).setOnClickListener(this);
        this.findViewById(R.id.make_friend_request_mute_layout).setOnClickListener(this);
        this.findViewById(R.id.friend_message_mute_layout).setOnClickListener(this);
        // The system-notify toggle listens on the view with this title id, not on a layout id like
        // the other rows. The matching case in onClick must use this same id.
        this.findViewById(R.id.new_message_system_notify_title).setOnClickListener(this);
        this.findViewById(R.id.new_message_vibrate_layout).setOnClickListener(this);
        this.findViewById(R.id.new_message_notice_voice_layout).setOnClickListener(this);

        //关注主播开播提醒开关
        mStarNotifyCheckBox = (CheckBox) this.findViewById(R.id.id_settings_live_notify_checkbox);
        // Only this switch reads its preference directly here. It defaults to true when the key is
        // missing.
        mStarNotifyCheckBox.setChecked(Preferences.getBooleanPref("favorite_star_online_hint", true));
        // The listener is attached only after setChecked, so the initial load shows no toast and
        // rewrites no key. Every switch below keeps the same order.
        mStarNotifyCheckBox.setOnCheckedChangeListener(this);

        //加好友请求免打扰开关
        mMakeFriendRequestMuteSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_make_friend_mute_checkbox);
        mMakeFriendRequestMuteSwitcherCheckBox.setChecked(ShowConfig.getFriendApplyNotify());
        mMakeFriendRequestMuteSwitcherCheckBox.setOnCheckedChangeListener(this);
        //好友消息免打扰开关
        mFriendMessageMuteSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_friend_message_mute_checkbox);
        mFriendMessageMuteSwitcherCheckBox.setChecked(ShowConfig.getFriendMessageNotify());
        mFriendMessageMuteSwitcherCheckBox.setOnCheckedChangeListener(this);

        //有新消息提醒：震动
        mNewMessageVibrateSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_new_message_vibrate_checkbox);
        mNewMessageVibrateSwitcherCheckBox.setChecked(ShowConfig.getNewMessageVibrate());
        mNewMessageVibrateSwitcherCheckBox.setOnCheckedChangeListener(this);

        //有新消息提醒：声音
        mNewMessageNoticeVoiceSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_new_message_notice_voice_checkbox);
        mNewMessageNoticeVoiceSwitcherCheckBox.setChecked(ShowConfig.getNewMessageNoticeVoice());
        mNewMessageNoticeVoiceSwitcherCheckBox.setOnCheckedChangeListener(this);

        //有新消息提醒：系统通知
        mNewMessageSystemNotifySwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_new_message_system_notify_checkbox);
        mNewMessageSystemNotifySwitcherCheckBox.setChecked(ShowConfig.getNewMessageSystemNotify());
        mNewMessageSystemNotifySwitcherCheckBox.setOnCheckedChangeListener(this);

    }

    /**
     * Flips the tapped row's CheckBox so that onCheckedChanged does the work. It logs a click
     * event for four of the six rows; the vibrate and sound rows log nothing. Ids not listed do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_settings_live_notify_layout:
                mStarNotifyCheckBox.setChecked(!mStarNotifyCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.STAR_NOTIFY.getLabel());
                break;
            case R.id.make_friend_request_mute_layout:
                mMakeFriendRequestMuteSwitcherCheckBox.setChecked(!mMakeFriendRequestMuteSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.FRIEND_REQUEST_MUTE.getLabel());
                break;
            case R.id.friend_message_mute_layout:
                mFriendMessageMuteSwitcherCheckBox.setChecked(!mFriendMessageMuteSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.FRIEND_REQUEST_MUTE.getLabel());
                break;
            case R.id.new_message_vibrate_layout:
                mNewMessageVibrateSwitcherCheckBox.setChecked(!mNewMessageVibrateSwitcherCheckBox.isChecked());
                break;
            case R.id.new_message_notice_voice_layout:
                mNewMessageNoticeVoiceSwitcherCheckBox.setChecked(!mNewMessageNoticeVoiceSwitcherCheckBox.isChecked());
                break;
            case R.id.new_message_system_notify_title:
                mNewMessageSystemNotifySwitcherCheckBox.setChecked(!mNewMessageSystemNotifySwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.FRIEND_REQUEST_MUTE.getLabel());
                break;

        }
    }

    /**
     * Toasts the on or off string and writes the switch's preference key. Every switch except the
     * live-start one first pushes the value into LiveCommonData. Example: unchecking vibrate calls
     * setNewMessageVibrate(false), shows new_message_vibrate_off and stores false under
     * new_message_vibrate.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            // No LiveCommonData setter is called here. Apart from the toast, the only effect is
            // the stored favorite_star_online_hint key.
            case R.id.id_settings_live_notify_checkbox:
                //开播提醒
                PromptUtils.showToast(isChecked ? R.string.favorite_stars_notify_opened : R.string.favorite_stars_notify_closed);
                Preferences.edit().putBoolean("favorite_star_online_hint", isChecked).apply();
                break;
            case R.id.settings_make_friend_mute_checkbox:
                //加好友请求免打扰
                LiveCommonData.setFriendApplyNotify(isChecked);
                PromptUtils.showToast(isChecked ? R.string.friend_request_mute_on : R.string.friend_request_mute_off);
                Preferences.edit().putBoolean("friend_apply_notify", isChecked).apply();
                break;
            case R.id.settings_friend_message_mute_checkbox:
                //好友消息免打扰
                LiveCommonData.setFriendMessageNotify(isChecked);
                PromptUtils.showToast(isChecked ? R.string.friend_message_mute_on : R.string.friend_message_mute_off);
                Preferences.edit().putBoolean("friend_message_notify", isChecked).apply();
                break;
            case R.id.settings_new_message_vibrate_checkbox:
                //有新消息提醒：震动开关
                LiveCommonData.setNewMessageVibrate(isChecked);
                PromptUtils.showToast(isChecked ? R.string.new_message_vibrate_on : R.string.new_message_vibrate_off);
                Preferences.edit().putBoolean("new_message_vibrate", isChecked).apply();
                break;
            case R.id.settings_new_message_notice_voice_checkbox:
                //有新消息提醒：声音开关
                LiveCommonData.setNewMessageNoticeVoice(isChecked);
                PromptUtils.showToast(isChecked ? R.string.new_message_notice_voice_on : R.string.new_message_notice_voice_off);
                Preferences.edit().putBoolean("new_message_notice_voice", isChecked).apply();
                break;
            // Passes the same value to the friend-request and friend-message setters in
            // LiveCommonData. Those two CheckBoxes and their keys, friend_apply_notify and
            // friend_message_notify, are not touched here.
            case R.id.settings_new_message_system_notify_checkbox:
                //有新消息提醒：系统通知开关
                LiveCommonData.setNewMessageSystemNotify(isChecked);
                LiveCommonData.setFriendApplyNotify(isChecked);
                LiveCommonData.setFriendMessageNotify(isChecked);
                PromptUtils.showToast(isChecked ? R.string.new_message_system_notify_on : R.string.new_message_system_notify_off);
                Preferences.edit().putBoolean("new_message_system_notify", isChecked).apply();
                break;

        }
    }
}
