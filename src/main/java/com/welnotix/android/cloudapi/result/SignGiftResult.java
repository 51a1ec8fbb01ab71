/*
 * Holds the reward of a sign-in: a prize name and a chest flag under "data". getData() never
 * returns null. When the key is missing, it creates an empty Data once and keeps it, so the prize
 * name then reads null and hasChest false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class SignGiftResult extends BaseResult {

    private static final long serialVersionUID = 3623955485260286191L;


    /**
     * Named prize strings that callers can compare against getPrizeName(); this class never checks
     * the parsed value against them.
     */
    public static final String COIN_4 = "coin_4";
    public static final String EXP_10 = "exp_10";
    public static final String EXP_30 = "exp_30";
    public static final String EXP_50 = "exp_50";
    public static final String EXP_15 = "exp_15";

    @SerializedName("data")
    private Data data;

    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    /**
     * Data is an inner, non-static class, so each instance belongs to an outer SignGiftResult,
     * which is how getData() can build one with new Data().
     */
    public class Data implements Serializable {

        private static final long serialVersionUID = -3893780800946470117L;

        @SerializedName("prize")
        private String prizeName;

        @SerializedName("chest")
        private boolean hasChest;

        public String getPrizeName() {
            return prizeName;
        }

        public boolean hasChest() {
            return hasChest;
        }
    }
}
