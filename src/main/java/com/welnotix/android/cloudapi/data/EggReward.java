/*
 * Carries one reward entry that Gson maps from the JSON keys id, desc, img and count onto key,
 * desc, pic and count. All four are held as strings. Setters store values as given, and each
 * getter passes its field through ReflectUtils.instantiateOrDefault with String.class before
 * returning it.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

/**
 * 彩蛋奖励
 *
 */
public class EggReward {

    @SerializedName("id")
    private String key;

    @SerializedName("desc")
    private String desc;

    @SerializedName("img")
    private String pic;

    /**
     * count is kept as a string, so a caller that needs a number has to parse it.
     */
    @SerializedName("count")
    private String count;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return ReflectUtils.instantiateOrDefault(this.key, String.class);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return ReflectUtils.instantiateOrDefault(this.desc, String.class);
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return ReflectUtils.instantiateOrDefault(this.pic, String.class);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return ReflectUtils.instantiateOrDefault(this.count, String.class);
    }

}
