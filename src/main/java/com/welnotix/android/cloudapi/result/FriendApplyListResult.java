package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

public class FriendApplyListResult extends DataListResult<FriendApplyListResult.Data> {

    private static final long serialVersionUID = 764807734755781434L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 881467093342758725L;

        @SerializedName("status")
        private int mStatus;

        @SerializedName("timestamp")
        private long mTimeStamp;

        @SerializedName("_id")
        private long mId;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("priv_type")
        private int mPrivType;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("content")
        private String mContent;

        @SerializedName("uid")
        private long mUId;

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            this.mStatus = status;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
            this.mPic = pic;
        }

        public UserRole getPrivType() {
            for (UserRole v : UserRole.values()) {
                if (v.getValue() == mPrivType) {
                    return v;
                }
            }
            return UserRole.NORMAL_USER;
        }

        public void setPrivType(UserRole privType) {
            this.mPrivType = privType.getValue();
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

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public long getUId() {
            return mUId;
        }

        public void setUId(long uId) {
            this.mUId = uId;
        }
    }
}
