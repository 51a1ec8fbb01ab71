/*
 * Parses the card repayment response, reading a repay URL and a message from "data".
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * <p>
 * 提现银行卡还款返回的结果
 * </p>
 */
public class CashCreditCardRepayResult extends BaseResult {

    @SerializedName("data")
    private Data mData;

    /**
     * Returns null when "data" is absent; msg in Data has no getter, so only the repay URL is
     * readable.
     */
    public Data getData() {
        return mData;
    }

    public static class Data {
        @SerializedName("msg")
        private String msg;
        @SerializedName("repayUrl")
        private String mRepayUrl;

        public String getmRepayUrl() {
            return mRepayUrl;
        }
    }
}
