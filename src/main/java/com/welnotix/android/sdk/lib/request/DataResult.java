/*
 * Gson-mapped result that adds a payload of any type, read from the JSON "data" field.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

public class DataResult<D> extends BaseResult {

    @SerializedName("data")
    private D mData;

    public D getData() {
        return mData;
    }

    public void setData(D data) {
        mData = data;
    }

}
