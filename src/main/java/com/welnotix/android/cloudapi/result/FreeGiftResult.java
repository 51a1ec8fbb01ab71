/*
 * Parses a free-gift result from the "data_d" key: the sending user, a GiftListResult.Gift, a room
 * id and a "t" time value. getData returns null when "data_d" is absent, and the nested getters
 * return their fields as parsed, with no defaults.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

/**
 * 免费礼物结果
 */
public class FreeGiftResult extends BaseResult {

    private static final long serialVersionUID = 8209255961708028411L;
    @SerializedName("data_d")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {
        @SerializedName("user")
        private User mUser;

        @SerializedName("gift")
        private GiftListResult.Gift mGift;

        @SerializedName("room_id")
        private long mRoomId;

        @SerializedName("t")
        private long mTime;

        public long getRoomId() {
            return mRoomId;
        }

        public long getTime() {
            return mTime;
        }

        public User getUser() {
            return mUser;
        }

        public GiftListResult.Gift getGift() {
            return mGift;
        }
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = -6873353877023584931L;

        @SerializedName("_id")
        private long mId;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("finance")
        private Finance mFinance;

        public long getId() {
            return mId;
        }

        /**
         * 昵称中含有";"时需要解码
         */
        public String getNickName() {
            // Decodes with StringUtils.decodeNickName only when ";" first appears after the first
            // character, because indexOf must be above 0: "a;b" is decoded, while ";ab" and "ab"
            // come back as stored. mNickName must be present, since indexOf is called on it
            // directly.
            return mNickName.indexOf(";")>0? StringUtils.decodeNickName(mNickName):mNickName;
        }

        public Finance getFinance() {
            return mFinance;
        }
    }
}
