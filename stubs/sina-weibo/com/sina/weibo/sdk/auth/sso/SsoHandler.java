// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served by a registry).
// There is no Weibo app behind it: a sign-in answers as a user who cancels.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        if (listener != null) {
            listener.cancel();
        }
    }

    /** Weibo's answers come back as activity results; authorize never starts one here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
