package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.BaseMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * God-of-wealth seed award message: the winners of the seed's coins, the ids of the users who
 * share the rest, and who sent the seed.
 */
public class GodOfWealth extends BaseMessage<GodOfWealth.Data> {

    public static class Data implements Serializable {

        private static final long serialVersionUID = 6307152481230467711L;

        @SerializedName("award_user")
        private List<AwardUser> mAwardUser;

        @SerializedName("other_user")
        private int[] mOtherUserArray;

        @SerializedName("other_coin")
        private long mOtherCoin;

        @SerializedName("current_user")
        private String mCurrentUser;

        public List<AwardUser> getAwardUser() {
            if (mAwardUser == null) {
                mAwardUser = new ArrayList<AwardUser>();
            }
            return mAwardUser;
        }

        public int[] getOtherUserArray() {
            return mOtherUserArray;
        }

        public long getOtherCoin() {
            return mOtherCoin;
        }

        public String getCurrentUser() {
            return mCurrentUser;
        }

        /**
         * Marks every award with the name of the user whose seed paid it.
         */
        public void setCoinOrigin() {
            for (AwardUser user : getAwardUser()) {
                user.setCurrentUser(mCurrentUser);
            }
        }

        /**
         * The share of the given user when they are among the other users: other_coin, paid by
         * the same seed.
         */
        public AwardUser getOtherAward(UserInfoResult userInfo) {
            AwardUser award = new AwardUser();
            AwardUser.User user = new AwardUser.User();
            user.setId(userInfo.getData().getId());
            user.setNickName(userInfo.getData().getNickName());
            award.setUser(user);
            award.setCurrentUser(mCurrentUser);
            award.setObtainCoin(mOtherCoin);
            return award;
        }
    }

    public static class AwardUser implements Serializable {

        private static final long serialVersionUID = 3586210448571393262L;

        @SerializedName("user")
        private User mUser;

        @SerializedName("current_user")
        private String mCurrentUser;

        @SerializedName("obtain_coin")
        private long mObtainCoin;

        public User getUser() {
            if (mUser == null) {
                mUser = new User();
            }
            return mUser;
        }

        public void setUser(User user) {
            this.mUser = user;
        }

        public String getCurrentUser() {
            return mCurrentUser == null ? "" : mCurrentUser;
        }

        public void setCurrentUser(String currentUser) {
            this.mCurrentUser = currentUser;
        }

        public long getObtainCoin() {
            return mObtainCoin;
        }

        public void setObtainCoin(long obtainCoin) {
            this.mObtainCoin = obtainCoin;
        }

        public static class User implements Serializable {

            private static final long serialVersionUID = 1742203994610953921L;

            @SerializedName("_id")
            private long mId;

            @SerializedName("nick_name")
            private String mNickName;

            public long getId() {
                return mId;
            }

            public void setId(long id) {
                this.mId = id;
            }

            public String getNickName() {
                return mNickName == null ? "" : mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }
        }
    }
}
