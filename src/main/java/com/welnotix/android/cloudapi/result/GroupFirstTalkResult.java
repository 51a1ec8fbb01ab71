/*
 * Holds a response with an "action" string and a nested "Data_d" object carrying a level, an
 * intimate value, a user id as text, a code and a "task_col" string. Getters return fields as
 * parsed. getmData is null when "Data_d" is absent, and numeric fields read zero when their keys
 * are missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class GroupFirstTalkResult extends BaseResult{

    /**
     * The JSON key is "Data_d", not the "data" key the other results here use.
     */
    @SerializedName(value = "Data_d")
    private Data_d mData;
    public void setmData(Data_d mData) {
        this.mData = mData;
    }
    public Data_d getmData() {
        return mData;
    }

    @SerializedName(value = "action")
    private String action;
    public void setAction(String action) {
        this.action = action;
    }
    public String getAction() {
        return action;
    }

    public class Data_d{

        private int level;
        public void setLevel(int level) {
            this.level = level;
        }
        public int getLevel() {
            return level;
        }

        @SerializedName(value = "intimate")
        private float intimate;
        public void setIntimate(float intimate) {
            this.intimate = intimate;
        }
        public float getIntimate() {
            return intimate;
        }

        /**
         * The user id is kept as a String here, not as a number.
         */
        @SerializedName(value = "user_id")
        private String user_id;
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
        public String getUser_id() {
            return user_id;
        }

        /**
         * Read from the nested object's own "code" key.
         */
        @SerializedName(value = "code")
        private int code;
        public void setCode(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        @SerializedName(value = "task_col")
        private String task_col;
        public void setTask_col(String task_col) {
            this.task_col = task_col;
        }
        public String getTask_col() {
            return task_col;
        }

    }
}
