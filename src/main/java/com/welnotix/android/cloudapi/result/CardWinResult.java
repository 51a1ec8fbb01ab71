/*
 * Parses a prize draw result: the "data" object holds cost, room id, a time value, awarded coins,
 * a ratio, a rose count and a user record. The user part returns an unescaped nick name where
 * needed and maps the numeric vip level onto a VipType constant.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

/**
 * 抽奖
 */
public class CardWinResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = -6915701868106208300L;

    @SerializedName("data")
    private Data mData;

    /**
     * Returns the raw field, null when "data" was missing, unlike results that lazily create their
     * data.
     */
    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 3160907300081276567L;

        @SerializedName("cost")
        private int mCost;
        @SerializedName("room_id")
        private long mRoomId;
        /**
         * The JSON key is the single letter "t"; it is read as a long through getTime.
         */
        @SerializedName("t")
        private long mTime;
        @SerializedName("award_coin")
        private int mAwardCoins;
        @SerializedName("user")
        private User mUser;

        @SerializedName("ratio")
        private int ratio;

        @SerializedName("rose_count")
        private int mRoseCount;

        public int getCost() {
            return mCost;
        }

        public int getAwardCoins() {
            return mAwardCoins;
        }

        public int getRatio() {
            return ratio;
        }

        public long getRoomId() {
            return mRoomId;
        }

        public long getTime() {
            return mTime;
        }

        public User getUser() {
            return mUser;
        }

        public int getRoseCount() {
            return mRoseCount;
        }

        public static class User implements Serializable {

            private static final long serialVersionUID = -6873353777023584931L;

            /**
             * 用户ID
             */
            @SerializedName("_id")
            private long mId;
            /**
             * 用户昵称
             */
            @SerializedName("nick_name")
            private String mNickName;

            /**
             * 用户资产信息
             */
            @SerializedName("finance")
            private Finance mFinance;

            /**
             * Vip等级
             */
            @SerializedName("vip")
            private int mVip;

            public long getId() {
                return mId;
            }

            /**
             * Passes the name through StringUtils.unescape only when a semicolon appears after the
             * first character: "ab;c" has it at index 2 and goes through unescape, while ";abc"
             * (index 0) and "abc" (-1) come back unchanged.
             */
            public String getNickName() {

                return (mNickName.indexOf(";") > 0) ? StringUtils.unescape(mNickName) : mNickName;
            }

            public Finance getFinance() {
                return mFinance;
            }

            /**
             * Scans VipType.values() in declaration order and returns the first constant whose
             * getValue equals the parsed level; a level that matches no constant yields
             * VipType.NONE.
             */
            public VipType getVipType() {
                VipType[] types = VipType.values();
                for (VipType vipType : types) {
                    if (vipType.getValue() == mVip) {
                        return vipType;
                    }
                }
                return VipType.NONE;
            }
        }
    }
}
