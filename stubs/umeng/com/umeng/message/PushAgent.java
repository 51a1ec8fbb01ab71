// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (not served by a registry).
// It registers with no push server: it records that the app started it and has no device token.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private int appStartCount;
    private String registrationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Records one app start; nothing is sent. */
    public void onAppStart() {
        appStartCount++;
    }

    /** The device token from push registration: none until a test sets one. */
    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public int getAppStartCount() {
        return appStartCount;
    }
}
