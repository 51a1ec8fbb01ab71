package com.welnotix.android.widget.live.bottom;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.widget.popwindow.MobileBottomAreaMoreMenuForAudience;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Handles the more-menu item clicks. myLayout and its moreMenu must be set before the first click,
 * because both branches use them.
 */
class HeartLayout$4 implements MobileBottomAreaMoreMenuForAudience.OnItemClickListener {
    HeartLayout myLayout;

    @Override
    public final void onItemClick(View v) {
        //清屏模式
        if (v.getId() == R.id.clean_screen) {
            // Clean-screen mode is requested only while the layout is visible, but the click is
            // tracked either way.
            if (myLayout.getVisibility() == View.VISIBLE) {
                myLayout.moreMenu.dismiss();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE);
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("client_type", "Android");
                jsonObject.put("type", SensorsConfig.LiveMobileRoomType.MORE_CLEAR_SCREEN.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.orantation_switch) {//屏幕旋转
            // Toggles the orientation: landscape becomes portrait, anything else becomes
            // landscape. The context must be a MobileLiveActivity or the cast throws.
            if (myLayout.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((MobileLiveActivity) myLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                myLayout.moreMenu.dismiss();
            } else {
                ((MobileLiveActivity) myLayout.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                myLayout.moreMenu.dismiss();
            }

            // Sent after the new orientation is requested, in both directions.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ORANTATION_SWITCH);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("client_type", "Android");
                jsonObject.put("type", SensorsConfig.LiveMobileRoomType.MORE_SWITCH_SCREEN.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
