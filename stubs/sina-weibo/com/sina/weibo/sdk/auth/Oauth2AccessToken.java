// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken: the token a Weibo
// sign-in gives, read from the answer's values (uid, access_token, expires_in, code).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final Bundle bundle;

    public Oauth2AccessToken(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getUid() {
        return bundle.getString("uid");
    }

    public String getToken() {
        return bundle.getString("access_token");
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** Valid when it holds a token. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(getToken());
    }
}
