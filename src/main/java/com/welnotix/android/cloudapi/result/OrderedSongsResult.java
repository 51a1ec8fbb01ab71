package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class OrderedSongsResult extends DataListResult<OrderedSongsResult.Data> {

    private static final long serialVersionUID = 756381603868933893L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 339034941833298963L;

        @SerializedName("song_name")
        private String mSongName;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("timestamp")
        private long mTimeStamp;

        @SerializedName("status")
        private int mStatus;

        public String getSongName() {
            return mSongName;
        }

        public void setSongName(String songName) {
            this.mSongName = songName;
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

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            this.mStatus = status;
        }
    }
}
