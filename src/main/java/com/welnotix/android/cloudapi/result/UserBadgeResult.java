package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A user's badges (medals), awarded or not.
 */
public class UserBadgeResult extends DataListResult<UserBadgeResult.Data> {

    private static final long serialVersionUID = 710434051507169312L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 376331349195115910L;

        @SerializedName("award")
        private boolean mAward;

        @SerializedName("name")
        private String mName;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("grey_pic")
        private String mGreyPic;

        @SerializedName("is_mvip")
        private boolean mIsMvip;

        @SerializedName("type")
        private int mType;

        @SerializedName("small_pic")
        private String mSmallPic;

        @SerializedName("medal_type")
        private String mMedalType;

        @SerializedName("_id")
        private long mId;

        public boolean ismAward() {
            return mAward;
        }

        public void setmAward(boolean award) {
            this.mAward = award;
        }

        public String getmName() {
            return mName;
        }

        public void setmName(String name) {
            this.mName = name;
        }

        public String getmPicUrl() {
            return mPicUrl;
        }

        public void setmPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public String getmGreyPic() {
            return mGreyPic;
        }

        public void setmGreyPic(String greyPic) {
            this.mGreyPic = greyPic;
        }

        public boolean getIsMvip() {
            return mIsMvip;
        }

        public void setIsMvip(boolean isMvip) {
            this.mIsMvip = isMvip;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }

        public String getmSmallPic() {
            return mSmallPic;
        }

        public void setmSmallPic(String smallPic) {
            this.mSmallPic = smallPic;
        }

        public String getmMedalType() {
            return mMedalType;
        }

        public void setmMedalType(String medalType) {
            this.mMedalType = medalType;
        }

        public long getmId() {
            return mId;
        }

        public void setmId(long id) {
            this.mId = id;
        }
    }
}
