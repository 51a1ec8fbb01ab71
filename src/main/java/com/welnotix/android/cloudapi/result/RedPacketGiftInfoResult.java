package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RedPacketGiftInfoResult extends DataResult<RedPacketGiftInfoResult.Data> {

    private static final long serialVersionUID = 978750839309155171L;

    @SerializedName("count")
    private long mCount;

    @SerializedName("expire_time")
    private long mExpireTime;

    @SerializedName("timestamp")
    private long mTimeStamp;

    @SerializedName("price")
    private long mPrice;

    public long getCount() {
        return mCount;
    }

    public void setCount(long count) {
        this.mCount = count;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(long expireTime) {
        this.mExpireTime = expireTime;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public long getPrice() {
        return mPrice;
    }

    public void setPrice(long price) {
        this.mPrice = price;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 7476135811730279L;

        @SerializedName("from_user")
        private FromUser mFromUser;

        public FromUser getFromUser() {
            return mFromUser;
        }

        public void setFromUser(FromUser fromUser) {
            this.mFromUser = fromUser;
        }

        public static class FromUser implements Serializable {

            private static final long serialVersionUID = 816687299323997282L;

            @SerializedName("user_pic")
            private String mUserPic;

            public String getUserPic() {
                return mUserPic;
            }

            public void setUserPic(String userPic) {
                this.mUserPic = userPic;
            }
        }
    }
}
