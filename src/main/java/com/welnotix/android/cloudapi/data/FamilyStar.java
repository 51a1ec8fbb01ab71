/*
 * Describes one family anchor and their live room as read from JSON, with Gson filling the
 * annotated fields wherever they are declared in the class. Identity is the room id mId: equals
 * and hashCode both use it, and setRoomId rewrites it. Tag queries scan the mTags array, and
 * getShowTag also consults the tag configuration map from RoomResultUtils. As in the other room
 * classes, getFinance and getFamily create their objects on first use, string getters go through
 * helper fallbacks, and the visitor count has a raw reader and a derived one.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 家族主播
 *
 */
public class FamilyStar implements Serializable {
    private static final long serialVersionUID = -5168499676550750500L;
    @SerializedName("mm_no")
    private long mCuteNum;
    @SerializedName("family")
    private Family mFamily;
    @SerializedName("lastmodif")
    private long mLastModifyTime;

    @SerializedName("timestamp")
    private long mTimestamp;

    public long getCuteNum() {
        return mCuteNum;
    }

    private int groupType;

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    private String familyBadgeName;

    public String getFamilyBadgeName() {
        return familyBadgeName;
    }

    public void setFamilyBadgeName(String familyBadgeName) {
        this.familyBadgeName = familyBadgeName;
    }

    /**
     * Two stars are equal when their room ids match, whatever their other fields hold; the
     * instanceof check also lets subclass instances compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FamilyStar))
            return false;

        FamilyStar myStar = (FamilyStar) o;
        return mId == myStar.mId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, which keeps it consistent
        // with equals; for example, id 4294967297 gives 4294967297 ^ 1 = 4294967296, which casts
        // to 0.
        return (int) (mId ^ (mId >>> 32));
    }

    public long getId() {
        return mId;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public int getLiveType() {
        return mLiveType;
    }

    /**
     * 获取封面
     *
     */
    public String getCoverUrl() {
        return ReflectUtils.instantiateOrDefault(mCoverUrl, String.class);
    }

    public int getFakeVisitorCount() {
        return APIConfig.getJitteredValue(this.mVisitorCount);
    }

    /**
     * 获取原始房间人数
     *
     */
    public int getRealVisitorCount() {
        return mVisitorCount;
    }

    public void setVisitorCount(int mVisitorCount) {
        this.mVisitorCount = mVisitorCount;
    }

    public long getXyStarId() {
        return mXyStarId;
    }

    public String getNickName() {
        return StringUtils.safeString(mNickName);
    }

    public String getPicUrl() {
        return ReflectUtils.instantiateOrDefault(mPicUrl, String.class);
    }

    public void setmVtype(int mVtype) {
        this.mVtype = mVtype;
    }

    public int getVtype() {
        return mVtype;
    }

    public boolean isHotDance() {
        boolean isHotDance = false;
        if (this.mTags != null && this.mTags.length > 0) {
            for (String tag : this.mTags) {
                // Matches only an exact tag string, so a tag with extra spaces or other text does
                // not count; a null or empty mTags yields false.
                if (tag.equals("热舞")) {
                    isHotDance = true;
                    break;
                }
            }
        }
        return isHotDance;
    }

    public boolean isOutDoor() {
        boolean isOutDoor = false;
        if (this.mTags != null && this.mTags.length > 0) {
            for (String tag : this.mTags) {
                if (tag.equals("户外")) {
                    isOutDoor = true;
                    break;
                }
            }
        }
        return isOutDoor;
    }

    /**
     * 选出order最小的tag
     *
     */
    public TagConfig getShowTag() {
        TagConfig tagConfig = null;
        // 255 is the starting bound, so a configuration whose order is above 255 is never
        // selected.
        int lowestOrder = 255;
        HashMap<String, TagConfig> configMap = RoomResultUtils.getTagConfigs();
        if (this.mTags != null && this.mTags.length > 0 && configMap != null) {
            for (String tag : this.mTags) {
                TagConfig config = configMap.get(tag);
                // Because the test is <=, a later tag with the same order replaces an earlier one;
                // tags with orders 5, 3, 3 pick the first, then the second, then the third, which
                // is returned.
                if (config != null && config.getOrder() <= lowestOrder) {
                    tagConfig = config;
                    // Writes the tag name into the configuration object taken from the map, so
                    // that shared TagConfig keeps this name after the call.
                    tagConfig.setTagName(tag);
                    // 升序，最小值
                    lowestOrder = config.getOrder();
                }
            }
        }
        // Null when there are no tags, no configuration map, or no tag found in the map.
        return tagConfig;
    }

    public long getBean() {
        return mBean;
    }

    public Finance getFinance() {
        // Like getFamily below, stores the newly created object, so neither getter returns null
        // and repeated calls share one instance.
        if (mFinance == null) {
            mFinance = new Finance();
        }
        return mFinance;
    }

    public Family getFamily() {
        if (mFamily == null) {
            mFamily = new Family();
        }
        return mFamily;
    }

    public void setFinance(Finance finance) {
        mFinance = finance;
    }

    public void setIsLive(boolean live) {
        mIsLive = live;
    }

    public void setRoomId(long roomId) {
        // mId is the value equals and hashCode read, so changing it while the star sits in a
        // HashSet or serves as a HashMap key leaves it unreachable there.
        mId = roomId;
    }

    public void setStarId(long starId) {
        mXyStarId = starId;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public void setFollowers(int followers) {
        mFollowers = followers;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public void setTimestamp(long timestamp) {
        // 不修改时间戳
    }

    public int getFollowers() {
        return mFollowers;
    }

    public long getFoundTime() {
        return mFoundTime;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * 用户等级
     *
     */
    @SerializedName("level")
    private int mLevel;

    public int getLevel() {
        return mLevel;
    }

    @SerializedName("real_sex")
    private int mGender;

    public int getGender() {
        return mGender;
    }

    @SerializedName("message")
    private String mMessage;

    public String getMessage() {
        return ReflectUtils.instantiateOrDefault(mMessage, String.class);
    }

    @SerializedName("visiter_count")
    private int mVisitorCount;

    public int getVisitorCount() {
        // Returns the same raw value as getRealVisitorCount.
        return mVisitorCount;
    }

    @SerializedName("L")
    private int mL;

    public int getL() {
        return mL;
    }

    @SerializedName("audit_pic_url")
    private String mAuditPicUrl;

    /**
     * 审核头像链接
     *
     */
    public String getAuditPicUrl() {
        return ReflectUtils.instantiateOrDefault(mAuditPicUrl, String.class);
    }

    @SerializedName("audit_pic_status")
    private int mAuditPicStatus;

    /**
     * 审核头像状态
     *
     */
    public int getAuditPicStatus() {
        return mAuditPicStatus;
    }

    @SerializedName("pic_url")
    private String mCoverUrl;

    @SerializedName("nick_name")
    private String mNickName;

    @SerializedName("pic")
    private String mPicUrl;

    @SerializedName("v_type")
    private int mVtype;

    /**
     * 粉丝数
     */
    @SerializedName("followers")
    private int mFollowers;

    // 该明星的收入
    @SerializedName("finance")
    private Finance mFinance;

    @SerializedName("bean")
    private long mBean;

    /**
     * 直播间Id
     */
    @SerializedName("_id")
    private long mId;

    /**
     * 直播状态
     */
    @SerializedName("live")
    private boolean mIsLive;

    /**
     * 直播类型
     */
    @SerializedName("live_type")
    private int mLiveType;

    @SerializedName("found_time")
    private long mFoundTime;

    /**
     * 星光Id
     */
    @SerializedName("xy_star_id")
    private long mXyStarId;

    @SerializedName("tags")
    private String[] mTags;

    /**
     * 寄语
     */
    @SerializedName("greetings")
    private String mGreetings;

    public long getLastModifyTime() {
        return mLastModifyTime;
    }
}
