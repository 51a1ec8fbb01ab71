/*
 * Parses a response whose "data" object carries three strings (policy, action and signature) into
 * the nested Data type, which getData returns. Both classes implement Serializable, so a parsed
 * result can be stored or passed on whole. getData is null when the response has no "data" object.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class UploadTokenResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = -8545622125499229597L;
    @SerializedName(value = "data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    /**
     * Each getter returns the raw JSON string as read; nothing here checks or combines the three
     * values.
     */
    public static class Data implements Serializable {

        private static final long serialVersionUID = -6386507532625575460L;
        @SerializedName(value = "policy")
        private String mPolicy;

        @SerializedName(value = "action")
        private String mAction;

        @SerializedName(value = "signature")
        private String mSignature;

        public String getPolicy() {
            return mPolicy;
        }

        public String getAction() {
            return mAction;
        }

        public String getSignature() {
            return mSignature;
        }
    }
}
