/*
 * Paged list of a broker's stars, each item carrying id, picture, nick name, finance record, a
 * star timestamp and three running totals. DataListResult supplies the paging fields and the
 * "data" array; this class only defines the item type Data and its companion Star.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;

import java.io.Serializable;

public class BrokerStarsListResult extends DataListResult<BrokerStarsListResult.Data> {
    private static final long serialVersionUID = -155319837150187017L;

    /**
     * Its id is a String here, while several other results in this package read "_id" as a long.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = -3234619495966497444L;

        @SerializedName("_id")
        private String mId;
        @SerializedName("pic")
        private String mPic;
        @SerializedName("nick_name")
        private String mNickName;
        @SerializedName("finance")
        private Finance mFinance;
        @SerializedName("star")
        private Star mStar;
        /**
         * These three totals use the same keys as BrokerStarsTotalResult.Data.
         */
        @SerializedName("second_total")
        private long mSecondTotal;
        @SerializedName("day_total")
        private long mDayTotal;
        @SerializedName("bean_total")
        private long mBeanTotal;
        @SerializedName("grey_mark")
        private boolean mGreyMark;

        public String getId() {
            return mId;
        }

        public String getPic() {
            return mPic;
        }

        public String getNickName() {
            return mNickName;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public Star getStar() {
            return mStar;
        }

        public long getSecondTotal() {
            return mSecondTotal;
        }

        public long getDayTotal() {
            return mDayTotal;
        }

        public long getBeanTotal() {
            return mBeanTotal;
        }

        public boolean getGreyMark() {
            return mGreyMark;
        }
    }

    /**
     * Declared beside Data rather than inside it, so it is referenced as
     * BrokerStarsListResult.Star; only its timestamp is parsed, and it is the one type here with a
     * setter.
     */
    public static class Star implements Serializable {
        private static final long serialVersionUID = -4289528979209157645L;

        @SerializedName("timestamp")
        private long mTimestamp;

        public long getTimestamp() {
            return mTimestamp;
        }

        public void setTimestamp(long timestamp) {
            mTimestamp = timestamp;
        }
    }
}
