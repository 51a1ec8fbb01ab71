// Stand-in for the Sensors Analytics SDK's com.sensorsdata.analytics.android.sdk.SensorsDataAPI
// (the SDK is not served under these names). It sends nothing: each tracked event is kept in
// memory so a test can read it back with getTrackedEvents().
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SensorsDataAPI {

    /** The kinds of events the SDK can collect by itself. */
    public enum AutoTrackEventType {
        APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK
    }

    /** One tracked event: its name, the distinct id it was tracked under and its properties. */
    public static final class TrackedEvent {
        public final String event;
        public final String distinctId;
        public final JSONObject properties;

        TrackedEvent(String event, String distinctId, JSONObject properties) {
            this.event = event;
            this.distinctId = distinctId;
            this.properties = properties;
        }
    }

    private static SensorsDataAPI instance;

    private final Set<AutoTrackEventType> autoTrackTypes = new HashSet<AutoTrackEventType>();
    private final Set<Class<?>> ignoredActivities = new HashSet<Class<?>>();
    private final Set<Class<?>> ignoredViewTypes = new HashSet<Class<?>>();
    private final List<TrackedEvent> events = new ArrayList<TrackedEvent>();
    private String anonymousId = UUID.randomUUID().toString();
    private String loginId;

    private SensorsDataAPI() {
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized SensorsDataAPI sharedInstance() {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        if (eventTypeList != null) {
            autoTrackTypes.addAll(eventTypeList);
        }
    }

    public synchronized boolean isAutoTrackEnabled() {
        return !autoTrackTypes.isEmpty();
    }

    public synchronized boolean isAutoTrackEventTypeIgnored(AutoTrackEventType eventType) {
        return !autoTrackTypes.contains(eventType);
    }

    public synchronized void ignoreAutoTrackActivity(Class<?> activity) {
        ignoredActivities.add(activity);
    }

    public synchronized boolean isActivityAutoTrackIgnored(Class<?> activity) {
        return activity != null && ignoredActivities.contains(activity);
    }

    public synchronized void ignoreViewType(Class<?> viewType) {
        ignoredViewTypes.add(viewType);
    }

    public synchronized boolean isViewTypeIgnored(Class<?> viewType) {
        for (Class<?> ignored : ignoredViewTypes) {
            if (viewType != null && ignored.isAssignableFrom(viewType)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject copy;
        try {
            copy = properties == null ? new JSONObject() : new JSONObject(properties.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        events.add(new TrackedEvent(eventName, getDistinctId(), copy));
    }

    public synchronized String getAnonymousId() {
        return anonymousId;
    }

    public synchronized void resetAnonymousId() {
        anonymousId = UUID.randomUUID().toString();
    }

    /** Ties the anonymous visitor to the signed-up user; later events carry the login id. */
    public synchronized void trackSignUp(String newDistinctId) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("$original_id", anonymousId);
        } catch (JSONException e) {
            // a string value cannot fail
        }
        loginId = newDistinctId;
        events.add(new TrackedEvent("$SignUp", newDistinctId, properties));
    }

    private String getDistinctId() {
        return loginId != null ? loginId : anonymousId;
    }

    /** Every event tracked so far, oldest first. */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<TrackedEvent>(events));
    }

    public synchronized void clearTrackedEvents() {
        events.clear();
    }
}
