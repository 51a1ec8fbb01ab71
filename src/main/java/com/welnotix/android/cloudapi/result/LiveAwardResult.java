/*
 * Binds a response whose data, via DataResult, is one object with a "link_url" string and an
 * "img_url" string.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAwardResult extends DataResult<LiveAwardResult.Data> {

    private static final long serialVersionUID = 2930520110318255050L;

    public static class Data implements Serializable{
        @SerializedName(value = "link_url")
        private String mLinkUrl;

        @SerializedName(value = "img_url")
        private String mImgUrl;

        /**
         * Returns null when "link_url" was absent; no default is put in its place.
         */
        public String getLinkUrl() {
            return mLinkUrl;
        }

        public String getImgUrl() {
            return mImgUrl;
        }
    }

}
