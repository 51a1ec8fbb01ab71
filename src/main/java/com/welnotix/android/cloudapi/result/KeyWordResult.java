/*
 * Reads "data" as a plain string array. getData returns the array itself, or null when the key is
 * absent, so a caller's edits change this result.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class KeyWordResult extends BaseResult implements Serializable {


    private static final long serialVersionUID = -7017037614604338437L;

    @SerializedName(value = "data")
    private String[] mData;

    public String[] getData() {
        return mData;
    }
}
