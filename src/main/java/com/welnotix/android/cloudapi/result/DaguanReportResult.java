/*
 * Parses a report reply with a "status" string, an "errors" object holding message and code, and a
 * "request_id" string.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class DaguanReportResult extends BaseResult {

    @SerializedName("status")
    private String mStatus;
    @SerializedName("errors")
    private Error mError;
    @SerializedName("request_id")
    private String mRequestId;

    /**
     * Only status and request id have getters; the parsed error and its fields are not exposed.
     */
    public String getStauts() {
        return mStatus;
    }

    public String getmRequestId() {
        return mRequestId;
    }

    public static class Error implements Serializable {

        @SerializedName("message")
        private String mMessage;
        @SerializedName("code")
        private int mCode;
    }
}
