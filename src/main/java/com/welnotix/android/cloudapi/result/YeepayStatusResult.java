/*
 * Maps a payment status response nested three levels deep: "data" holds "callback", which holds
 * the "p8_cardStatus" string.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class YeepayStatusResult extends BaseResult {

    private static final long serialVersionUID = -6633369914451682593L;

    @SerializedName(value = "data")
    private Data              mData;

    /**
     * No getter here supplies a default, so callers walking
     * getData().getCallback().getCardStatus() must handle null at each step when a key is missing.
     */
    public Data getData() {
        return mData;
    }

    public static class Data {
        @SerializedName(value = "callback")
        private Callback mCallback;

        public Callback getCallback() {
            return mCallback;
        }
    }

    public static class Callback {
        @SerializedName(value = "p8_cardStatus")
        private String mCardStatus;

        public String getCardStatus() {
            return mCardStatus;
        }
    }
}
