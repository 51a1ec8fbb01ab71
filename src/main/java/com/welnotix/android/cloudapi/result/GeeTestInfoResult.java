/*
 * Carries values read from the top-level "success", "gt" and "challenge" keys, next to a "data"
 * object whose "is_open" flag isOpen exposes.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class GeeTestInfoResult extends BaseResult {
    private static final long serialVersionUID = 8209255967608028411L;
    @SerializedName(value = "success")
    private int success;
    @SerializedName(value = "gt")
    private String gt;
    @SerializedName(value = "challenge")
    private String challenge;

    @SerializedName(value = "data")
    private Data mData;

    /**
     * May return null when no "data" key is present, unlike the lazily filled getters elsewhere in
     * this package.
     */
    public Data getData() {
        return mData;
    }


    public String getChallenge() {
        return challenge;
    }

    public String getGt() {
        return gt;
    }

    public int getSuccess() {
        return success;
    }


    public static class Data implements Serializable {
        private static final long serialVersionUID = 8385410929456238154L;
        /**
         * Stays false when the key is missing, since the primitive keeps its default.
         */
        @SerializedName(value = "is_open")
        private boolean isOpen;

        public boolean isOpen() {
            return isOpen;
        }
    }

}
