package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import java.io.Serializable;

public class SlotWinResult extends DataResult<SlotWinResult.Data> {

    private static final long serialVersionUID = 903362905525283512L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 218888874535813074L;

        @SerializedName("user")
        private SlotWinResult.Data.User mUser;

        @SerializedName("cost")
        private int mCost;

        @SerializedName("reward_key")
        private String mRewardKey;

        @SerializedName("room_id")
        private long mRoomId;

        public SlotWinResult.Data.User getUser() {
            return mUser;
        }

        public void setUser(SlotWinResult.Data.User user) {
            this.mUser = user;
        }

        public int getCost() {
            return mCost;
        }

        public void setCost(int cost) {
            this.mCost = cost;
        }

        public String getRewardKey() {
            return mRewardKey;
        }

        public void setRewardKey(String rewardKey) {
            this.mRewardKey = rewardKey;
        }

        public long getRoomId() {
            return mRoomId;
        }

        public void setRoomId(long roomId) {
            this.mRoomId = roomId;
        }

        public static class User implements Serializable {

            private static final long serialVersionUID = 253353420774311390L;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("_id")
            private long mId;

            @SerializedName("vip_type")
            private int mVipType;

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public long getId() {
                return mId;
            }

            public void setId(long id) {
                this.mId = id;
            }

            public VipType getVipType() {
                for (VipType v : VipType.values()) {
                    if (v.getValue() == mVipType) {
                        return v;
                    }
                }
                return VipType.NONE;
            }

            public void setVipType(VipType vipType) {
                this.mVipType = vipType.getValue();
            }
        }
    }
}
