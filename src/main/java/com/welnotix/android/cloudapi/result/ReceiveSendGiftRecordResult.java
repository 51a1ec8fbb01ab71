package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ReceiveSendGiftRecordResult extends DataListResult<ReceiveSendGiftRecordResult.Data> {

    private static final long serialVersionUID = 370053225109787853L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 663843410487018364L;

        @SerializedName("session")
        private Session mSession;

        @SerializedName("timestamp")
        private long mTimeStamp;

        public Session getSession() {
            return mSession;
        }

        public void setSession(Session session) {
            this.mSession = session;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public static class Session implements Serializable {

            private static final long serialVersionUID = 247390499404930265L;

            @SerializedName("gift_data")
            private GiftData mGiftData;

            @SerializedName("nick_name")
            private String mNickName;

            public GiftData getGiftData() {
                return mGiftData;
            }

            public void setGiftData(GiftData giftData) {
                this.mGiftData = giftData;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public static class GiftData implements Serializable {

                private static final long serialVersionUID = 639493365286650904L;

                @SerializedName("count")
                private int mCount;

                @SerializedName("gift_name")
                private String mGiftName;

                @SerializedName("coin_price")
                private int mCoinPrice;

                @SerializedName("star_name")
                private String mStarName;

                public int getCount() {
                    return mCount;
                }

                public void setCount(int count) {
                    this.mCount = count;
                }

                public String getGiftName() {
                    return mGiftName;
                }

                public void setGiftName(String giftName) {
                    this.mGiftName = giftName;
                }

                public int getCoinPrice() {
                    return mCoinPrice;
                }

                public void setCoinPrice(int coinPrice) {
                    this.mCoinPrice = coinPrice;
                }

                public String getStarName() {
                    return mStarName;
                }

                public void setStarName(String starName) {
                    this.mStarName = starName;
                }
            }
        }
    }
}
