/*
 * Opens the user zone for a star: on create it sends a star_zone_entry analytics event with the
 * star-zone entry type, and on each resume it sets the analytics channel to the personal home page
 * and re-reads the intent. getIntentData runs the parent's reading first, then overrides the
 * inherited mUserId and mUserName with the star id and nickname from LiveIntentBuilder when those
 * are present.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class StarZoneActivity extends UserZoneActivity {
    private LiveIntentBuilder mBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            JSONObject properties = new JSONObject();
            properties.put("type", SensorsConfig.StarZoneEntryType.STAR_ZONE.getLabel());
            SensorsDataAPI.sharedInstance(this).track("star_zone_entry", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SensorsConfig.channelName = SensorsConfig.VideoChannelType.PERSONAL_HOME_PAGE.getLabel();
        getIntentData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        mBuilder = new LiveIntentBuilder(this.getIntent());
        // A star id of zero or less, or an empty nickname, keeps the value set by the parent.
        if (mBuilder.getStarId() > 0) {
            mUserId = mBuilder.getStarId();
        }
        if (!TextUtils.isEmpty(mBuilder.getStarNickName())) {
            mUserName = mBuilder.getStarNickName();
        }
    }
}
