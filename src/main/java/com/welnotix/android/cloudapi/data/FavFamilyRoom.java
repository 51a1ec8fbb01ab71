/*
 * Holds a followed room as read from JSON, exposing a subset of FamilyRoom's keys through getters
 * and setters. Identity rests on the _id value alone: equals and hashCode compare only id. The
 * class therefore works in sets and as a map key as long as id is not changed afterwards.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

/**
 * 关注的房间
 */
public class FavFamilyRoom implements Serializable {

    private static final long serialVersionUID = 8765884788220450955L;

    @SerializedName("_id")
    private long id;

    /**
     * Holds xy_star_id as an int, whereas FamilyRoom and FamilyStar keep the same key as a long.
     */
    @SerializedName("xy_star_id")
    private int starId;

    @SerializedName("live")
    private boolean isLive;

    @SerializedName("visiter_count")
    private int visiterCount;

    @SerializedName("found_time")
    private long foundTime;

    @SerializedName("pic_url")
    private String pic;

    @SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStarId() {
        return starId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public int getFakeVisitorCount() {
        // Same split as in FamilyRoom: this derives a display value from visiterCount through
        // APIConfig.getJitteredValue, while getRealVisitorCount returns the field unchanged.
        return APIConfig.getJitteredValue(this.visiterCount);
    }

    /**
     * 获取原始观众个数
     */
    public int getRealVisitorCount() {
        return visiterCount;
    }

    public void setVisitorCount(int visiterCount) {
        this.visiterCount = visiterCount;
    }

    public long getFoundTime() {
        return foundTime;
    }

    public void setFoundTime(long foundTime) {
        this.foundTime = foundTime;
    }

    public String getPic() {
        return ReflectUtils.instantiateOrDefault(pic, String.class);
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return StringUtils.safeString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass means only exact FavFamilyRoom instances can be equal, unlike
        // FamilyStar's instanceof test, which accepts subclasses.
        if (o == null || getClass() != o.getClass())
            return false;

        FavFamilyRoom myStar = (FavFamilyRoom) o;
        return id == myStar.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
