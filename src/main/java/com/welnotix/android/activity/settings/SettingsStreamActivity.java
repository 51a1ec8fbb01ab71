/*
 * Lets the user pick one of two video lines, shown as two CheckBoxes with exactly one checked.
 * Both are set from the video_stream_on preference, where true means line one. A tap on the
 * unchecked line updates LiveCommonData and the preference, swaps both CheckBoxes and shows a
 * toast. When the room id is non-zero, it then posts SWITCH_LINE_RELOAD_LIVE_PLAY through
 * DataChangeNotification.
 */
package com.welnotix.android.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;

/**
 * Function:
 *          直播线路设置
 */
public class SettingsStreamActivity extends BaseSlideClosableActivity implements View.OnClickListener {
    // 线路一
    private CheckBox mStream1;
    // 线路二
    private CheckBox mStream2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_stream_setting);
        
        this.findViewById(R.id.id_settings_stream1_layout).setOnClickListener(this);
        this.findViewById(R.id.id_settings_stream2_layout).setOnClickListener(this);
        
        mStream1 = (CheckBox) this.findViewById(R.id.id_settings_stream1_checkbox);
        mStream2 = (CheckBox) this.findViewById(R.id.id_settings_stream2_checkbox);

        // A missing key reads as true, so line one starts checked and line two unchecked.
        boolean videoStreamOn = Preferences.getBooleanPref("video_stream_on", true);
        mStream1.setChecked(videoStreamOn);
        mStream2.setChecked(!videoStreamOn);
    }

    /**
     * Tapping the line that is already checked changes nothing and posts nothing. Example: with
     * line one checked, tapping line two stores false and sets line one to line two's old state
     * (false). It then flips line two to true, so the toast shows video_line_two_effect_on.
     */
    @Override
    public void onClick(View v) {
        boolean changed = false;
        switch (v.getId()) {
            case R.id.id_settings_stream1_layout:
                if (!mStream1.isChecked()) {
                    changed = true;
                    LiveCommonData.setVideoStreamOn(true);
                    Preferences.edit().putBoolean("video_stream_on", true).apply();
                    mStream2.setChecked(mStream1.isChecked());
                    mStream1.setChecked(!mStream1.isChecked());
                    if (!mStream1.isChecked()) {
                        PromptUtils.showToast(R.string.video_line_two_effect_on);
                    } else {
                        PromptUtils.showToast(R.string.video_line_one_effect_on);
                    }
                }
                break;
            case R.id.id_settings_stream2_layout:
                if (!mStream2.isChecked()) {
                    changed = true;
                    LiveCommonData.setVideoStreamOn(false);
                    Preferences.edit().putBoolean("video_stream_on", false).apply();
                    mStream1.setChecked(mStream2.isChecked());
                    mStream2.setChecked(!mStream2.isChecked());
                    if (mStream2.isChecked()) {
                        PromptUtils.showToast(R.string.video_line_two_effect_on);
                    } else {
                        PromptUtils.showToast(R.string.video_line_one_effect_on);
                    }
                }
                break;
        }
        //直播间重新调用 接口
        if (changed && LiveCommonData.getRoomId() != 0L) {
            DataChangeNotification.getInstance().postIssue(IssueKey.SWITCH_LINE_RELOAD_LIVE_PLAY);
        }
     }
}
