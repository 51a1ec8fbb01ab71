// Stand-in for the analytics agent's event tracker com.analytics.sdk.core.tracker.EventTracker
// (an outside SDK, not served). It sends nothing: each event is kept in memory so a test can
// read it back with getEvents().
package com.analytics.sdk.core.tracker;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventTracker {

    /** One event as it was handed over. */
    public static final class Event {
        public final String name;
        public final JSONObject data;

        Event(String name, JSONObject data) {
            this.name = name;
            this.data = data;
        }
    }

    private static EventTracker instance;

    private final List<Event> events = new ArrayList<Event>();

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public synchronized void track(String name, JSONObject data) {
        JSONObject copy;
        try {
            copy = data == null ? new JSONObject() : new JSONObject(data.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        events.add(new Event(name, copy));
    }

    public synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<Event>(events));
    }

    public synchronized void clearEvents() {
        events.clear();
    }
}
