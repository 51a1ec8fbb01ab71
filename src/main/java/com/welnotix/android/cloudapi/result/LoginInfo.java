package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved login of the account list: the user's last info, the user name, the RC4-encrypted
 * password and the access token.
 */
public class LoginInfo implements Serializable {

    private static final long serialVersionUID = 4912236178043527719L;

    @SerializedName("user_info")
    private UserInfoResult mUserInfoResult;

    @SerializedName("user_name")
    private String mUserName;

    @SerializedName("password")
    private String mEncryptPassword;

    @SerializedName("access_token")
    private String mAccessToken;

    public LoginInfo() {
    }

    public LoginInfo(UserInfoResult userInfoResult) {
        this.mUserInfoResult = userInfoResult;
    }

    public UserInfoResult getUserInfoResult() {
        return mUserInfoResult;
    }

    public void setUserInfoResult(UserInfoResult userInfoResult) {
        this.mUserInfoResult = userInfoResult;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getEncreptPassword() {
        return mEncryptPassword;
    }

    public void setEncryptPassword(String encryptPassword) {
        this.mEncryptPassword = encryptPassword;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }
}
