// Stand-in for the Sensors Analytics SDK's log helper com.sensorsdata.analytics.android.sdk.SALog:
// writes to the Android log, nothing else.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

public class SALog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
