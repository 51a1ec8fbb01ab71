/*
 * Binds a response whose data, via DataResult, is one object carrying a "push_url" and a
 * "live_id", both kept as strings.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveOnResult extends DataResult<LiveOnResult.Data> {

    private static final long serialVersionUID = 2930520110318255050L;

    public static class Data implements Serializable{
        @SerializedName(value = "push_url")
        private String pushUrl;
        @SerializedName(value = "live_id")
        private String liveId;

        /**
         * The id is text here, not a number, and is null if the key was absent.
         */
        public String getLiveId() {
            return liveId;
        }

        public String getPushUrl() {
            return pushUrl;
        }
    }

}
