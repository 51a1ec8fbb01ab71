/*
 * Carries a monthly sign-in record: days in the month, days signed, chest count, whether today is
 * signed, and a server timestamp. Gson fills Data from "data", and getData() creates an empty Data
 * when it is absent, so callers never see null. The setters let the client update fields after
 * parsing. showRecord has no @SerializedName, so Gson maps it under its own field name if that key
 * appears.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class SignRecordResult extends BaseResult {

    /**
     * Named values for the chest count. chestCount is stored as received and is never checked
     * against these constants here.
     */
    public static final int SIGN_CHEST_COUNT_NONE = -1;
    public static final int SIGN_CHEST_COUNT_UN_SHARED = 1;
    public static final int SIGN_CHEST_COUNT_SHARED = 2;

    private static final long serialVersionUID = -560184754004147995L;

    @SerializedName("data")
    private Data data;

    /**
     * This is a Boolean, not a boolean, so it stays null until it is parsed or set. Check it for
     * null before unboxing.
     */
    private Boolean showRecord;

    public Boolean getShowRecord() {
        return showRecord;
    }

    public void setShowRecord(Boolean showRecord) {
        this.showRecord = showRecord;
    }

    public Data getData() {
        // The empty Data is stored, not just returned, so setter calls made through getData()
        // change the same object that later reads see.
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = -6623704003446021545L;
        /**
         * Fields missing from the reply keep Java defaults: 0 for the counts and the timestamp,
         * false for todaySign.
         */
        @SerializedName("current_month_days")
        private int monthDaysCount;
        @SerializedName("sign_days")
        private int signedDaysCount;
        @SerializedName("chest")
        private int chestCount;
        @SerializedName("today_sign")
        private boolean todaySign;
        @SerializedName("timestamp")
        private long timeMills;

        public boolean isTodaySign() {
            return todaySign;
        }

        public void setTodaySign(boolean todaySign) {
            this.todaySign = todaySign;
        }

        public int getChestCount() {
            return chestCount;
        }

        public void setChestCount(int chestCount) {
            this.chestCount = chestCount;
        }

        public int getMonthDaysCount() {
            return monthDaysCount;
        }

        public void setMonthDaysCount(int monthDaysCount) {
            this.monthDaysCount = monthDaysCount;
        }

        public int getSignedDaysCount() {
            return signedDaysCount;
        }

        public void setSignedDaysCount(int signedDaysCount) {
            this.signedDaysCount = signedDaysCount;
        }

        public long getTimeMills() {
            return timeMills;
        }

        public void setTimeMills(long timeMills) {
            this.timeMills = timeMills;
        }
    }
}
