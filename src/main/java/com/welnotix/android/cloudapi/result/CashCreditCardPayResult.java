/*
 * Parses the card payment response: a "data" object with a payment URL and a message.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class CashCreditCardPayResult extends BaseResult {

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public static class Data {

        @SerializedName("payUrl")
        private String payUrl;

        /**
         * Parsed but exposed by no getter; only payUrl is read out.
         */
        @SerializedName("msg")
        private String msg;

        public String getPayUrl() {
            return payUrl;
        }
    }
}
