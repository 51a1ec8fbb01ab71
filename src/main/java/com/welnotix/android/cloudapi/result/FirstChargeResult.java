/*
 * Exposes a single boolean, read from "flag" inside the response's "data" object.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class FirstChargeResult extends BaseResult {

    @SerializedName("data")
    private Data mData;

    /**
     * Substitutes and stores an empty Data when "data" is missing, so isFirstCharge then reports
     * false.
     */
    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public static class Data implements Serializable {
        @SerializedName("flag")
        private boolean flag;

        public boolean isFirstCharge() {
            return flag;
        }
    }
}
