/*
 * Holds a "flag" boolean and an "info" long read by Gson, both changeable through setters. A
 * missing key leaves false or 0.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FirstCharge implements Serializable{

    private static final long serialVersionUID = 642232142737358679L;

    @SerializedName(value = "flag")
    private boolean mFlag;
    /**
     * "info" is a number here, unlike FirstRechargeAward, where the same key holds a string array.
     */
    @SerializedName(value = "info")
    private long mInfo;

    public boolean isFlag() {
        return mFlag;
    }

    public void setFlag(boolean mFlag) {
        this.mFlag = mFlag;
    }

    public long getInfo() {
        return mInfo;
    }

    public void setInfo(long mInfo) {
        this.mInfo = mInfo;
    }
}
