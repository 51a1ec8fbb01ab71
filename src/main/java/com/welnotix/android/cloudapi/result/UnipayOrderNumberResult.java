/*
 * Keeps the string Gson reads from the response's "data" key as the order id; getOrderId returns
 * it unchanged, or null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class UnipayOrderNumberResult extends BaseResult {
    @SerializedName(value = "data")
    private String mOrderId;

    public String getOrderId() {
        return mOrderId;
    }
}
