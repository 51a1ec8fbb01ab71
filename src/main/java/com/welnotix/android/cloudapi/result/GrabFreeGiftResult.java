/*
 * Reads a "data" object holding two longs, "t" and "time". getData creates and keeps an empty Data
 * when none was parsed, so both getters then report zero.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class GrabFreeGiftResult extends BaseResult {

    private static final long serialVersionUID = -560094754098147995L;

    @SerializedName(value = "data")
    private Data data;

    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public class Data implements Serializable{


        private static final long serialVersionUID = -6623707809846021545L;

        /**
         * Read from key "t" and kept separate from the "time" value below.
         */
        @SerializedName(value = "t")
        private long grabGiftTimeStamp;

        @SerializedName(value = "time")
        private long time;

        public long getGrabGiftTimeStamp() {
            return grabGiftTimeStamp;
        }


        public long getTime() {
            return time;
        }
    }
}
