/*
 * Wraps a reply that carries a count and a seconds value under "data", which Gson reads on top of
 * BaseResult. getData() returns null when the reply lacks "data". The setters let callers change
 * both values after parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class ShutupRoomCountResult extends BaseResult {
    private static final long serialVersionUID = 8209255967609028411L;

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 8385410929456238154L;

        @SerializedName("count")
        private int count;
        /**
         * Both numbers default to 0 when their keys are missing from the reply.
         */
        @SerializedName("sec")
        private int sec;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSec() {
            return sec;
        }

        public void setSec(int sec) {
            this.sec = sec;
        }

    }
}
