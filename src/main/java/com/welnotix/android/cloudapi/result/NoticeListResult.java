package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NoticeListResult extends DataListResult<NoticeListResult.Data> {

    private static final long serialVersionUID = 925055117176068077L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 748000139394254329L;

        @SerializedName("already_read")
        private boolean mAlreadyRead;

        @SerializedName("notice_id")
        private String mNoticeId;

        @SerializedName("title")
        private String mTitle;

        @SerializedName("content")
        private String mContent;

        @SerializedName("timestamp")
        private long mTimeStamp;

        public boolean isAlreadyRead() {
            return mAlreadyRead;
        }

        public void setAlreadyRead(boolean alreadyRead) {
            this.mAlreadyRead = alreadyRead;
        }

        public String getNoticeId() {
            return mNoticeId;
        }

        public void setNoticeId(String noticeId) {
            this.mNoticeId = noticeId;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public void markReaded() {
            this.mAlreadyRead = true;
        }
    }
}
