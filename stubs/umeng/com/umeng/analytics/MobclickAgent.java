// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not served by a
// registry). It sends nothing: every call is recorded in memory so a test can read it back.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded call: what it was (event, error, pause, ...), its id and what came with it. */
    public static final class Record {
        public final String kind;
        public final String id;
        public final String label;
        public final Map<String, String> attributes;
        public final long value;

        Record(String kind, String id, String label, Map<String, String> attributes, long value) {
            this.kind = kind;
            this.id = id;
            this.label = label;
            this.attributes = attributes == null ? null : new HashMap<String, String>(attributes);
            this.value = value;
        }
    }

    private static final List<Record> records = new ArrayList<Record>();

    private static void record(String kind, String id, String label, Map<String, String> attributes, long value) {
        synchronized (records) {
            records.add(new Record(kind, id, label, attributes, value));
        }
    }

    public static void onEvent(Context context, String eventId) {
        record("event", eventId, null, null, 0);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event", eventId, label, null, 0);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("event", eventId, null, attributes, 0);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, long value) {
        record("event_value", eventId, null, attributes, value);
    }

    public static void reportError(Context context, String error) {
        record("error", error, null, null, 0);
    }

    public static void reportError(Context context, Throwable error) {
        record("error", String.valueOf(error), null, null, 0);
    }

    public static void onResume(Context context) {
        record("resume", context == null ? null : context.getClass().getName(), null, null, 0);
    }

    public static void onPause(Context context) {
        record("pause", context == null ? null : context.getClass().getName(), null, null, 0);
    }

    public static void onPageEnd(String pageName) {
        record("page_end", pageName, null, null, 0);
    }

    /** What the app has handed over so far, oldest first. */
    public static List<Record> getRecords() {
        synchronized (records) {
            return Collections.unmodifiableList(new ArrayList<Record>(records));
        }
    }

    public static void clearRecords() {
        synchronized (records) {
            records.clear();
        }
    }
}
