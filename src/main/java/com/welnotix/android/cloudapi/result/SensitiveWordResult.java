/*
 * Holds the response's "data" array of strings as Gson parses it. The getter returns that array
 * itself, so it is null when the key is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class SensitiveWordResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = 8483459607476640890L;

    @SerializedName("data")
    private String[] mData;

    public String[] getData() {
        return mData;
    }

    public void setData(String[] data) {
        mData = data;
    }

}
