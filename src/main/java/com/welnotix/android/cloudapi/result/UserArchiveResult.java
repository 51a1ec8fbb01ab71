package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A user's public archive as shown in the user zone.
 */
public class UserArchiveResult extends DataResult<UserArchiveResult.Data> {

    private static final long serialVersionUID = 193848691383697851L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 314124928506271576L;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("priv")
        private int mPriv;

        @SerializedName("live")
        private boolean mLive;

        @SerializedName("mm_no")
        private int mCuteNum;

        @SerializedName("_id")
        private long mId;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("location")
        private String mLocation;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("vip_type")
        private int mVipType;

        @SerializedName("type")
        private int mType;

        @SerializedName("m_vip")
        private int mMVip;

        @SerializedName("medal_list")
        private int[] mMedalList;

        @SerializedName("bean_rank")
        private String mBeanRank;

        @SerializedName("followers")
        private long mFollowers;

        @SerializedName("rank")
        private String mRank;

        @SerializedName("followings")
        private long mFollowings;

        @SerializedName("family")
        private Family mFamily;

        @SerializedName("cars")
        private HashMap<String, Long> mCars;

        @SerializedName("sex")
        private int mSex;

        @SerializedName("constellation")
        private int mConstellation;

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public int getPriv() {
            return mPriv;
        }

        public void setPriv(int priv) {
            this.mPriv = priv;
        }

        public boolean isLive() {
            return mLive;
        }

        public void setLive(boolean live) {
            this.mLive = live;
        }

        public int getCuteNum() {
            return mCuteNum;
        }

        public void setCuteNum(int cuteNum) {
            this.mCuteNum = cuteNum;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public String getLocation() {
            return mLocation;
        }

        public void setLocation(String location) {
            this.mLocation = location;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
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

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }

        public int getMVip() {
            return mMVip;
        }

        public void setMVip(int mVip) {
            this.mMVip = mVip;
        }

        public int[] getMedalList() {
            return mMedalList;
        }

        public void setMedalList(int[] medalList) {
            this.mMedalList = medalList;
        }

        public String getBeanRank() {
            return mBeanRank;
        }

        public void setBeanRank(String beanRank) {
            this.mBeanRank = beanRank;
        }

        public long getFollowers() {
            return mFollowers;
        }

        public void setFollowers(long followers) {
            this.mFollowers = followers;
        }

        public String getmRank() {
            return mRank;
        }

        public void setmRank(String rank) {
            this.mRank = rank;
        }

        public long getFollowings() {
            return mFollowings;
        }

        public void setFollowings(long followings) {
            this.mFollowings = followings;
        }

        public Family getFamily() {
            return mFamily;
        }

        public void setFamily(Family family) {
            this.mFamily = family;
        }

        public HashMap getCars() {
            return mCars;
        }

        public void setCars(HashMap cars) {
            this.mCars = cars;
        }

        public int getSex() {
            return mSex;
        }

        public void setSex(int sex) {
            this.mSex = sex;
        }

        public int getConstellation() {
            return mConstellation;
        }

        public void setConstellation(int constellation) {
            this.mConstellation = constellation;
        }
    }
}
