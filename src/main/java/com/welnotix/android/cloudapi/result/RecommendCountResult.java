package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RecommendCountResult extends DataResult<RecommendCountResult.Data> {

    private static final long serialVersionUID = 953496251712867757L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 422057268060393508L;

        @SerializedName("count")
        private int mCount;

        @SerializedName("second")
        private int mSecond;

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            this.mCount = count;
        }

        public int getSecond() {
            return mSecond;
        }

        public void setSecond(int second) {
            this.mSecond = second;
        }
    }
}
