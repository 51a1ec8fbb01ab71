package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class GuardPriceResult extends BaseResult {

    private static final long serialVersionUID = 750519558552084537L;

    @SerializedName("price")
    private long mPrice;

    public long getPrice() {
        return mPrice;
    }

    public void setPrice(long price) {
        this.mPrice = price;
    }
}
