package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class MemeStarResult extends DataListResult<MemeStarResult.Data> {

    private static final long serialVersionUID = 193484187721553051L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 469939713663863441L;

        @SerializedName("star")
        private Star mStar;

        @SerializedName("_id")
        private long mId;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("name")
        private String mName;

        public Star getStar() {
            return mStar;
        }

        public void setStar(Star star) {
            this.mStar = star;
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

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public static class Star implements Serializable {

            private static final long serialVersionUID = 755193688122735412L;

            @SerializedName("cover")
            private String mCover;

            @SerializedName("tags")
            private String mTags;

            @SerializedName("signature")
            private String mSignature;

            public String getCover() {
                return mCover;
            }

            public void setCover(String cover) {
                this.mCover = cover;
            }

            public String getTags() {
                return mTags;
            }

            public void setTags(String tags) {
                this.mTags = tags;
            }

            public String getSignature() {
                return mSignature;
            }

            public void setSignature(String signature) {
                this.mSignature = signature;
            }
        }
    }
}
