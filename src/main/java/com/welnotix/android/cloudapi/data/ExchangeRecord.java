/*
 * Records one exchange entry from JSON: the amount under the key exchange, and its timestamp,
 * which stays a string. Only the timestamp has a setter, so it is the only value that can be
 * replaced after deserialization.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 核桃增值记录
 */

public class ExchangeRecord implements Serializable {

    private static final long serialVersionUID = 6055639841216095349L;

    @SerializedName("exchange")
    private long              mCoin;

    @SerializedName("timestamp")
    private String            mTimestamp;

    public long getmCoin() {
        return mCoin;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String mTimestamp) {
        this.mTimestamp = mTimestamp;
    }
}
