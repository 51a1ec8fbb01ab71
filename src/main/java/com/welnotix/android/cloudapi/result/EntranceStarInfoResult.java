/*
 * Describes a list response whose items each carry a star's id, name, focus value, follower count,
 * cover image URL and video URL, filled by Gson from the annotated JSON keys. Each getter returns
 * its stored field and each setter overwrites it, so items can be changed after parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntranceStarInfoResult extends DataListResult<EntranceStarInfoResult.Data> {


    private static final long serialVersionUID = -6353977813897638035L;

    /**
     * Because this is a non-static inner class, each Data keeps a reference to an enclosing
     * EntranceStarInfoResult, and Java serialization writes that reference along with it.
     */
    public class Data implements Serializable {
        private static final long serialVersionUID = -6748453072195106628L;
        /**
         * 编号
         */
        @SerializedName("_id")
        private int mId;
        /**
         * 姓名
         */
        @SerializedName("name")
        private String mName;
        @SerializedName("focus")
        private int mFocus;
        /**
         * 粉丝数
         */
        @SerializedName("follwers")
        private int mFllowers;

        /**
         * 封面地址
         */
        @SerializedName("cover_url")
        private String mCoverUrl;

        @SerializedName("video_url")
        private String mVideoUrl;

        public int getId() {
            return mId;
        }

        /**
         * The setters change only this object in memory and leave the JSON key mapping as it is.
         */
        public void setId(int mId) {
            this.mId = mId;
        }

        public String getName() {
            return mName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public int getFocus() {
            return mFocus;
        }

        public void setFocus(int mFocus) {
            this.mFocus = mFocus;
        }

        public int getFllowers() {
            return mFllowers;
        }

        public void setFllowers(int mFllowers) {
            this.mFllowers = mFllowers;
        }

        public String getCoverUrl() {
            return mCoverUrl;
        }

        public void setCoverUrl(String mCoverUrl) {
            this.mCoverUrl = mCoverUrl;
        }

        public String getVideoUrl() {
            return mVideoUrl;
        }

        public void setVideoUrl(String mVideoUrl) {
            this.mVideoUrl = mVideoUrl;
        }
    }
}
