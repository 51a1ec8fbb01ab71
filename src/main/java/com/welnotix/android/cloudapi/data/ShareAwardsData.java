/*
 * Maps a response whose "data" object holds one boolean per share platform. DataBean reads the
 * numeric string keys "1" to "6" into named public flags.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class ShareAwardsData extends BaseResult implements Serializable {

    private static final long serialVersionUID = 982686037813986599L;
    @SerializedName("data")
    private DataBean data; // 平台

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = -378010921751284031L;
        /**
         * The keys are platform codes written as strings. A code missing from the JSON leaves its
         * flag at false.
         */
        @SerializedName("1")
        public boolean sina_weibo; // 新浪微博
        @SerializedName("2")
        public boolean qzone; // QQ空间
        @SerializedName("3")
        public boolean qq_weibo; // QQ微博
        @SerializedName("4")
        public boolean qq_friend; // QQ好友
        @SerializedName("5")
        public boolean wechat; // 微信分享
        @SerializedName("6")
        public boolean wechat_friend; // 朋友圈

    }
}
