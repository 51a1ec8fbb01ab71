package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class StarPhotoListResult extends DataListResult<StarPhotoListResult.Data> {

    private static final long serialVersionUID = 586911805982645235L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 513206400047755745L;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("title")
        private String mTitle;

        @SerializedName("short_url")
        private String mShortUrl;

        @SerializedName("praise")
        private long mPraise;

        @SerializedName("thumbnail")
        private String mThumbnail;

        @SerializedName("timestamp")
        private long mTimestamp;

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getShortUrl() {
            return mShortUrl;
        }

        public void setShortUrl(String shortUrl) {
            this.mShortUrl = shortUrl;
        }

        public long getPraise() {
            return mPraise;
        }

        public void setPraise(long praise) {
            this.mPraise = praise;
        }

        public String getThumbnail() {
            return mThumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.mThumbnail = thumbnail;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public void setTimestamp(long timestamp) {
            this.mTimestamp = timestamp;
        }
    }
}
