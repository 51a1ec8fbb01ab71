/*
 * Sets the label, icon and color that the Android recents screen shows for an activity's task, on
 * Lollipop and later. The label comes from the application's label resource, the icon is decoded
 * from a drawable once and then reused, and the color is a fixed opaque value.
 */
package com.welnotix.android.framework.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.welnotix.android.framework.R;

/**
 * 设置程序最近任务栏时的标题/图标/色调
 */
public class RecentTasksStyler
{
    /**
     * Decoded on the first call and shared by every later activity, so the drawable is not decoded
     * again each time.
     */
    private static Bitmap cachedIcon = null;

    private RecentTasksStyler()
    {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyTaskDescription(Activity activity)
    {
        // TaskDescription and setTaskDescription exist only from API 21, so earlier versions
        // return with nothing changed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }

        Resources resources = activity.getResources();
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        String taskLabel = resources.getString(applicationInfo.labelRes);

        int colorRGB = Color.parseColor("#ffe128");
        if(cachedIcon == null)
        {
            cachedIcon = BitmapFactory.decodeResource(resources, R.drawable.app_icon);
        }

        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(taskLabel, cachedIcon, colorRGB);
        activity.setTaskDescription(taskDescription);
    }
}
