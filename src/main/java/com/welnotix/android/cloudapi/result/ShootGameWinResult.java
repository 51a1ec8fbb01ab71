/*
 * Holds a shooting-game win reply that Gson reads into nested Data and User objects through the
 * @SerializedName keys. Callers reach the winner through getData().getUser(). getData() returns
 * null when the reply has no "data" key, because nothing fills in a default. The User getters turn
 * raw fields into display values: a nickname passed through StringUtils.formatNickName, and a VIP
 * rank looked up in VipType.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class ShootGameWinResult implements Serializable {
    private static final long serialVersionUID = -6915701845106208300L;

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 3160907305881276567L;
        @SerializedName("user")
        private User mUser;
        @SerializedName("cost")
        private int mCost;
        @SerializedName("gift")
        private String mGiftName;
        @SerializedName("room_id")
        private int mRoomId;
        @SerializedName("t")
        private long mTime;

        public int getCost() {
            return mCost;
        }

        /**
         * The room id is stored as an int and widened to long here, so its range stays that of an
         * int.
         */
        public long getRoomId() {
            return mRoomId;
        }

        public long getTime() {
            return mTime;
        }

        public User getUser() {
            return mUser;
        }

        public String getGiftName() {
            return mGiftName;
        }

        public static class User implements Serializable {
            private static final long serialVersionUID = -6873353777023584931L;
            @SerializedName("_id")
            private long mId;
            @SerializedName("nick_name")
            private String mNickName;
            @SerializedName("finance")
            private Finance mFinance;
            @SerializedName("vip")
            private int mVip;

            public long getId() {
                return mId;
            }

            public String getNickName() {
                // Formatting runs only when a semicolon appears after the first character. "ab;cd"
                // goes through StringUtils.formatNickName, while ";ab" or a name with no ';' comes
                // back unchanged, and null stays null.
                return mNickName != null && mNickName.indexOf(";") > 0 ? StringUtils.formatNickName(mNickName) : mNickName;
            }

            public Finance getFinance() {
                return mFinance;
            }

            /**
             * Scans each VipType in declaration order and returns the first whose getValue()
             * equals the raw vip number. Any number with no match yields VipType.NONE.
             */
            public VipType getVipType() {
                VipType[] ranks = VipType.values();
                for (VipType r : ranks) {
                    if (r.getValue() == mVip) {
                        return r;
                    }
                }
                return VipType.NONE;
            }
        }

    }
}
