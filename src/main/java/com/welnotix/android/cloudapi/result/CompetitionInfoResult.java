package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A category (competition) with its info and rooms.
 */
public class CompetitionInfoResult extends DataResult<CompetitionInfoResult.Data> {

    private static final long serialVersionUID = 379088418604006160L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 846353805769516585L;

        @SerializedName("info")
        private CompetitionInfoResult.Info mInfo;

        @SerializedName("rooms")
        private List<RoomListResult.Data> mRoomList;

        public CompetitionInfoResult.Info getInfo() {
            return mInfo;
        }

        public void setInfo(CompetitionInfoResult.Info info) {
            this.mInfo = info;
        }

        public List<RoomListResult.Data> getRoomList() {
            return mRoomList;
        }

        public void setRoomList(List<RoomListResult.Data> roomList) {
            this.mRoomList = roomList;
        }
    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 520861125938601405L;

        @SerializedName("title")
        private String mTitle;

        @SerializedName("link_url")
        private String mLinkUrl;

        @SerializedName("banner_pic_url")
        private String mBannerPicUrl;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getLinkUrl() {
            return mLinkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.mLinkUrl = linkUrl;
        }

        public String getBannerPicUrl() {
            return mBannerPicUrl;
        }

        public void setBannerPicUrl(String bannerPicUrl) {
            this.mBannerPicUrl = bannerPicUrl;
        }
    }
}
