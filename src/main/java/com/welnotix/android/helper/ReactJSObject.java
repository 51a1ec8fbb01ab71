/*
 * Bridges JavaScript in a WebView to native code: the page calls callNative with a JSON string
 * whose "action" field picks a command, and gets back a JSON envelope holding a numeric code and
 * optional data. setJSObject must run first; it registers the bridge and keeps the WebView that
 * the refresh and token actions rely on. callNativeImpl answers most actions at once from user,
 * version and live-room state. Dialogs and reloads are handed to the UI thread without waiting,
 * and only the token check blocks until the UI thread reports the page address.
 */
package com.welnotix.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.user.account.RegisterActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.utils.VersionUtils;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactJSObject {

    /**
     * The page reaches this object as a global of this name, e.g.
     * mm_android_native.callNative(...).
     */
    public static final String JSOBJECT_NAME = "mm_android_native";

    /**
     * Shows the show_message dialog and is finished by close; when null, both of those actions do
     * nothing and still reply with code 1.
     */
    private Activity mHostActivity;
    private WebView mWebView;

    /**
     * The page calls this entry point on the WebView's own bridge thread, not the UI thread; the
     * annotation is what exposes it on API 17 and later.
     */
    @JavascriptInterface
    public String callNative(String json) {
        return callNativeImpl(json);
    }

    /**
     * Registers only on API 17 and later; on older versions nothing is exposed and mWebView stays
     * null. Any object already bound to the name is removed first, and the page sees the new
     * binding after its next load.
     */
    public void setJSObject(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.mWebView = webView;
            mWebView.removeJavascriptInterface(JSOBJECT_NAME);
            mWebView.addJavascriptInterface(this, JSOBJECT_NAME);
        }
    }

    /**
     * Values for the envelope's "code": 1 success, 500 unknown action or token refused, 501 not
     * logged in, 502 unreadable show_message data, 503 no star data.
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_UNSUPPORT_CMD = 500;
    public static final int RESULT_CODE_UNLOGIN = 501;
    public static final int RESULT_CODE_BAD_PARAM = 502;
    public static final int RESULT_CODE_NO_DATA = 503;


    /**
     * Matched against the request's "action" string exactly, case included.
     */
    public static final String ACTION_GET_SYS_INFO = "get_system_info";
    public static final String ACTION_GET_USER_INFO = "get_user_info";
    public static final String ACTION_GET_ACCESS_TOKEN = "get_token";
    public static final String ACTION_SHOW_MESSAGE = "show_message";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_IS_LOGIN = "is_login";
    public static final String ACTION_GOTO_LOGIN = "redirect_login";
    public static final String ACTION_GOTO_REGISTER = "redirect_register";
    public static final String ACTION_GOTO_SHARE = "open_share";

    public static final String ACTION_GET_STAR_INFO = "get_star_info";

    public ReactJSObject(Activity hostActivity) {
        this.mHostActivity = hostActivity;
    }

    /**
     * The reply starts as code 1 with no data, and each branch may change the code or set data.
     * Invalid JSON is only logged; action stays null, falls to the last branch and gets 500. For
     * example, {"action":"is_login"} with no stored token yields code 501 and no data.
     */
    public String callNativeImpl(String json) {

        ReactDataModel reactDataModel = new ReactDataModel();
        reactDataModel.setCode(RESULT_CODE_SUCCESS);

        String action = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            action = jsonObject.optString("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ACTION_GET_SYS_INFO.equals(action)) {
            SystemInfoModel systemInfoModel = new SystemInfoModel();
            systemInfoModel.setAppVersion(VersionUtils.getVersionName(Application.getInstance()));
            systemInfoModel.setType("android");
            systemInfoModel.setOsVersion(Build.VERSION.RELEASE);
            systemInfoModel.setChannelId(EnvironmentUtils.Config.getChannelId());
            reactDataModel.setData(systemInfoModel);
        } else if (ACTION_GET_USER_INFO.equals(action)) {
            UserInfoResult userInfoResult = UserUtils.getUserInfo();
            UserInfo userInfo = userInfoResult == null ? null : userInfoResult.getData();
            // A missing result or a user id of zero or below counts as not logged in.
            if (userInfo == null || userInfo.getId() <= 0) {
                reactDataModel.setCode(RESULT_CODE_UNLOGIN);
            } else {
                reactDataModel.setData(userInfo);
            }
        } else if (ACTION_GET_ACCESS_TOKEN.equals(action)) {
            AccessTokenModel accessTokenModel = new AccessTokenModel();
            String token = UserUtils.getAccessToken();
            // The token is sent only when one is stored and the current page's host is one of the
            // app's hosts. An empty token gives 501, and any other page gives 500.
            if (TextUtils.isEmpty(token)) {
                reactDataModel.setCode(RESULT_CODE_UNLOGIN);
            } else if (!isAppPage()) {
                reactDataModel.setCode(RESULT_CODE_UNSUPPORT_CMD);
            } else {
                accessTokenModel.setAccessToken(token);
                reactDataModel.setData(accessTokenModel);
            }
        } else if (ACTION_GET_STAR_INFO.equals(action)) {
            // Star data comes from the last room star result kept in LiveCommonData, and null data
            // gives 503.
            RoomStarResult.Data starInfo = LiveCommonData.getRoomStarResult().getData();
            if (null != starInfo) {
                reactDataModel.setData(starInfo);
            } else {
                reactDataModel.setCode(RESULT_CODE_NO_DATA);
            }
        } else if (ACTION_SHOW_MESSAGE.equals(action)) {
            if (null != mHostActivity) {
                try {
                    // The "data" field is read as a string and parsed into ShowMessageParamModel,
                    // and any exception there gives 502. The dialog itself appears later on the UI
                    // thread, so the returned code does not say whether it was shown.
                    ShowMessageParamModel paramModel = JSONUtils.fromJson(jsonObject.optString("data"), ShowMessageParamModel.class);
                    final String message = paramModel.getMessage();
                    mHostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StandardPromptDialog dialog = new StandardPromptDialog(mHostActivity, null);
                            dialog.setBuyingPrompt(message);
                            dialog.setSureButtonText(R.string.ok);
                            dialog.show();
                        }
                    });
                } catch (Exception e) {
                    reactDataModel.setCode(RESULT_CODE_BAD_PARAM);
                }
            }
        } else if (ACTION_REFRESH.equals(action)) {
            // reload must run on the UI thread, so it is posted. It needs the WebView stored by
            // setJSObject.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.reload();
                }
            });
        } else if (ACTION_CLOSE.equals(action)) {
            if (null != mHostActivity) {
                mHostActivity.finish();
            }
        } else if (ACTION_IS_LOGIN.equals(action)) {
            // Replies with code only: 1 when a token is stored, 501 otherwise.
            String token = UserUtils.getAccessToken();
            if (TextUtils.isEmpty(token)) {
                reactDataModel.setCode(RESULT_CODE_UNLOGIN);
            }
        } else if (ACTION_GOTO_LOGIN.equals(action)) {
            // Login and register open from whichever activity is resumed now, not from the host
            // activity.
            Activity topAct = ActivityManager.getInstance().getResumedActivity();
            AppUtils.startLoginActivity(topAct);
        } else if (ACTION_GOTO_REGISTER.equals(action)) {
            Activity topAct = ActivityManager.getInstance().getResumedActivity();
            Intent intent = new Intent(topAct, RegisterActivity.class);
            topAct.startActivity(intent);
        } else {
            reactDataModel.setCode(RESULT_CODE_UNSUPPORT_CMD);
        }

        return JSONUtils.toJson(reactDataModel);

    }

    /**
     * Whether the page now in the WebView is on one of the app's own hosts (the API host, the web
     * site or the mobile site). The page calls in on the bridge's thread; the WebView tells its
     * address on the UI thread only.
     */
    private boolean isAppPage() {
        // The FutureTask lets the bridge thread wait for a URL read done on the UI thread. On the
        // main thread it runs in place, because posting it and then blocking on get() would wait
        // on itself forever.
        FutureTask<String> pageUrl = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return mWebView.getUrl();
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pageUrl.run();
        } else {
            new Handler(Looper.getMainLooper()).post(pageUrl);
        }
        String host;
        try {
            // get() blocks until the UI thread has run the task. Any exception, including one from
            // a null URL, counts as not an app page.
            host = Uri.parse(pageUrl.get()).getHost();
        } catch (Exception e) {
            return false;
        }
        // Only host parts are compared, so scheme, port and path never matter.
        return host != null && (host.equals(Uri.parse(APIConfig.getApiHost()).getHost())
                || host.equals(Uri.parse(APIConfig.getWebsiteUrl()).getHost())
                || host.equals(Uri.parse(APIConfig.getMobileSiteUrl()).getHost()));
    }

    /**
     * Envelope turned into the reply by JSONUtils.toJson; code is always set, and data only by
     * some actions.
     */
    public class ReactDataModel implements Serializable {
        public final void setCode(int code) {
            this.code = code;
        }

        public final void setData(Object data) {
            this.data = data;
        }

        @SerializedName("code")
        private int code;

        @SerializedName("data")
        private Object data;
    }

    /**
     * Answer to get_system_info; type is always "android".
     */
    public class SystemInfoModel implements Serializable {
        public final void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public final void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        @SerializedName("type")
        private String type;

        @SerializedName("os_version")
        private String osVersion;

        @SerializedName("app_version")
        private String appVersion;

        @SerializedName("channel_id")
        private String channelId;
    }

    /**
     * Answer to get_token, sent only to pages on the app's hosts.
     */
    public class AccessTokenModel implements Serializable {
        public final void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        @SerializedName("access_token")
        private String accessToken;
    }

    /**
     * Parsed from the "data" field of show_message; only the message text is used.
     */
    public class ShowMessageParamModel implements Serializable {
        public final String getMessage() {
            return message;
        }

        @SerializedName("message")
        private String message;
    }

}
