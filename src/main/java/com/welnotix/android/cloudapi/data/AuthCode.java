/*
 * Gson-mapped pair of an authorization key and the URL of its picture, each returned through
 * ReflectUtils.instantiateOrDefault.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class AuthCode {

    @SerializedName("auth_url")
    private String mAuthUrl;

    @SerializedName("auth_key")
    private String mAuthKey;

    public String getAuthKey() {
        return ReflectUtils.instantiateOrDefault(mAuthKey, String.class);
    }

    /**
     * Reads the "auth_url" field even though the method is named for a picture URL.
     */
    public String getAuthPicUrl() {
        return ReflectUtils.instantiateOrDefault(mAuthUrl, String.class);
    }

}
