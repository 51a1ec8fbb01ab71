/*
 * Records an automatic $AppClick analytics event after any CompoundButton.OnCheckedChangeListener
 * runs onCheckedChanged. The AspectJ advice hands the work to the shared AopThreadPool, so the
 * listener returns without waiting for tracking. The background task passes a series of guards:
 * auto-track must be on, click events must not be ignored, the join point must have two arguments,
 * and the view must have a context. The activity and the view must also not be ignored. It then
 * builds a JSONObject from the view id, the activity name and title, the widget kind and its
 * visible text, and passes that object to SensorsDataAPI.track.
 */
package com.sensorsdata.analytics.android.sdk.aop;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.sensorsdata.analytics.android.sdk.R;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.json.JSONObject;

/**
 * CompoundButton 选中状态变化的 AOP
 */
@Aspect
public class CheckBoxOnCheckedChangedAspectj {

    private final static String TAG = CheckBoxOnCheckedChangedAspectj.class.getCanonicalName();

    @After("execution(* android.widget.CompoundButton.OnCheckedChangeListener.onCheckedChanged(android.widget.CompoundButton,boolean))")
    public void onCheckedChangedAOP(final JoinPoint joinPoint) throws Throwable {

        /**
         * 将耗时操作逻辑放在子线程中执行
         */
        AopThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown while building or sending the event are caught here and
                // logged, so they do not propagate out of the pool task.
                try {
                    if (!SensorsDataAPI.sharedInstance().isAutoTrackEnabled()) {
                        return;
                    }

                    if (SensorsDataAPI.sharedInstance().isAutoTrackEventTypeIgnored(SensorsDataAPI.AutoTrackEventType.APP_CLICK)) {
                        return;
                    }

                    // onCheckedChanged takes exactly the button and the new state, so any other
                    // argument count means an unexpected join point and the event is skipped.
                    if (joinPoint == null || joinPoint.getArgs() == null || joinPoint.getArgs().length != 2) {
                        return;
                    }

                    View view = (View) joinPoint.getArgs()[0];
                    if (view == null) {
                        return;
                    }

                    Context context = view.getContext();
                    if (context == null) {
                        return;
                    }

                    // activity stays null when the view's context is not itself an Activity, for
                    // example a wrapping context; the activity ignore check and the screen name
                    // and title are then skipped, but the event is still sent.
                    Activity activity = null;
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    }

                    if (activity != null && SensorsDataAPI.sharedInstance().isActivityAutoTrackIgnored(activity.getClass())) {
                        return;
                    }

                    if (AopUtil.isViewIgnored(view)) {
                        return;
                    }

                    // The new state is taken from the captured argument, not read back from the
                    // view, which may have changed by the time this task runs.
                    boolean isChecked = (boolean) joinPoint.getArgs()[1];

                    // The view may carry preset properties under this tag. That same JSONObject is
                    // used directly, so the keys put below are written into it and stay on the
                    // view for later events.
                    JSONObject properties = (JSONObject) view.getTag(R.id.sensors_analytics_tag_view_properties);
                    if (properties == null) {
                        properties = new JSONObject();
                    }

                    String viewId = AopUtil.getViewId(view);
                    if (!TextUtils.isEmpty(viewId)) {
                        properties.put("$element_id", viewId);
                    }

                    if (activity != null) {
                        properties.put("$screen_name", activity.getClass().getCanonicalName());
                        String activityTitle = AopUtil.getActivityTitle(activity);
                        if (!TextUtils.isEmpty(activityTitle)) {
                            properties.put("$title", activityTitle);
                        }
                    }

                    String content = null;
                    // A CheckBox or RadioButton reports its label. A SwitchCompat or ToggleButton
                    // reports the text for its new state.
                    if (view instanceof CheckBox) {
                        properties.put("$element_type", "CheckBox");
                        content = ((CompoundButton) view).getText().toString();
                    } else if (view instanceof SwitchCompat) {
                        properties.put("$element_type", "SwitchCompat");
                        // Either SwitchCompat text may be null, in which case content stays null
                        // and no $element_content is added.
                        CharSequence switchText = isChecked ? ((SwitchCompat) view).getTextOn() : ((SwitchCompat) view).getTextOff();
                        content = switchText == null ? null : switchText.toString();

                    } else if (view instanceof ToggleButton) {
                        properties.put("$element_type", "ToggleButton");
                        if (isChecked) {
                            content = ((ToggleButton)view).getTextOn().toString();
                        } else {
                            content = ((ToggleButton)view).getTextOff().toString();
                        }
                    } else if (view instanceof RadioButton) {
                        properties.put("$element_type", "RadioButton");
                        content = ((RadioButton) view).getText().toString();
                    } else {
                        // A CompoundButton that is none of the four kinds above gets its canonical
                        // class name as the type and no content.
                        properties.put("$element_type", view.getClass().getCanonicalName());
                    }
                    // Null or empty text leaves $element_content out rather than sending an empty
                    // string.
                    if (!TextUtils.isEmpty(content)) {
                        properties.put("$element_content", content);
                    }

                    // Every checked change uses the $AppClick event name; $element_type is what
                    // tells the widget kinds apart.
                    SensorsDataAPI.sharedInstance().track("$AppClick", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                    SALog.i(TAG, " onCheckedChanged AOP ERROR: " + e.getMessage());
                }
            }
        });
    }




}
