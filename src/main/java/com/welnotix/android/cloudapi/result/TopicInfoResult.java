package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

public class TopicInfoResult extends DataResult<TopicInfoResult.Data> {

    private static final long serialVersionUID = 312622685786309663L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 296385050760575663L;

        @SerializedName("title")
        private String mTitle;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("timestamp")
        private long mTimeStamp;

        @SerializedName("content")
        private String mContent;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
            this.mPic = pic;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }
    }
}
