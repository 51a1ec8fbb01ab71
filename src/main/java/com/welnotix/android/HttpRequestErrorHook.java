package com.welnotix.android;

import com.umeng.analytics.MobclickAgent;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.core.exception.ExceptionReporter;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * HttpRequest looks this class up by name and calls onHttpError for every answer that isn't 200:
 * the failed status and URL are logged and reported as GlobalModule reports an unreachable socket
 * server.
 */
public class HttpRequestErrorHook {

    private static final String TAG = "HttpRequestErrorHook";

    public static void onHttpError(int statusCode, String url) {
        LogUtils.error(TAG, "HTTP %d: %s", statusCode, url);
        StringBuilder msg = new StringBuilder("请求" + url + "失败(" + statusCode + "):");
        msg.append("\n" + ExceptionReporter.getInstance().toString());
        MobclickAgent.reportError(BaseApplication.getInstance(), new Throwable(msg.toString()));
    }
}
