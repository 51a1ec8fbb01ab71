package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RechargeRecordListResult extends DataListResult<RechargeRecordListResult.Data> {

    private static final long serialVersionUID = 776649155265556765L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 711012799629571245L;

        @SerializedName("timestamp")
        private String mTimestamp;

        @SerializedName("via")
        private String mVia;

        @SerializedName("coin")
        private long mCoin;

        public String getTimestamp() {
            return mTimestamp;
        }

        public void setTimestamp(String timestamp) {
            this.mTimestamp = timestamp;
        }

        public String getVia() {
            return mVia;
        }

        public void setVia(String via) {
            this.mVia = via;
        }

        public long getCoin() {
            return mCoin;
        }

        public void setCoin(long coin) {
            this.mCoin = coin;
        }
    }
}
