// Stand-in for the Sensors Analytics SDK's helper com.sensorsdata.analytics.android.sdk.aop.AopUtil,
// as the aspect classes beside it in the tree call it.
package com.sensorsdata.analytics.android.sdk.aop;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

public class AopUtil {

    /** A view is ignored when its type (or a supertype) was marked ignored on SensorsDataAPI. */
    public static boolean isViewIgnored(View view) {
        return view == null || isViewIgnored(view.getClass());
    }

    public static boolean isViewIgnored(Class<?> viewType) {
        return SensorsDataAPI.sharedInstance().isViewTypeIgnored(viewType);
    }

    /** The view's id as its resource entry name, or null when it has none. */
    public static String getViewId(View view) {
        if (view == null || view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The activity's title; when it has none, the label it is declared with. */
    public static String getActivityTitle(Activity activity) {
        if (activity == null) {
            return null;
        }
        CharSequence title = activity.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title.toString();
        }
        try {
            PackageManager pm = activity.getPackageManager();
            ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), 0);
            CharSequence label = info.loadLabel(pm);
            return TextUtils.isEmpty(label) ? null : label.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
