/*
 * Holds one family live room as read from JSON, with Gson filling each field from the key in its
 * @SerializedName annotation. Callers read and change it through getters and setters that share no
 * state beyond the fields. Several getters soften missing data: strings pass through
 * StringUtils.safeString or ReflectUtils.instantiateOrDefault, getTempStarIds substitutes an empty
 * array, and getFinance creates and keeps a Finance on first use. The visitor count is stored once
 * and read two ways: raw through getRealVisitorCount, and passed through
 * APIConfig.getJitteredValue in getFakeVisitorCount.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

/**
 * 家族房间
 *
 */
public class FamilyRoom implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized FamilyRoom
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 5267531411886642120L;

    @SerializedName("family_id")
    private long familyId;

    @SerializedName("type")
    private int type;
    @SerializedName("plugin")
    private int plugin;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("live_end_time")
    private long liveEndTime;

    @SerializedName("found_time")
    private long foundTime;

    @SerializedName("_id")
    private long id;

    @SerializedName("xy_star_id")
    private long starId;

    @SerializedName("live")
    private boolean isLive;

    @SerializedName("nick_name")
    private String nickName;

    @SerializedName("bean")
    private long bean;

    /**
     * Filled from the JSON key spelled visiter_count, so the key must keep that spelling even
     * though the setter is named setVisitorCount.
     */
    @SerializedName("visiter_count")
    private int visiterCount;

    /**
     * Mapped from pic_url here, whereas FamilyStar maps pic_url to its cover URL and pic to its
     * avatar URL.
     */
    @SerializedName("pic_url")
    private String pic;

    @SerializedName("room_ids")
    private String roomIds;

    @SerializedName("name")
    private String name;

    @SerializedName("finance")
    private Finance finance;

    @SerializedName("L")
    private int L;

    @SerializedName("star_count")
    private int starCount;

    /**
     * 星耀印记名
     */
    @SerializedName("badge_name")
    private String badgeName;

    /**
     * 家族名称
     */
    @SerializedName("family_name")
    private String familyName;

    /**
     * 关注人数
     */
    @SerializedName("followers")
    private int followers;

    @SerializedName("bg_url")
    private String backgroundUrl;

    /**
     * 会长寄语
     */
    @SerializedName("greetings")
    private String greetings;

    /**
     * 临时会长id
     */
    @SerializedName("tmp_star")
    private long[] tempStarIds;


    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getGreetings() {
        return StringUtils.safeString(greetings);
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public long[] getTempStarIds() {
        // A null array, as when the JSON lacks tmp_star, becomes a new zero-length array so loops
        // need no null check; a non-null array is returned as the same reference, so writes into
        // it change this room.
        return tempStarIds == null ? new long[0] : tempStarIds;
    }

    public void setTempStarIds(long[] tempStarIds) {
        this.tempStarIds = tempStarIds;
    }

    public String getFamilyName() {
        // Unlike getName, getNickName and getGreetings, which use StringUtils.safeString, this
        // getter and getBadgeName, getPic and getRoomIds go through
        // ReflectUtils.instantiateOrDefault with String.class as the fallback type.
        return ReflectUtils.instantiateOrDefault(familyName, String.class);
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getBadgeName() {
        return ReflectUtils.instantiateOrDefault(badgeName, String.class);
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getL() {
        return L;
    }

    public void setL(int l) {
        L = l;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStarId() {
        return starId;
    }

    public void setStarId(long starId) {
        this.starId = starId;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public long getBean() {
        return bean;
    }

    public void setBean(long bean) {
        this.bean = bean;
    }

    public int getFakeVisitorCount() {
        // Derives the displayed count from the stored visiterCount on every call without altering
        // the field, so repeated calls start from the same raw value.
        return APIConfig.getJitteredValue(this.visiterCount);
    }

    /**
     * 获取原始观众人数
     *
     */
    public int getRealVisitorCount() {
        return visiterCount;
    }

    /**
     * Sets the single field behind both getFakeVisitorCount and getRealVisitorCount.
     */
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

    public String getRoomIds() {
        return ReflectUtils.instantiateOrDefault(roomIds, String.class);
    }

    public void setRoomIds(String roomIds) {
        this.roomIds = roomIds;
    }

    public String getName() {
        return StringUtils.safeString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlugin() {
        return plugin;
    }

    public void setPlugin(int plugin) {
        this.plugin = plugin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLiveEndTime() {
        return liveEndTime;
    }

    public void setLiveEndTime(long liveEndTime) {
        this.liveEndTime = liveEndTime;
    }

    public String getNickName() {
        return StringUtils.safeString(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Finance getFinance() {
        // Lazily creates a Finance and stores it, so the method never returns null and repeated
        // calls return the same instance; after setFinance(null) the next call creates a fresh
        // one.
        if (finance == null) {
            finance = new Finance();
        }
        return finance;
    }

    public void setFinance(Finance finance) {
        this.finance = finance;
    }

}
