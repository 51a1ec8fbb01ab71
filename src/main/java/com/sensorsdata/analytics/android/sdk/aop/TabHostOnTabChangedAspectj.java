/*
 * Sends an automatic $AppClick analytics event after any TabHost.OnTabChangeListener finishes
 * onTabChanged. As with checked changes, the advice only queues a task on AopThreadPool. That task
 * checks the auto-track switches, then records the tab's tag string as content and TabHost as the
 * element type.
 */
package com.sensorsdata.analytics.android.sdk.aop;

import android.text.TextUtils;
import android.widget.TabHost;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.json.JSONObject;

/**
 * TabHost 点击事件的 AOP
 */
@Aspect
public class TabHostOnTabChangedAspectj {

    private final static String TAG = TabHostOnTabChangedAspectj.class.getCanonicalName();


    @After("execution(* android.widget.TabHost.OnTabChangeListener.onTabChanged(String))")
    public void onTabChangedAOP(final JoinPoint joinPoint) throws Throwable {

        /**
         * 将耗时操作逻辑放在子线程中执行
         */
        AopThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!SensorsDataAPI.sharedInstance().isAutoTrackEnabled()) {
                        return;
                    }

                    if (SensorsDataAPI.sharedInstance().isAutoTrackEventTypeIgnored(SensorsDataAPI.AutoTrackEventType.APP_CLICK)) {
                        return;
                    }

                    if (joinPoint == null || joinPoint.getArgs() == null || joinPoint.getArgs().length != 1) {
                        return;
                    }

                    // Only the tab tag string is available here, so the ignore check is made
                    // against the TabHost class as a whole rather than a view instance.
                    if (AopUtil.isViewIgnored(TabHost.class)) {
                        return;
                    }

                    String tag = (String) joinPoint.getArgs()[0];
                    // Unlike checked-change events, no element id, screen name or title is added,
                    // because the advice has no view or activity to read them from.
                    JSONObject properties = new JSONObject();

                    if (!TextUtils.isEmpty(tag)) {
                        properties.put("$element_content", tag);
                    }
                    properties.put("$element_type", "TabHost");

                    SensorsDataAPI.sharedInstance().track("$AppClick", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                    SALog.i(TAG, " onTabChanged AOP ERROR: " + e.getMessage());
                }
            }
        });

    }

}
