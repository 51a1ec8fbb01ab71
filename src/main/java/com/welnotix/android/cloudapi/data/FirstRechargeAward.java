/*
 * Holds a flag, a URL and a string array read by Gson from "flag", "url" and "info", with getters
 * only.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FirstRechargeAward implements Serializable{

    private static final long serialVersionUID = -2828094906738232237L;

    @SerializedName(value = "flag")
    private boolean mFlag;
    @SerializedName(value = "url")
    private String mUrl;
    @SerializedName(value ="info")
    private String[] mInfo;
    public String getUrl() {
        return mUrl;
    }
    public boolean isFlag() {
        return mFlag;
    }
    public String[] getInfo() {
        // Returns the array itself, so changing its elements changes this object. It is null when
        // "info" is absent.
        return mInfo;
    }
    
}
