package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SocialInfoResult extends DataResult<SocialInfoResult.Data> {

    private static final long serialVersionUID = 712665650886745434L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 934825455962984190L;

        @SerializedName("followings")
        private long mFollowings;

        @SerializedName("followers")
        private long mFollowers;

        @SerializedName("friends")
        private long mFriends;

        public long getFollowings() {
            return mFollowings;
        }

        public void setFollowings(long followings) {
            this.mFollowings = followings;
        }

        public long getFollowers() {
            return mFollowers;
        }

        public void setFollowers(long followers) {
            this.mFollowers = followers;
        }

        public long getFriends() {
            return mFriends;
        }

        public void setFriends(long friends) {
            this.mFriends = friends;
        }
    }
}
