/*
 * Describes a group tied to a star, which Gson parses from the "data" object into Data. The outer
 * class exposes three shortcut getters that guard against a missing Data, so callers need no null
 * check. Data itself is a plain bean with a getter and setter for each JSON field, named after the
 * JSON keys.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class StarLoveGroupResult extends BaseResult {
    @SerializedName("data")
    private Data mData;

    /**
     * -1 marks a missing "data" object. A present object with no "status" key still yields 0,
     * because Gson leaves the int at its default, so -1 and 0 tell these two cases apart.
     */
    public int getStatus() {
        return mData == null ? -1 : mData.getStatus();
    }

    public String getGroupName() {
        // Only a missing Data maps to "". A Data without "group_name" returns null from here, so
        // callers still need to handle null.
        return mData == null ? "" : mData.getGroup_name();
    }

    public String getGroupDesc() {
        // Follows the same rule as getGroupName: "" only when Data is absent, otherwise the raw
        // group_des, which may be null.
        return mData == null ? "" : mData.getGroup_des();
    }

    /**
     * Data declares no serialVersionUID, so its serialized form uses the default that the JVM
     * computes from the class shape.
     */
    public static class Data implements Serializable {
        @SerializedName("_id")
        private int _id;

        @SerializedName("star_id")
        private int star_id;
        @SerializedName("star_name")
        private String star_name;
        @SerializedName("group_name")
        private String group_name;
        @SerializedName("group_des")
        private String group_des;
        @SerializedName("status")
        private int status;
        @SerializedName("member_count")
        private int member_count;
        @SerializedName("timestamp")
        private long timestamp;
        /**
         * The rank is kept as the string the JSON supplies and is not parsed into a number.
         */
        @SerializedName("rank")
        private String rank;

        public void set_id(int _id) {
            this._id = _id;
        }

        public int get_id() {
            return _id;
        }
        
        public void setStar_id(int star_id) {
            this.star_id = star_id;
        }

        public int getStar_id() {
            return star_id;
        }

        public void setStar_name(String star_name) {
            this.star_name = star_name;
        }

        public String getStar_name() {
            return star_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_des(String group_des) {
            this.group_des = group_des;
        }

        public String getGroup_des() {
            return group_des;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setMember_count(int member_count) {
            this.member_count = member_count;
        }

        public int getMember_count() {
            return member_count;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getRank() {
            return rank;
        }
    }
}
