package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class FriendConfirmResult extends DataResult<FriendConfirmResult.Data> {

    private static final long serialVersionUID = 893311227598810572L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 54625012857344440L;

        @SerializedName("friend")
        private boolean mFriend;

        public boolean isFriend() {
            return mFriend;
        }

        public void setFriend(boolean friend) {
            this.mFriend = friend;
        }
    }
}
