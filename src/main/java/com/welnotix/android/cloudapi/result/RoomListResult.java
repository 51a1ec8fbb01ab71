package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.data.TagConfig;
import java.io.Serializable;

/**
 * A page of live rooms.
 */
public class RoomListResult extends DataListResult<RoomListResult.Data> {

    private static final long serialVersionUID = 356858904721098402L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 514763358071556822L;

        @SerializedName("_id")
        private long mId;

        @SerializedName("star")
        private Star mStar;

        @SerializedName("found_time")
        private long mFoundTime;

        @SerializedName("device_info")
        private RoomStarResult.QmengDeviceInfo mDeviceInfo;

        @SerializedName("qmeng_penpen_status")
        private boolean mQmengPenPenStatus;

        @SerializedName("live")
        private boolean mIsLive;

        @SerializedName("format_fake_visitor_count")
        private String mFormatFakeVisitorCount;

        @SerializedName("title")
        private String mTitle;

        @SerializedName("live_type")
        private int mLiveType;

        @SerializedName("cover_url")
        private String mCoverUrl;

        @SerializedName("app_cover_url")
        private String mAppCoverUrl;

        @SerializedName("xy_star_id")
        private long mXyStarId;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("real_visitor_count")
        private int mRealVisitorCount;

        @SerializedName("followers")
        private int mFollowers;

        @SerializedName("recommend_user")
        private RecommendUser mRecommendUser;

        @SerializedName("sys_recommend")
        private boolean mSysRecommend;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("v_type")
        private int mVtype;

        @SerializedName("L")
        private int mL;

        @SerializedName("timestamp")
        private long mTimestamp;

        @SerializedName("location")
        private Location mLocation;

        @SerializedName("show_near_entry")
        private boolean mShowNearEntry;

        @SerializedName("star_id")
        private long mStarId;

        @SerializedName("room_id")
        private long mRoomId;

        @SerializedName("fake_visitor_count")
        private int mFakeVisitorCount;

        @SerializedName("dis")
        private double mDis;

        @SerializedName("source")
        private int mSource;

        @SerializedName("label")
        private int mLabel;

        @SerializedName("show_tag")
        private TagConfig mShowTag;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public Star getStar() {
            return mStar;
        }

        public void setStar(Star star) {
            this.mStar = star;
        }

        public long getFoundTime() {
            return mFoundTime;
        }

        public void setFoundTime(long foundTime) {
            this.mFoundTime = foundTime;
        }

        public RoomStarResult.QmengDeviceInfo getmDeviceInfo() {
            return mDeviceInfo;
        }

        public void setmDeviceInfo(RoomStarResult.QmengDeviceInfo deviceInfo) {
            this.mDeviceInfo = deviceInfo;
        }

        public boolean ismQmengPenPenStatus() {
            return mQmengPenPenStatus;
        }

        public void setmQmengPenPenStatus(boolean qmengPenPenStatus) {
            this.mQmengPenPenStatus = qmengPenPenStatus;
        }

        public boolean getIsLive() {
            return mIsLive;
        }

        public void setIsLive(boolean isLive) {
            this.mIsLive = isLive;
        }

        public String getFormatFakeVisitorCount() {
            return mFormatFakeVisitorCount;
        }

        public void setFormatFakeVisitorCount(String formatFakeVisitorCount) {
            this.mFormatFakeVisitorCount = formatFakeVisitorCount;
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

        public String getCoverUrl() {
            return mCoverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.mCoverUrl = coverUrl;
        }

        public String getAppCoverUrl() {
            return mAppCoverUrl;
        }

        public void setAppCoverUrl(String appCoverUrl) {
            this.mAppCoverUrl = appCoverUrl;
        }

        public long getXyStarId() {
            return mXyStarId;
        }

        public void setXyStarId(long xyStarId) {
            this.mXyStarId = xyStarId;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public int getRealVisitorCount() {
            return mRealVisitorCount;
        }

        public void setRealVisitorCount(int realVisitorCount) {
            this.mRealVisitorCount = realVisitorCount;
        }

        public int getFollowers() {
            return mFollowers;
        }

        public void setFollowers(int followers) {
            this.mFollowers = followers;
        }

        public RecommendUser getRecommendUser() {
            return mRecommendUser;
        }

        public void setRecommendUser(RecommendUser recommendUser) {
            this.mRecommendUser = recommendUser;
        }

        public boolean isSysRecommend() {
            return mSysRecommend;
        }

        public void setSysRecommend(boolean sysRecommend) {
            this.mSysRecommend = sysRecommend;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public int getVtype() {
            return mVtype;
        }

        public void setVtype(int vtype) {
            this.mVtype = vtype;
        }

        public int getL() {
            return mL;
        }

        public void setL(int l) {
            this.mL = l;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public void setTimestamp(long timestamp) {
            this.mTimestamp = timestamp;
        }

        public Location getLocation() {
            return mLocation;
        }

        public void setLocation(Location location) {
            this.mLocation = location;
        }

        public boolean isShowNearEntry() {
            return mShowNearEntry;
        }

        public void setShowNearEntry(boolean showNearEntry) {
            this.mShowNearEntry = showNearEntry;
        }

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

        public int getFakeVisitorCount() {
            return mFakeVisitorCount;
        }

        public void setFakeVisitorCount(int fakeVisitorCount) {
            this.mFakeVisitorCount = fakeVisitorCount;
        }

        public double getDis() {
            return mDis;
        }

        public void setDis(double dis) {
            this.mDis = dis;
        }

        public int getSource() {
            return mSource;
        }

        public void setSource(int source) {
            this.mSource = source;
        }

        public int getLabel() {
            return mLabel;
        }

        public void setLabel(int label) {
            this.mLabel = label;
        }

        public TagConfig getShowTag() {
            return mShowTag;
        }

        public void setShowTag(TagConfig showTag) {
            this.mShowTag = showTag;
        }

        public static class RecommendUser implements Serializable {

            private static final long serialVersionUID = 125292453534558940L;

            @SerializedName("finance")
            private Finance mFinance;

            public Finance getFinance() {
                return mFinance;
            }

            public void setFinance(Finance finance) {
                this.mFinance = finance;
            }
        }

        public static class Star implements Serializable {

            private static final long serialVersionUID = 506275969498839211L;

            @SerializedName("gift_week")
            private long[] mGiftWeek;

            public long[] getGiftWeek() {
                return mGiftWeek;
            }

            public void setGiftWeek(long[] giftWeek) {
                this.mGiftWeek = giftWeek;
            }
        }
    }
}
