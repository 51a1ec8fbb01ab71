package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stars the user watched lately.
 */
public class RecentlyViewStarListResult extends BaseResult {

    private static final long serialVersionUID = 755655430099414753L;

    @SerializedName("users")
    private List<RecentlyViewStarListResult.User> mUsers = new ArrayList<RecentlyViewStarListResult.User>();

    public List<RecentlyViewStarListResult.User> getUsers() {
        return mUsers;
    }

    public void setUsers(List<RecentlyViewStarListResult.User> users) {
        this.mUsers = users;
    }

    public static class User implements Serializable {

        private static final long serialVersionUID = 846123740513239193L;

        @SerializedName("star_id")
        private long mStarId;

        @SerializedName("room_id")
        private long mRoomId;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("level")
        private int mLevel;

        @SerializedName("visitor_count")
        private int mVisitorCount;

        @SerializedName("timestamp")
        private long mTimestamp;

        @SerializedName("title")
        private String mTitle;

        @SerializedName("live_type")
        private int mLiveType;

        @SerializedName("app_pic_url")
        private String mAppPicUrl;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("cover_url")
        private String mCoverUrl;

        @SerializedName("live")
        private boolean mIsLive;

        @SerializedName("followers")
        private int mFollowers;

        @SerializedName("real_visitor_count")
        private int mRealVisitorCount;

        public long getStarId() {
            return mStarId;
        }

        public void setStarId(long starId) {
            this.mStarId = starId;
        }

        public long getRoomId() {
            return mRoomId;
        }

        public void setRoomId(long roomId) {
            this.mRoomId = roomId;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public int getLevel() {
            return mLevel;
        }

        public void setLevel(int level) {
            this.mLevel = level;
        }

        public int getVisitorCount() {
            return mVisitorCount;
        }

        public void setVisitorCount(int visitorCount) {
            this.mVisitorCount = visitorCount;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public void setTimestamp(long timestamp) {
            this.mTimestamp = timestamp;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public int getLiveType() {
            return mLiveType;
        }

        public void setLiveType(int liveType) {
            this.mLiveType = liveType;
        }

        public String getAppPicUrl() {
            return mAppPicUrl;
        }

        public void setAppPicUrl(String appPicUrl) {
            this.mAppPicUrl = appPicUrl;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public String getCoverUrl() {
            return mCoverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.mCoverUrl = coverUrl;
        }

        public boolean getIsLive() {
            return mIsLive;
        }

        public void setIsLive(boolean isLive) {
            this.mIsLive = isLive;
        }

        public int getFollowers() {
            return mFollowers;
        }

        public void setFollowers(int followers) {
            this.mFollowers = followers;
        }

        public int getRealVisitorCount() {
            return mRealVisitorCount;
        }

        public void setRealVisitorCount(int realVisitorCount) {
            this.mRealVisitorCount = realVisitorCount;
        }
    }
}
