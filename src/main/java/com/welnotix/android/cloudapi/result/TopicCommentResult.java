package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

public class TopicCommentResult extends DataListResult<TopicCommentResult.Data> {

    private static final long serialVersionUID = 646454148506374514L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 533251503727424151L;

        @SerializedName("_id")
        private String mId;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("timestamp")
        private long mTimeStamp;

        @SerializedName("reply_nick_name")
        private String mReplyNickName;

        @SerializedName("quote_content")
        private String mQuoteContent;

        @SerializedName("content")
        private String mContent;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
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

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public String getReplyNickName() {
            return mReplyNickName;
        }

        public void setReplyNickName(String replyNickName) {
            this.mReplyNickName = replyNickName;
        }

        public String getmQuoteContent() {
            return mQuoteContent;
        }

        public void setmQuoteContent(String quoteContent) {
            this.mQuoteContent = quoteContent;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }
    }
}
