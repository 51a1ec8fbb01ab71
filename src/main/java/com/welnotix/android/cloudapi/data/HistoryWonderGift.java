package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.GiftListResult;
import java.io.Serializable;

/**
 * A past wonder-gift round: its gift and the top stars and fans.
 */
public class HistoryWonderGift implements Serializable {

    private static final long serialVersionUID = 312633186042869035L;

    @SerializedName("star2")
    private HistoryWonderGift.WonderStar mStar2;

    @SerializedName("star")
    private HistoryWonderGift.WonderStar mStar;

    @SerializedName("gift")
    private GiftListResult.Gift mGift;

    @SerializedName("_id")
    private String mId;

    @SerializedName("star3")
    private HistoryWonderGift.WonderStar mStar3;

    @SerializedName("star4")
    private HistoryWonderGift.WonderStar mStar4;

    @SerializedName("fan2")
    private HistoryWonderGift.WonderFan mFan2;

    @SerializedName("fan")
    private HistoryWonderGift.WonderFan mFan;

    @SerializedName("fan3")
    private HistoryWonderGift.WonderFan mFan3;

    @SerializedName("fan4")
    private HistoryWonderGift.WonderFan mFan4;

    public HistoryWonderGift.WonderStar getStar2() {
        return mStar2;
    }

    public void setStar2(HistoryWonderGift.WonderStar star2) {
        this.mStar2 = star2;
    }

    public HistoryWonderGift.WonderStar getStar() {
        return mStar;
    }

    public void setStar(HistoryWonderGift.WonderStar star) {
        this.mStar = star;
    }

    public GiftListResult.Gift getGift() {
        return mGift;
    }

    public void setGift(GiftListResult.Gift gift) {
        this.mGift = gift;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public HistoryWonderGift.WonderStar getStar3() {
        return mStar3;
    }

    public void setStar3(HistoryWonderGift.WonderStar star3) {
        this.mStar3 = star3;
    }

    public HistoryWonderGift.WonderStar getStar4() {
        return mStar4;
    }

    public void setStar4(HistoryWonderGift.WonderStar star4) {
        this.mStar4 = star4;
    }

    public HistoryWonderGift.WonderFan getFan2() {
        return mFan2;
    }

    public void setFan2(HistoryWonderGift.WonderFan fan2) {
        this.mFan2 = fan2;
    }

    public HistoryWonderGift.WonderFan getFan() {
        return mFan;
    }

    public void setFan(HistoryWonderGift.WonderFan fan) {
        this.mFan = fan;
    }

    public HistoryWonderGift.WonderFan getFan3() {
        return mFan3;
    }

    public void setFan3(HistoryWonderGift.WonderFan fan3) {
        this.mFan3 = fan3;
    }

    public HistoryWonderGift.WonderFan getFan4() {
        return mFan4;
    }

    public void setFan4(HistoryWonderGift.WonderFan fan4) {
        this.mFan4 = fan4;
    }

    public static class WonderFan implements Serializable {

        private static final long serialVersionUID = 18217796571672186L;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("count")
        private int mCount;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("_id")
        private long mId;

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
            this.mPic = pic;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            this.mCount = count;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }
    }

    public static class WonderStar implements Serializable {

        private static final long serialVersionUID = 11536184287182180L;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("count")
        private int mCount;

        @SerializedName("bonus")
        private long mBonus;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("live_type")
        private int mLiveType;

        @SerializedName("followers")
        private int mFollowers;

        @SerializedName("_id")
        private long mId;

        @SerializedName("live")
        private boolean mLive;

        @SerializedName("pic_url")
        private String mPicUrl;

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
            this.mPic = pic;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            this.mCount = count;
        }

        public long getBonus() {
            return mBonus;
        }

        public void setBonus(long bonus) {
            this.mBonus = bonus;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public int getLiveType() {
            return mLiveType;
        }

        public void setLiveType(int liveType) {
            this.mLiveType = liveType;
        }

        public int getFollowers() {
            return mFollowers;
        }

        public void setFollowers(int followers) {
            this.mFollowers = followers;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public boolean isLive() {
            return mLive;
        }

        public void setLive(boolean live) {
            this.mLive = live;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }
    }
}
