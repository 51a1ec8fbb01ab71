/*
 * Maps a payment response holding a single order id string read from the top-level "order_id" key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class YeepayResult extends BaseResult {

    private static final long serialVersionUID = 921499228160252586L;

    @SerializedName(value = "order_id")
    private String            mOrderId;

    public String getOrderId() {
        return mOrderId;
    }
}
