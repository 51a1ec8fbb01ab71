// Stand-in for the Alibaba feedback SDK's com.alibaba.sdk.android.feedback.impl.FeedbackAPI (not
// served by a registry). It talks to no feedback service: it records what it is handed (the app
// key it was set up with, each request to open the feedback screen) so a test can read it back,
// and reports the unread count it holds (none unless a test sets one).
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

public class FeedbackAPI {
    private static String appKey;
    private static int openCount;
    private static int unreadCount;

    public static synchronized void initAnnoy(Context context, String key) {
        appKey = key;
    }

    public static synchronized void openFeedbackActivity(Context context) {
        openCount++;
    }

    /** Answers with the unread count; the user argument names whose feedback to count. */
    public static void getFeedbackUnreadCount(Context context, String user, IWxCallback callback) {
        int count;
        synchronized (FeedbackAPI.class) {
            count = unreadCount;
        }
        if (callback != null) {
            callback.onSuccess(Integer.valueOf(count));
        }
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized int getOpenCount() {
        return openCount;
    }

    public static synchronized void setUnreadCount(int count) {
        unreadCount = count;
    }
}
