/*
 * Carries an expiry time and a nickname under "data", parsed by Gson. When the key is missing,
 * getData() substitutes and keeps an empty Data, so getTime() then returns 0 and getName() returns
 * null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class SpoofInfoResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = 5029133093614898487L;

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 2359012741046422435L;
        @SerializedName("expire_time")
        private long mTime;
        @SerializedName("nickname")
        private String mName;

        /**
         * The expiry time is returned exactly as received, with no unit conversion.
         */
        public long getTime() {
            return mTime;
        }

        public String getName() {
            return mName;
        }


    }
}
