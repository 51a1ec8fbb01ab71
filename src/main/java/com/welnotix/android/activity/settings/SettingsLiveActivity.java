/*
 * Shows the live-room display switches and a row that opens the video line screen. Each switch is
 * a CheckBox whose starting state is read from a boolean preference in onCreate. A tap on a switch
 * row flips its CheckBox in onClick and logs an analytics event. The flip fires onCheckedChanged,
 * which pushes the new value into LiveCommonData, shows a toast and writes the preference.
 * onResume rereads the line preference so the label is current after SettingsStreamActivity
 * closes.
 */
package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Function:
 *          直播间设置
 */
public class SettingsLiveActivity extends BaseSlideClosableActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    //进场消息
    private CheckBox mEnterMessageSwitcherCheckBox;
    //弹幕特效
    private CheckBox mDanmuEffectSwitcherCheckBox;
    //广播喇叭
    private CheckBox mBroadcastSwitcherCheckBox;
    //礼物赠送
    private CheckBox mGiftSwitcherCheckBox;

    /**
     * Gift effect switch, stored under gift_effect_on. Unlike the other switches, its default when
     * the key is missing comes from SDKVersionUtils rather than being true.
     */
    private CheckBox mGiftEffectSwitcherCheckBox;

    /**
     * Mount effect switch, stored under mount_effect_on with a default of true.
     */
    private CheckBox mMountEffectSwitcherCheckBox;

    /**
     * Quick message switch, stored under the key QUICK_MESSAGE_on. Its mixed case must match
     * exactly between the read in onCreate and the write in onCheckedChanged.
     */
    private CheckBox mQuickMessageSwitcherCheckBox;

    /**
     * Binds the row click listeners, then loads each CheckBox from its preference key, defaulting
     * to true except for the gift effect. Every setChecked call comes before
     * setOnCheckedChangeListener, so loading the stored values shows no toast and writes no
     * preference. Swapping that order could toast and rewrite the keys each time the screen opens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_live_room_setting);
        
        this.findViewById(R.id.settings_enter_message_switcher_layout).setOnClickListener(this);
        this.findViewById(R.id.settings_danmu_effect_switcher_layout).setOnClickListener(this);
        this.findViewById(R.id.settings_broadcast_switcher_layout).setOnClickListener(this);
        this.findViewById(R.id.settings_gift_switcher_layout).setOnClickListener(this);
        this.findViewById(R.id.settings_gift_effect_switcher_layout).setOnClickListener(this);
        this.findViewById(R.id.settings_mount_effect_switcher_layout).setOnClickListener(this);
        this.findViewById(R.id.settings_quick_message_switcher_layout).setOnClickListener(this);

        // This row has no CheckBox on this screen. Its click opens SettingsStreamActivity instead
        // of toggling a switch.
        this.findViewById(R.id.video_stream_switcher_layout).setOnClickListener(this);
        
        mEnterMessageSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_enter_message_checkbox);
        mEnterMessageSwitcherCheckBox.setChecked(Preferences.getBooleanPref("show_enter_message", true));
        mEnterMessageSwitcherCheckBox.setOnCheckedChangeListener(this);

        mDanmuEffectSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_danmu_effect_checkbox);
        mDanmuEffectSwitcherCheckBox.setChecked(Preferences.getBooleanPref("show_text_marquee", true));
        mDanmuEffectSwitcherCheckBox.setOnCheckedChangeListener(this);

        mBroadcastSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_broadcast_checkbox);
        mBroadcastSwitcherCheckBox.setChecked(Preferences.getBooleanPref("show_broadcast_marquee", true));
        mBroadcastSwitcherCheckBox.setOnCheckedChangeListener(this);

        mGiftSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_gift_checkbox);
        mGiftSwitcherCheckBox.setChecked(Preferences.getBooleanPref("show_gift_marquee", true));
        mGiftSwitcherCheckBox.setOnCheckedChangeListener(this);

        mMountEffectSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_mount_effect_checkbox);
        mMountEffectSwitcherCheckBox.setChecked(Preferences.getBooleanPref("mount_effect_on", true));
        mMountEffectSwitcherCheckBox.setOnCheckedChangeListener(this);

        mGiftEffectSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_gift_effect_checkbox);
        mGiftEffectSwitcherCheckBox.setChecked(Preferences.getBooleanPref("gift_effect_on", SDKVersionUtils.isDefaultGiftEffectOn()));
        mGiftEffectSwitcherCheckBox.setOnCheckedChangeListener(this);

        mQuickMessageSwitcherCheckBox = (CheckBox) this.findViewById(R.id.settings_quick_message_checkbox);
        mQuickMessageSwitcherCheckBox.setChecked(Preferences.getBooleanPref("QUICK_MESSAGE_on", true));
        mQuickMessageSwitcherCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Runs on every return to the screen, not only at creation, so the line label reflects a
     * choice just made in SettingsStreamActivity. A missing key reads as true, which shows the
     * line one text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 线路一、线路二
         */
        final boolean isVideoStreamOn = Preferences.getBooleanPref("video_stream_on", true);
        ((TextView) this.findViewById(R.id.video_stream_switcher)).setText(isVideoStreamOn ? "线路一" : "线路二");
    }
    /**
     * Each switch row toggles its CheckBox and reports a click under one shared event id, with a
     * label from UmengConfig.SettingsPageItem. The setting itself changes in onCheckedChanged,
     * which setChecked triggers. Ids not listed fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_enter_message_switcher_layout:
                // Inverting isChecked always changes the state, so the change listener fires on
                // every tap of the row.
                mEnterMessageSwitcherCheckBox.setChecked(!mEnterMessageSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.ENTERY_MESSAGE.getLabel());
                break;
            case R.id.settings_danmu_effect_switcher_layout:
                mDanmuEffectSwitcherCheckBox.setChecked(!mDanmuEffectSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.TEXT_MARQUEE.getLabel());
                break;
            case R.id.settings_broadcast_switcher_layout:
                mBroadcastSwitcherCheckBox.setChecked(!mBroadcastSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.BROADCAST_TRACK.getLabel());
                break;
            case R.id.settings_gift_switcher_layout:
                mGiftSwitcherCheckBox.setChecked(!mGiftSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.GIFT_TRACK.getLabel());
                break;
            case R.id.settings_gift_effect_switcher_layout:
                mGiftEffectSwitcherCheckBox.setChecked(!mGiftEffectSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.GIFT_EFFECT.getLabel());
                break;
            case R.id.settings_mount_effect_switcher_layout:
                mMountEffectSwitcherCheckBox.setChecked(!mMountEffectSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.MOUNT_EFFECT.getLabel());
                break;
            case R.id.settings_quick_message_switcher_layout:
                mQuickMessageSwitcherCheckBox.setChecked(!mQuickMessageSwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.QUICK_MESAAGE.getLabel());
                break;
            // Opens the line picker. The label on this screen is refreshed by onResume when that
            // picker is closed.
            case R.id.video_stream_switcher_layout:
                Intent intent = new Intent(this, SettingsStreamActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs when a row tap calls setChecked in onClick, and on any other state change after the
     * listener is attached. For each switch it first sets the value in LiveCommonData, then toasts
     * the on or off string, then writes the same key onCreate reads, so the choice survives a
     * restart. Example: turning danmu effect off calls setShowTextMarquee(false), shows
     * danmu_effect_off and stores false under show_text_marquee.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_enter_message_checkbox:
                //进场消息开关
                LiveCommonData.setShowEnterMessage(isChecked);
                PromptUtils.showToast(isChecked ? R.string.enter_message_opened : R.string.enter_message_closed);
                Preferences.edit().putBoolean("show_enter_message", isChecked).apply();
                break;
            case R.id.settings_danmu_effect_checkbox:
                //弹幕特效开关
                LiveCommonData.setShowTextMarquee(isChecked);
                PromptUtils.showToast(isChecked ? R.string.danmu_effect_on : R.string.danmu_effect_off);
                Preferences.edit().putBoolean("show_text_marquee", isChecked).apply();
                break;
            case R.id.settings_broadcast_checkbox:
                //广播喇叭开关
                LiveCommonData.setShowBroadcastMarquee(isChecked);
                PromptUtils.showToast(isChecked ? R.string.broadcast_opened : R.string.broadcast_closed);
                Preferences.edit().putBoolean("show_broadcast_marquee", isChecked).apply();
                break;
            case R.id.settings_gift_checkbox:
                //礼物赠送开关
                LiveCommonData.setShowGiftMarquee(isChecked);
                PromptUtils.showToast(isChecked ? R.string.gift_opened : R.string.gift_closed);
                Preferences.edit().putBoolean("show_gift_marquee", isChecked).apply();
                break;
            // Writes the same gift_effect_on key that onCreate reads with the SDK-based default.
            case R.id.settings_gift_effect_checkbox:
                LiveCommonData.setGiftEffectOn(isChecked);
                PromptUtils.showToast(isChecked ? R.string.gift_effect_on : R.string.gift_effect_off);
                Preferences.edit().putBoolean("gift_effect_on", isChecked).apply();
                break;
            case R.id.settings_mount_effect_checkbox:
                LiveCommonData.setMountEffectOn(isChecked);
                PromptUtils.showToast(isChecked ? R.string.mount_effect_on : R.string.mount_effect_off);
                Preferences.edit().putBoolean("mount_effect_on", isChecked).apply();
                break;
            case R.id.settings_quick_message_checkbox:
                LiveCommonData.setQuickMessageOn(isChecked);
                PromptUtils.showToast(isChecked ? R.string.quick_message_effect_on: R.string.quick_message_effect_off);
                Preferences.edit().putBoolean("QUICK_MESSAGE_on", isChecked).apply();
                break;
        }
    }
}
