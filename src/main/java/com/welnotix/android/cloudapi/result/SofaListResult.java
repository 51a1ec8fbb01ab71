package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;
import java.util.List;

/**
 * The sofas of a room and the users sitting on them.
 */
public class SofaListResult extends DataResult<SofaListResult.Data> {

    private static final long serialVersionUID = 878775147750020034L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 169841931890241675L;

        @SerializedName("sofa_list")
        private List<SofaListResult.Data.Sofa> mSofaList;

        @SerializedName("user_list")
        private List<SofaListResult.Data.User> mUserList;

        public List<SofaListResult.Data.Sofa> getSofaList() {
            return mSofaList;
        }

        public void setSofaList(List<SofaListResult.Data.Sofa> sofaList) {
            this.mSofaList = sofaList;
        }

        public List<SofaListResult.Data.User> getUserList() {
            return mUserList;
        }

        public void setUserList(List<SofaListResult.Data.User> userList) {
            this.mUserList = userList;
        }

        public static class Sofa implements Serializable {

            private static final long serialVersionUID = 557037038618309353L;

            @SerializedName("_id")
            private int mId;

            @SerializedName("user_id")
            private long mUserId;

            @SerializedName("base_coin_spend")
            private long mBaseCoinSpend;

            public int getId() {
                return mId;
            }

            public void setId(int id) {
                this.mId = id;
            }

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }

            public long getBaseCoinSpend() {
                return mBaseCoinSpend;
            }

            public void setBaseCoinSpend(long baseCoinSpend) {
                this.mBaseCoinSpend = baseCoinSpend;
            }
        }

        public static class User implements Serializable {

            private static final long serialVersionUID = 111351396623514540L;

            @SerializedName("_id")
            private long mId;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("pic")
            private String mPic;

            @SerializedName("finance")
            private Finance mFinance;

            @SerializedName("vip_type")
            private int mVipType;

            public long getId() {
                return mId;
            }

            public void setId(long id) {
                this.mId = id;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public String getPic() {
                return mPic;
            }

            public void setPic(String pic) {
                this.mPic = pic;
            }

            public Finance getFinance() {
                return mFinance;
            }

            public void setFinance(Finance finance) {
                this.mFinance = finance;
            }

            public VipType getVipType() {
                for (VipType v : VipType.values()) {
                    if (v.getValue() == mVipType) {
                        return v;
                    }
                }
                return VipType.NONE;
            }

            public void setVipType(VipType vipType) {
                this.mVipType = vipType.getValue();
            }
        }
    }
}
