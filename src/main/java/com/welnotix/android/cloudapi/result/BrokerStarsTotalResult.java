/*
 * Holds one "data" object with second, day and bean totals as longs; any total left out of the
 * JSON reads as 0.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrokerStarsTotalResult extends DataResult<BrokerStarsTotalResult.Data> {
    private static final long serialVersionUID = 7077891422343490332L;

    /**
     * Parsed through DataResult, so getData on the outer result returns null when "data" itself is
     * missing.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 7382206546206818312L;

        @SerializedName("second_total")
        private long mSecondTotal;
        @SerializedName("day_total")
        private long mDayTotal;
        @SerializedName("bean_total")
        private long mBeanTotal;

        public long getSecondTotal() {
            return mSecondTotal;
        }

        public long getDayTotal() {
            return mDayTotal;
        }

        public long getBeanTotal() {
            return mBeanTotal;
        }
    }
}
