/*
 * Reads the order id from the response's "tn" key rather than "data"; getOrderId returns that
 * string unchanged, or null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class UnionpayOrderNumberResult extends BaseResult{
    @SerializedName(value = "tn")
    private String mOrderId;

    public String getOrderId() {
        return mOrderId;
    }
}
