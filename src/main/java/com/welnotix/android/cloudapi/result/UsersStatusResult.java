package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.RoomType;
import java.io.Serializable;

public class UsersStatusResult extends DataListResult<UsersStatusResult.Data> {

    private static final long serialVersionUID = 706725626432162811L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 658490113056308795L;

        @SerializedName("room_type")
        private int mRoomType;

        @SerializedName("live")
        private boolean mIsLive;

        @SerializedName("star_id")
        private long mStarId;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("app_pic_url")
        private String mAppPicUrl;

        @SerializedName("real_visitor_count")
        private int mRealVisitorCount;

        @SerializedName("followers")
        private int mFollowers;

        public RoomType getRoomType() {
            for (RoomType v : RoomType.values()) {
                if (v.getValue() == mRoomType) {
                    return v;
                }
            }
            return RoomType.STAR;
        }

        public void setRoomType(RoomType roomType) {
            this.mRoomType = roomType.getValue();
        }

        public boolean ismIsLive() {
            return mIsLive;
        }

        public void setmIsLive(boolean isLive) {
            this.mIsLive = isLive;
        }

        public long getmStarId() {
            return mStarId;
        }

        public void setmStarId(long starId) {
            this.mStarId = starId;
        }

        public String getmNickName() {
            return mNickName;
        }

        public void setmNickName(String nickName) {
            this.mNickName = nickName;
        }

        public String getmPicUrl() {
            return mPicUrl;
        }

        public void setmPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public String getAppPicUrl() {
            return mAppPicUrl;
        }

        public void setAppPicUrl(String appPicUrl) {
            this.mAppPicUrl = appPicUrl;
        }

        public int getRealVisitorCount() {
            return mRealVisitorCount;
        }

        public void setRealVisitorCount(int realVisitorCount) {
            this.mRealVisitorCount = realVisitorCount;
        }

        public int getmFollowers() {
            return mFollowers;
        }

        public void setmFollowers(int followers) {
            this.mFollowers = followers;
        }
    }
}
