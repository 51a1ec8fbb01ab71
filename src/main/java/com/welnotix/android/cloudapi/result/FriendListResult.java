/*
 * Holds a parsed friend-list response: Gson fills the "data" object, and its "users" array becomes
 * User entries with id, picture, nickname, pinyin name, role code, finance and live flag. Both
 * getData and Data.getUsersList create and store an empty container when the field is null, so
 * callers can walk the list without null checks. Items added to the returned list stay in this
 * result. User equality rests on id alone, so two entries for one account compare equal in sets or
 * lookups even when their other fields differ.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendListResult extends BaseResult {

    private static final long serialVersionUID = 4205780995803328603L;

    @SerializedName(value = "data")
    private Data mData;

    /**
     * The new Data is stored in the field, so every later call returns that same instance. After
     * setData(null), the next call again yields a non-null Data.
     */
    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }


    public void setData(Data data) {
        this.mData = data;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 3376417143060119082L;

        @SerializedName(value = "users")
        private List<User> mUsersList;

        /**
         * The list created here is kept in the field, so items added through the returned
         * reference are seen by later calls.
         */
        public List<User> getUsersList() {
            if (mUsersList == null) {
                mUsersList = new ArrayList<User>();
            }
            return mUsersList;
        }

        public void setUsersList(List<User> usersList) {
            this.mUsersList = usersList;
        }
    }

    public static class User implements Serializable {

        private static final long serialVersionUID = 4330148948268061342L;

        @SerializedName(value = "_id")
        private long id;

        @SerializedName(value = "pic")
        private String pic;

        @SerializedName(value = "nick_name")
        private String nickName;

        @SerializedName(value = "pinyin_name")
        private String pinyin;

        private int groupType; // 分组类型

        /**
         * Kept as the raw integer from "priv"; getRole and setRole convert through UserRole.
         */
        @SerializedName(value = "priv")
        private int role;

        @SerializedName(value = "finance")
        private Finance finance;

        @SerializedName(value = "live")
        private boolean isLive;

        public int getGroupType() {
            return groupType;
        }

        public void setGroupType(int groupType) {
            this.groupType = groupType;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getNickName() {
            return StringUtils.safeString(nickName);
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPinyin() {
            return ReflectUtils.instantiateOrDefault(pinyin, String.class);
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public Finance getFinance() {
            return ReflectUtils.instantiateOrDefault(finance, Finance.class);
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public UserRole getRole() {
            return UserRole.fromValue(role);
        }

        public boolean isLive() {
            return isLive;
        }

        /**
         * Role must be non-null, since getValue is called on it to get the stored integer.
         */
        public void setRole(UserRole role) {
            this.role = role.getValue();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, so a subclass instance never equals a User.
            if (o == null || getClass() != o.getClass()) return false;

            User user = (User) o;

            return id == user.id;

        }

        @Override
        public int hashCode() {
            // Folds the high 32 bits into the low ones and depends only on id, matching equals;
            // for id 0x100000002 the xor gives 0x100000003, and the int cast keeps 3.
            return (int) (id ^ (id >>> 32));
        }
    }
}
