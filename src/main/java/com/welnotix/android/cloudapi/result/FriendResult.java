/*
 * Holds a single-user response: Gson reads "data", then its "user" object into a User with id,
 * picture, nickname, finance and a "priv" value kept as text. Unlike the friend-list result,
 * getData and getUser return whatever was parsed, so either may be null when its key is absent.
 * Data has no setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class FriendResult extends BaseResult {

    private static final long serialVersionUID = -6494135755931311351L;

    @SerializedName(value = "data")
    private Data mData;

    /**
     * Returns null when the response carried no "data" key, so callers must check.
     */
    public Data getData() {
        return mData;
    }

    public void setData(Data mData) {
        this.mData = mData;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = -3077692445482221717L;

        @SerializedName(value = "user")
        private User mUser;

        public User getUser() {
            return mUser;
        }
    }

    public class User implements Serializable {

        private static final long serialVersionUID = -3477098402055611854L;

        @SerializedName(value = "_id")
        private long id;

        @SerializedName(value = "pic")
        private String pic;

        @SerializedName(value = "nick_name")
        private String nickName;

        @SerializedName(value = "finance")
        private Finance finance;

        /**
         * Stored as a String here, whereas the friend-list User reads the same key as an int.
         */
        @SerializedName(value = "priv")
        private String priv;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public Finance getFinance() {
            return finance;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public String getPriv() {
            return priv;
        }
    }
}
