/*
 * Holds the string Gson reads from the response's "data" key; getHexTimeStamp returns it
 * unchanged, or null when absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class TimeStampResult extends BaseResult {
    private static final long serialVersionUID = 783897119963302625L;
    @SerializedName(value = "data")
    private String mHexTimeStamp;

    public String getHexTimeStamp() {
        return mHexTimeStamp;
    }
}
