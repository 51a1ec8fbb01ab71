/*
 * Holds the signed-in user as Gson maps it from the server's JSON keys. The field initializers are
 * the values kept when a key is absent, because the implicit no-argument constructor runs first;
 * accessToken starts null and firstLogin false. Only the access token can be changed afterwards.
 */
package com.welnotix.android.sdk.core.usersystem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @SerializedName(value = "user_name")
    private String userName = "";

    @SerializedName(value = "access_token")
    private String accessToken;

    @SerializedName(value = "nick_name")
    private String nickName = "";
    @SerializedName(value = "pic")
    private String pic = "";
    @SerializedName(value = "cover_url")
    private String coverUrl = "";
    @SerializedName(value = "sex")
    private int sex = 1;
    @SerializedName(value = "birthday")
    private long birthday = 0L;

    @SerializedName(value = "first_login")
    private boolean firstLogin;

    public final String getUserName() {
        return userName;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final boolean isFirstLogin() {
        return firstLogin;
    }

}
