package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One room-entry name background the user can choose (local list).
 */
public class EnterRoomInfo implements Serializable {

    private static final long serialVersionUID = 627880516277130666L;

    @SerializedName("_id")
    private int mId;

    @SerializedName("enable")
    private boolean mEnable;

    @SerializedName("icon_id")
    private int mIconId;

    @SerializedName("bg_color")
    private int mBgColor;

    public EnterRoomInfo(int id, boolean enable, int iconId, int bgColor) {
        this.mId = id;
        this.mEnable = enable;
        this.mIconId = iconId;
        this.mBgColor = bgColor;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
    }
}
