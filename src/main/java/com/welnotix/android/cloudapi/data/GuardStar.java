/*
 * Holds one entry read by Gson: room id, nickname, picture, live flag and type, visitor count,
 * finance, timestamp, expiry and a "v_type" value. Only the "v_type" field has a setter.
 * getVisiterCount returns the count passed through APIConfig.getJitteredValue, while
 * getRealVisiterCount returns it unchanged.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class GuardStar implements Serializable
{

    private static final long serialVersionUID = 3696223395564371677L;

    @SerializedName(value = "_id")
    private long id;

    @SerializedName(value = "room")
    private long roomId;

    @SerializedName(value = "nick_name")
    private String nickName;

    @SerializedName(value = "pic")
    private String pic;

    /**
     * Read as a JSON boolean, unlike Guard's "live", which is an int where only 1 means live.
     */
    @SerializedName(value = "live")
    private boolean isLive;

    @SerializedName("live_type")
    private int liveType;

    @SerializedName(value = "visiter_count")
    private int visiterCount;

    @SerializedName(value = "finance")
    private Finance finance;

    @SerializedName(value = "timestamp")
    private long timeStamp;

    @SerializedName(value = "expire")
    private long expireTime;

    @SerializedName(value = "v_type")
    private int mVtype;

    public long getId() {
        return id;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getPic() {
        return ReflectUtils.instantiateOrDefault(pic, String.class);
    }

    public String getNickName() {
        // Decodes on every read, like Guard.getNickName.
        return StringUtils.decode(nickName);
    }

    public Finance getFinance() {
        return ReflectUtils.instantiateOrDefault(finance, Finance.class);
    }

    public boolean isLive() {
        return isLive;
    }

    public int getVtype() {
        return mVtype;
    }

    /**
     * The only setter in the class. Its name keeps the field's "m" prefix, while the matching
     * getter is getVtype.
     */
    public void setmVtype(int mVtype) {
        this.mVtype = mVtype;
    }

	public int getLiveType() {
		return liveType;
	}
	
	public int getVisiterCount() {
	    // Callers needing the stored figure must use getRealVisiterCount, as this one goes through
	    // APIConfig.getJitteredValue.
	    return APIConfig.getJitteredValue(visiterCount);
	}
	
   public int getRealVisiterCount() {
        return visiterCount;
    }
	

}
