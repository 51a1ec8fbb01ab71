package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class WXAccessTokenResult extends BaseResult {

    private static final long serialVersionUID = 294196978929417234L;

    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("openid")
    private String mOpenId;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }
}
