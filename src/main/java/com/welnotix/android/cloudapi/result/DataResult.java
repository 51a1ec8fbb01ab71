/*
 * Generic wrapper for a single "data" object; mData is protected so subclasses can override
 * getData, and getData here returns null when the key was absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class DataResult<D> extends BaseResult {

    private static final long serialVersionUID = -2302942031651967454L;

    @SerializedName("data")
    protected D mData;

    public void setData(D data) {
        this.mData = data;
    }

    public D getData() {
        return mData;
    }
}
