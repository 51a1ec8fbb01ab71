/*
 * Holds free-gift settings that Gson parses from the top level of a response: the gift id, title
 * and name, button and picture image strings including a gray picture, and integer counts keyed by
 * new, login, speak, follow and the 5, 10, 20 and 30 time values. The getters only return fields
 * and apply no defaults or checks, so an absent string is null and an absent number is 0.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

/**
 * 免费礼物配置
 */
public class FreeGiftConfig extends BaseResult implements Serializable {
    private static final long serialVersionUID = 6882731293771083088L;
    @SerializedName("gift_id")
    private long giftId;

    @SerializedName("gift_title")
    private String title;

    @SerializedName("gift_name")
    private String name;

    @SerializedName("button_pic")
    private String button_pic;

    @SerializedName("button_gif")
    private String button_gif;

    @SerializedName("pic")
    private String pic;

    @SerializedName("pic_gray")
    private String pic_gray;

    /**
     * The count fields down to time_30_number keep their JSON key spelling as Java names, and
     * their getters use camel case, so getTime5Number reads time_5_number.
     */
    @SerializedName("new_number")
    private int new_number;

    @SerializedName("login_number")
    private int login_number;

    @SerializedName("speak_number")
    private int speak_number;

    @SerializedName("follow_number")
    private int follow_number;

    @SerializedName("time_5_number")
    private int time_5_number;

    @SerializedName("time_10_number")
    private int time_10_number;

    @SerializedName("time_20_number")
    private int time_20_number;

    @SerializedName("time_30_number")
    private int time_30_number;

    public long getGiftId() {
        return giftId;
    }

    /**
     * getGiftTitle reads "gift_title" and getGiftName reads "gift_name", so the two strings come
     * from different keys.
     */
    public String getGiftTitle() {
        return title;
    }

    public String getGiftName() {
        return name;
    }

    public String getButtonPic() {
        return button_pic;
    }

    public String getButtonGif() {
        return button_gif;
    }

    public String getPic() {
        return pic;
    }

    public String getPicGray() {
        return pic_gray;
    }

    public int getNewNumber() {
        return new_number;
    }

    public int getLoginNumber() {
        return login_number;
    }

    public int getSpeakNumber() {
        return speak_number;
    }

    public int getFollowNumber() {
        return follow_number;
    }

    public int getTime5Number() {
        return time_5_number;
    }

    public int getTime10Number() {
        return time_10_number;
    }

    public int getTime20Number() {
        return time_20_number;
    }

    public int getTime30Number() {
        return time_30_number;
    }
}
