/*
 * Runs one third-party sign-in. startAuthorize asks the host to load a provider's authorization
 * page through Callback.loadUrl. The outcome arrives either from page JavaScript calling
 * setUserInfo or from an HTTP task calling onSuccess or onFailure. A busy flag blocks a second
 * start. setUserInfo and onFailure each clear it and pass one result to onResult, null when none
 * could be built, while cancel clears it without any callback.
 */
package com.welnotix.android.sdk.core.usersystem;

import android.webkit.JavascriptInterface;

import com.welnotix.android.sdk.lib.http.HttpRequestAsyncTask;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import org.json.JSONObject;

public class Authorize implements HttpRequestAsyncTask.Callback {

    private boolean busy = false;

    private HttpRequestAsyncTask requestTask;

    private final int authType;
    static final int TYPE_QQ = 0x1, TYPE_SINA = 0x2, TYPE_OFFICIAL = 0x3;

    public interface Callback {

        void loadUrl(String url);

        void onResult(UserResult result);
    }

    private final Callback callback;

    /**
     * The type is checked before the callback, so a bad type is reported even when the callback is
     * also null.
     */
    public Authorize(int type, Callback callback) {
        if (type != TYPE_SINA && type != TYPE_OFFICIAL
                && type != TYPE_QQ) {
            throw new IllegalArgumentException("type must be TYPE_SINA, TYPE_QQ or TYPE_OFFICIAL");
        }
        authType = type;

        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null!");
        }
        this.callback = callback;
    }


    final void startAuthorize() {
        // Without a reset through setUserInfo, onFailure or cancel, any further start throws.
        if (busy) {
            throw new IllegalStateException("Authorize is busy");
        }

        busy = true;
        if (authType == TYPE_QQ) {
            callback.loadUrl("https://graph.qq.com/oauth2.0/authorize?scope=upload_pic,add_topic,get_user_info&client_id=YOUR_QQ_APP_ID&display=mobile&response_type=code&redirect_uri=sso.example/thirdlogin/qq");
        } else if (authType == TYPE_SINA) {
            callback.loadUrl("https://api.weibo.com/oauth2/authorize?scope=follow_app_official_microblog&forcelogin=true&client_id=YOUR_WEIBO_APP_KEY&redirect_uri=https://account.example/thirdlogin/sina");
        }
    }

    @JavascriptInterface
    public void setUserInfo(String jsonString) {
        UserResult result = null;
        // The full mapping is tried first. If it throws, the fallback keeps only code and msg,
        // with optInt giving 0 for a missing code. If that also fails, result stays null.
        try {
            result = JSONUtils.fromJson(jsonString, UserResult.class);
        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                result = new UserResult();
                result.setCode(jsonObject.optInt("code"));
                result.setMessage(jsonObject.optString("msg"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs whether or not parsing worked, so busy is always cleared and the host always
            // gets a callback.
            busy = false;
            callback.onResult(result);
        }
    }

    /**
     * cancel the auth task.
     */
    public final void cancel() {
        busy = false;
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    @Override
    public final void onSuccess(String str) {
        setUserInfo(str);
    }

    @Override
    public final void onFailure() {
        busy = false;
        callback.onResult(null);
    }

}
