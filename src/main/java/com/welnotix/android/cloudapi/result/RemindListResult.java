package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.TopicType;
import java.io.Serializable;

public class RemindListResult extends DataListResult<RemindListResult.Data> {

    private static final long serialVersionUID = 417721580901585935L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 47893730079583458L;

        @SerializedName("topic_type")
        private int mTopicType;

        @SerializedName("topic_id")
        private String mTopicId;

        @SerializedName("content")
        private String mContent;

        @SerializedName("already_read")
        private boolean mAlreadyRead;

        @SerializedName("_id")
        private String mId;

        @SerializedName("timestamp")
        private long mTimeStamp;

        public TopicType getTopicType() {
            return TopicType.fromValue(mTopicType);
        }

        public String getTopicId() {
            return mTopicId;
        }

        public void setTopicId(String topicId) {
            this.mTopicId = topicId;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public boolean isAlreadyRead() {
            return mAlreadyRead;
        }

        public void setAlreadyRead(boolean alreadyRead) {
            this.mAlreadyRead = alreadyRead;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public void markRead() {
            this.mAlreadyRead = true;
        }
    }
}
