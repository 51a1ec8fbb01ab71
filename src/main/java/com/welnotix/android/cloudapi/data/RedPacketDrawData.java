/*
 * Maps one entry from a red packet's draw logs: the entry id, nick name, picture, priv value,
 * coins and timestamp. The accessors keep the m prefix of their fields, as in getmNickName. Only
 * the nick name getter passes its value through StringUtils.nullToEmpty before returning it.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class RedPacketDrawData implements Serializable {

    @SerializedName("_id")
    private long mId;
    @SerializedName("nick_name")
    private String mNickName;
    @SerializedName("pic")
    private String pic;
    /**
     * The JSON key is "priv", but the field and its accessors call it type (getmType, setmType).
     */
    @SerializedName("priv")
    private int mType;
    @SerializedName("coins")
    private long coins;
    @SerializedName("timestamp")
    private long timestamp;

    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public String getmNickName() {
        return StringUtils.nullToEmpty(mNickName);
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
