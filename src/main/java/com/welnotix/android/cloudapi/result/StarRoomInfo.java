package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

/**
 * What a screen needs to open a star's room or zone; built by the caller from a list entry.
 */
public class StarRoomInfo implements Serializable {

    private static final long serialVersionUID = 679824742098364515L;

    @SerializedName("live")
    private boolean mIsLive;

    @SerializedName("room_id")
    private long mRoomId;

    @SerializedName("star_id")
    private long mStarId;

    @SerializedName("pic_url")
    private String mPicUrl;

    @SerializedName("cover_url")
    private String mCoverUrl;

    @SerializedName("nick_name")
    private String mNickName;

    @SerializedName("constellation")
    private int mConstellation;

    @SerializedName("sex")
    private int mSex;

    @SerializedName("location")
    private String mLocation;

    @SerializedName("real_visiter_count")
    private int mRealVisiterCount;

    private int mStarLevel;

    @SerializedName("followers")
    private int mFollowers;

    @SerializedName("v_type")
    private int mVtype;

    @SerializedName("live_type")
    private int mLiveType;

    @SerializedName("finance")
    private Finance mFinance;

    private boolean mShowNearEntry;

    public StarRoomInfo() {
    }

    public StarRoomInfo(boolean isLive,
            long roomId,
            long starId,
            String picUrl,
            String coverUrl,
            String nickName,
            int constellation,
            int sex,
            String location,
            int realVisiterCount,
            int starLevel,
            int followers,
            int vtype,
            int liveType,
            Finance finance) {
        this.mIsLive = isLive;
        this.mRoomId = roomId;
        this.mStarId = starId;
        this.mPicUrl = picUrl;
        this.mCoverUrl = coverUrl;
        this.mNickName = nickName;
        this.mConstellation = constellation;
        this.mSex = sex;
        this.mLocation = location;
        this.mRealVisiterCount = realVisiterCount;
        this.mStarLevel = starLevel;
        this.mFollowers = followers;
        this.mVtype = vtype;
        this.mLiveType = liveType;
        this.mFinance = finance;
    }

    public boolean getIsLive() {
        return mIsLive;
    }

    public void setIsLive(boolean isLive) {
        this.mIsLive = isLive;
    }

    public long getRoomId() {
        return mRoomId;
    }

    public void setRoomId(long roomId) {
        this.mRoomId = roomId;
    }

    public long getStarId() {
        return mStarId;
    }

    public void setStarId(long starId) {
        this.mStarId = starId;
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

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public int getConstellation() {
        return mConstellation;
    }

    public void setConstellation(int constellation) {
        this.mConstellation = constellation;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        this.mSex = sex;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public int getRealVisiterCount() {
        return mRealVisiterCount;
    }

    public void setRealVisiterCount(int realVisiterCount) {
        this.mRealVisiterCount = realVisiterCount;
    }

    public int getStarLevel() {
        return mStarLevel;
    }

    public void setStarLevel(int starLevel) {
        this.mStarLevel = starLevel;
    }

    public int getmFollowers() {
        return mFollowers;
    }

    public void setmFollowers(int followers) {
        this.mFollowers = followers;
    }

    public int getVtype() {
        return mVtype;
    }

    public void setVtype(int vtype) {
        this.mVtype = vtype;
    }

    public int getLiveType() {
        return mLiveType;
    }

    public void setLiveType(int liveType) {
        this.mLiveType = liveType;
    }

    public Finance getFinance() {
        return mFinance;
    }

    public void setFinance(Finance finance) {
        this.mFinance = finance;
    }

    public boolean getShowNearEntry() {
        return mShowNearEntry;
    }

    public void setShowNearEntry(boolean showNearEntry) {
        this.mShowNearEntry = showNearEntry;
    }
}
