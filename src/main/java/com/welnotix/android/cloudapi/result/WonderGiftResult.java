package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.HistoryWonderGift;
import java.io.Serializable;
import java.util.List;

public class WonderGiftResult extends DataResult<WonderGiftResult.Data> {

    private static final long serialVersionUID = 343050920205242084L;

    @SerializedName("state")
    private int mState;

    @SerializedName("server_time")
    private long mServerTime;

    @SerializedName("this_room_gift_count")
    private int mThisRoomGiftCount;

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public long getServerTime() {
        return mServerTime;
    }

    public void setServerTime(long serverTime) {
        this.mServerTime = serverTime;
    }

    public int getThisRoomGiftCount() {
        return mThisRoomGiftCount;
    }

    public void setThisRoomGiftCount(int thisRoomGiftCount) {
        this.mThisRoomGiftCount = thisRoomGiftCount;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 427255375978269644L;

        @SerializedName("start_time")
        private long mStartTime;

        @SerializedName("end_time")
        private long mEndTime;

        @SerializedName("gift")
        private GiftListResult.Gift mGift;

        @SerializedName("top_list")
        private List<WonderGiftResult.Data.Top> mTopList;

        @SerializedName("star2")
        private HistoryWonderGift.WonderStar mStar2;

        @SerializedName("fan2")
        private HistoryWonderGift.WonderFan mFan2;

        @SerializedName("star3")
        private HistoryWonderGift.WonderStar mStar3;

        @SerializedName("fan3")
        private HistoryWonderGift.WonderFan mFan3;

        @SerializedName("star4")
        private HistoryWonderGift.WonderStar mStar4;

        @SerializedName("fan4")
        private HistoryWonderGift.WonderFan mFan4;

        @SerializedName("star")
        private HistoryWonderGift.WonderStar mStar;

        @SerializedName("fan")
        private HistoryWonderGift.WonderFan mFan;

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            this.mStartTime = startTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public void setEndTime(long endTime) {
            this.mEndTime = endTime;
        }

        public GiftListResult.Gift getGift() {
            return mGift;
        }

        public void setGift(GiftListResult.Gift gift) {
            this.mGift = gift;
        }

        public List<WonderGiftResult.Data.Top> getTopList() {
            return mTopList;
        }

        public void setTopList(List<WonderGiftResult.Data.Top> topList) {
            this.mTopList = topList;
        }

        public HistoryWonderGift.WonderStar getStar2() {
            return mStar2;
        }

        public void setStar2(HistoryWonderGift.WonderStar star2) {
            this.mStar2 = star2;
        }

        public HistoryWonderGift.WonderFan getFan2() {
            return mFan2;
        }

        public void setFan2(HistoryWonderGift.WonderFan fan2) {
            this.mFan2 = fan2;
        }

        public HistoryWonderGift.WonderStar getStar3() {
            return mStar3;
        }

        public void setStar3(HistoryWonderGift.WonderStar star3) {
            this.mStar3 = star3;
        }

        public HistoryWonderGift.WonderFan getFan3() {
            return mFan3;
        }

        public void setFan3(HistoryWonderGift.WonderFan fan3) {
            this.mFan3 = fan3;
        }

        public HistoryWonderGift.WonderStar getStar4() {
            return mStar4;
        }

        public void setStar4(HistoryWonderGift.WonderStar star4) {
            this.mStar4 = star4;
        }

        public HistoryWonderGift.WonderFan getFan4() {
            return mFan4;
        }

        public void setFan4(HistoryWonderGift.WonderFan fan4) {
            this.mFan4 = fan4;
        }

        public HistoryWonderGift.WonderStar getStar() {
            return mStar;
        }

        public void setStar(HistoryWonderGift.WonderStar star) {
            this.mStar = star;
        }

        public HistoryWonderGift.WonderFan getFan() {
            return mFan;
        }

        public void setFan(HistoryWonderGift.WonderFan fan) {
            this.mFan = fan;
        }

        public static class Top implements Serializable {

            private static final long serialVersionUID = 718907550689363083L;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("_id")
            private long mId;

            @SerializedName("format_count")
            private String mFormatCount;

            @SerializedName("finance")
            private Finance mFinance;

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

            public String getFormatCount() {
                return mFormatCount;
            }

            public void setFormatCount(String formatCount) {
                this.mFormatCount = formatCount;
            }

            public Finance getFinance() {
                return mFinance;
            }

            public void setFinance(Finance finance) {
                this.mFinance = finance;
            }
        }
    }
}
