/*
 * Maps a response whose "data" object carries a "push_url" string, which Gson reads into the
 * nested Data holder.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class VideoPhoneUserApplyResult extends BaseResult {

    private static final long serialVersionUID = -2313359795651724110L;

    @SerializedName(value = "data")
    private Data mData;

    /**
     * When the key was absent, creates an empty Data and keeps it, so this never returns null and
     * later calls get the same object, though getPushUrl on it may still be null.
     */
    public Data getData() {
        if(mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -5724461869039249459L;

        public String getPushUrl() {
            return pushUrl;
        }

        @SerializedName(value = "push_url")
        private String pushUrl;
    }

}
