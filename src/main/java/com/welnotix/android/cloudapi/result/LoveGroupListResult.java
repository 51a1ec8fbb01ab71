/*
 * Binds a list response through DataListResult. Each item holds a record id as text, user and
 * group ids as longs, a timestamp, a level, a group name, a picture, a nickname and four intimacy
 * floats. The item class has getters only and no setters. Any key missing from the JSON leaves its
 * field at null or zero.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoveGroupListResult extends DataListResult<LoveGroupListResult.Data> {

    private static final long serialVersionUID = 5916989239678228317L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = -236064364129766624L;

        /**
         * The record's own "_id" is a String, while "user_id" and "group_id" below are longs.
         */
        @SerializedName(value = "_id")
        private String mId;

        @SerializedName(value = "user_id")
        private long mUserId;

        @SerializedName(value = "timestamp")
        private long mTimestamp;

        @SerializedName(value = "level")
        private int mLevel;

        @SerializedName(value = "group_name")
        private String mGroupName;

        /**
         * These four floats come in pairs: "intimate" with "intimate_top", and "day_intimate" with
         * "day_intimate_top". Each is read on its own, with no check that a value stays at or
         * below its top.
         */
        @SerializedName(value = "intimate")
        private float mIntimate;

        @SerializedName(value = "group_id")
        private long mGroupId;

        @SerializedName(value = "pic")
        private String mPic;

        @SerializedName(value = "nick_name")
        private String mNickName;

        @SerializedName(value = "intimate_top")
        private float mIntimateTop;

        @SerializedName(value = "day_intimate")
        private float mDayIntimate;

        @SerializedName(value = "day_intimate_top")
        private float mDayIntimateTop;

        public String getId() {
            return mId;
        }

        public long getUserId() {
            return mUserId;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public int getLevel() {
            return mLevel;
        }

        public String getGroupName() {
            return mGroupName;
        }

        public float getIntimate() {
            return mIntimate;
        }

        public long getGroupId() {
            return mGroupId;
        }

        public String getPic() {
            return mPic;
        }

        public String getNickName() {
            return mNickName;
        }

        public float getIntimateTop() {
            return mIntimateTop;
        }

        public float getDayIntimate() {
            return mDayIntimate;
        }

        public float getDayIntimateTop() {
            return mDayIntimateTop;
        }
    }
}
