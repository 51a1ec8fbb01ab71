/*
 * Maps a server response about a live room and its host onto plain objects that Gson fills by
 * matching each @SerializedName key to a field. The top-level result wraps a Data object. Its
 * "user", "room", "recomm", "shutup", "mic_info" and "group_info" keys each land in one nested
 * static class, and "user" nests star, family and finance objects in turn. Callers walk down
 * through getters. The Data, User and StarFamily object getters return a fresh empty instance when
 * the key was absent, while the other object getters return the raw field and may yield null.
 * getTag and getLocation write their default back into the field, so reading them changes what the
 * object later serializes.
 */
package com.welnotix.android.cloudapi.result;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RoomStarResult extends BaseResult {

    /**
     * Fallback text that Room.getGreetings returns whenever the server sends no greeting or an
     * empty one.
     */
    private static final String DEFAULT_GREETINGS = "欢迎来到我的直播间，喜欢我的朋友可以点右上角关注我哦！";
    private static final long serialVersionUID = 2930520080318255050L;
    /**
     * Gson leaves this null when the response has no "data" key, so read it through getData rather
     * than directly.
     */
    @SerializedName(value = "data")
    private Data mData;

    public Data getData() {
        // Delegates to ReflectUtils.instantiateOrDefault, passing the possibly null parsed payload
        // together with Data.class.
        return ReflectUtils.instantiateOrDefault(mData, Data.class);
    }

    /**
     * Host profile from the "user" key; the star, family and finance objects come from inside the
     * same JSON object.
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 3221819882193366153L;

        @SerializedName(value = "_id")
        private long mId;

        @SerializedName(value = "mm_no")
        private long mCuteNum;

        /**
         * Unlike most fields here, "mm_no" can be overwritten after parsing through this setter.
         */
        public void setCuteNum(long cuteNum) {
            mCuteNum = cuteNum;
        }

        @SerializedName(value = "nick_name")
        private String mNickName;

        @SerializedName(value = "star")
        private Star mStar;

        @SerializedName(value = "family")
        private StarFamily mStarFamily;

        @SerializedName(value = "finance")
        private Finance mFinance;

        @SerializedName(value = "pic")
        private String mPicUrl;

        @SerializedName(value = "meme_total")
        private long mMemeTotal;

        @SerializedName(value = "vip")
        private int mVip;

        @SerializedName(value = "priv")
        private int mPriv;

        @SerializedName(value = "tag")
        private Map<String, Integer> mTag;

        @SerializedName(value = "constellation")
        private int mConstellation;

        @SerializedName(value = "sex")
        private int mSex;

        @SerializedName(value = "location")
        private String mLocation;

        @SerializedName(value = "followers")
        private int mFollowersCount;

        public long getId() {
            return mId;
        }

        public String getNickName() {
            // The nickname goes through StringUtils.nullToEmpty, while getPicUrl returns its field
            // unchanged.
            return StringUtils.nullToEmpty(mNickName);
        }

        public Star getStar() {
            // A missing "star" object yields a new Star on every call, and that Star is never
            // stored. Two calls therefore return different instances, and changes made to the
            // returned one are lost.
            return mStar == null ? new Star() : mStar;
        }

        public StarFamily getFamily() {
            // Unlike getStar and getFinance, this returns the raw field, so callers must expect
            // null when the host has no "family".
            return mStarFamily;
        }

        public Finance getFinance() {
            // Same pattern as getStar: a missing "finance" yields a new, unstored Finance on each
            // call.
            return mFinance == null ? new Finance() : mFinance;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public long getMemeTotal() {
            return mMemeTotal;
        }

        /**
         * Scans VipType.values() in declaration order and returns the first constant whose
         * getValue equals the stored number. An absent "vip" key leaves the field at 0, so the
         * result is whichever constant uses 0. A number that no constant carries falls back to
         * VipType.NONE.
         */
        public VipType getVipType() {
            for (VipType vip : VipType.values()) {
                if (vip.getValue() == mVip) {
                    return vip;
                }
            }
            return VipType.NONE;
        }

        /**
         * Exposes the raw "priv" number under a different name; no mapping is applied.
         */
        public int getType() {
            return mPriv;
        }

        /**
         * Stores only the numeric value, so a later getVipType returns the first constant with
         * that value. Passing null throws a NullPointerException.
         */
        public void setVipType(VipType vipType) {
            mVip = vipType.getValue();
        }

        /**
         * Creates and stores an empty HashMap on the first read when "tag" was absent. Entries a
         * caller puts into the returned map therefore stay on this object and are serialized with
         * it.
         */
        public Map<String, Integer> getTag() {
            if (mTag == null) {
                mTag = new HashMap<String, Integer>();
            }
            return mTag;
        }

        public int getConstellation() {
            return mConstellation;
        }

        public int getSex() {
            return mSex;
        }

        /**
         * When StringUtils.isEmpty reports the location as empty, a fixed placeholder name is
         * written into the field. Later reads and any serialization then carry the placeholder
         * instead of the empty value.
         */
        public String getLocation() {
            if (StringUtils.isEmpty(mLocation)) {
                mLocation = "么么星球";
            }
            return mLocation;
        }

        public int getFollowersCount() {
            return mFollowersCount;
        }

        public long getCuteNum() {
            return mCuteNum;
        }
    }

    /**
     * Broadcast figures for the host from the "star" key inside "user".
     */
    public static class Star implements Serializable {
        @SerializedName(value = "room_id")
        private long mRoomId;

        @SerializedName(value = "day_rank")
        private long mDayRank;

        @SerializedName(value = "gift_week")
        private long[] mGiftWeek;

        public long getDayRank() {
            return mDayRank;
        }

        /**
         * Returns the parsed array itself, so callers share it with this object; it is null when
         * "gift_week" was absent.
         */
        public long[] getGiftWeek() {
            return mGiftWeek;
        }

        public long getRoomId() {
            return mRoomId;
        }
    }

    /**
     * Family the host belongs to, from "family". The name, badge and notice getters go through
     * StringUtils.nullToEmpty, while getFamilyPic returns its field unchanged.
     */
    public static class StarFamily implements Serializable {
        private static final long serialVersionUID = 5058950290635899002L;
        @SerializedName(value = "_id")
        private long mId;

        @SerializedName(value = "timestamp")
        private long mTimeStamp;

        @SerializedName(value = "lastmodif")
        private long mLastModify;

        @SerializedName(value = "status")
        private int mStatus;

        @SerializedName(value = "family_name")
        private String mFamilyName;

        @SerializedName(value = "badge_name")
        private String mBadgeName;

        @SerializedName(value = "family_pic")
        private String mFamilyPic;

        @SerializedName(value = "family_notice")
        private String mFamilyNotice;

        @SerializedName(value = "member_count")
        private int mMemberCount;

        @SerializedName(value = "star_count")
        private int mStarCount;

        @SerializedName(value = "rank_cost")
        private int mRankCost;

        @SerializedName(value = "rank_support")
        private int mRankSupport;

        @SerializedName(value = "rank_num")
        private int mRankNum;

        @SerializedName(value = "week_support")
        private int mWeekSupport;

        @SerializedName(value = "leader_id")
        private long mLeaderId;

        @SerializedName(value = "leaders")
        private Leaders mLeaders;

        public long getId() {
            return mId;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public long getLastModify() {
            return mLastModify;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getFamilyName() {
            return StringUtils.nullToEmpty(mFamilyName);
        }

        public String getBadgeName() {
            return StringUtils.nullToEmpty(mBadgeName);
        }

        public String getFamilyPic() {
            return mFamilyPic;
        }

        public String getFamilyNotice() {
            return StringUtils.nullToEmpty(mFamilyNotice);
        }

        public int getMemberCount() {
            return mMemberCount;
        }

        public int getStarCount() {
            return mStarCount;
        }

        public int getRankCost() {
            return mRankCost;
        }

        public int getRankSupport() {
            return mRankSupport;
        }

        public int getRankNum() {
            return mRankNum;
        }

        public int getWeekSupport() {
            return mWeekSupport;
        }

        public long getLeaderId() {
            return mLeaderId;
        }

        public Leaders getLeaders() {
            // An absent "leaders" object yields a fresh, unstored Leaders whose count reads 0.
            return mLeaders == null ? new Leaders() : mLeaders;
        }
    }

    public static class Leaders implements Serializable {
        private static final long serialVersionUID = -2924226071959088373L;
        @SerializedName(value = "count")
        private int mCount;

        public int getCount() {
            return mCount;
        }

    }

    /**
     * Room state from the "room" key. Several strings are exposed only through derived checks
     * (isRoomLimit, isLive, getTotalRankSwitch) rather than as raw values.
     */
    public static class Room implements Serializable {

        private static final long serialVersionUID = 840370057849129072L;
        @SerializedName(value = "_id")
        private long roomId;

        @SerializedName(value = "xy_star_id")
        private long mStarId;

        @SerializedName(value = "nick_name")
        private String mNickName;

        /**
         * Raw "live" flag; isLive also treats a non-empty live id as live.
         */
        @SerializedName(value = "live")
        private boolean isLive;

        @SerializedName(value = "live_id")
        private String mLiveId;

        @SerializedName(value = "message")
        private String mMessage;

        /**
         * The JSON key is "live_end_time" even though the field and its getter speak of a
         * leave-message time.
         */
        @SerializedName(value = "live_end_time")
        private long mLeaveMessageTime;

        // 直播间介绍语
        @SerializedName(value = "greetings")
        private String mGreetings;

        @SerializedName(value = "pic_url")
        private String mPicUrl;

        @SerializedName(value = "pic")
        private String mPic;

        // 审核app截图
        @SerializedName(value = "audit_app_pic_url")
        private String mAuditAppPicUrl;

        // 审核app截图状态
        @SerializedName(value = "audit_app_pic_status")
        private Integer mAuditAppPicStatus;

        // App使用大图
        @SerializedName(value = "app_pic_url")
        private String mAppPicUrl;

        // 歌曲价格
        @SerializedName(value = "song_price")
        private long mSongPrice;

        @SerializedName(value = "chat_limit")
        private int mChatLimit;

        /**
         * Only whether this is null matters; see isRoomLimit.
         */
        @SerializedName(value = "room_limit")
        private String mRoomLimit;

        @SerializedName(value = "finance")
        private Finance mFinance;

        // 昵称前缀
        @SerializedName(value = "nick_format")
        private String mNickFormat;

        // 观看人数
        @SerializedName(value = "visiter_count")
        private int mVisitorCount;

        // 切换日周月排行榜
        @SerializedName(value = "total_rank_switch")
        private String totalRankSwitch;

        /**
         * Raw "temp" flag, returned unchanged by getTemp.
         */
        @SerializedName(value = "temp")
        private boolean mTemp;

        @SerializedName(value = "timestamp")
        private long timeStamp;

        //房间是否开启麦位连接
        @SerializedName(value = "mic_switch")
        private boolean mMicSwitch;

        @SerializedName(value = "total_live_sec")
        private long mTotalLiveSec;

        @SerializedName(value = "live_type")
        private int liveType;

        @SerializedName(value = "title")
        private String title;

        public long getTotalLiveSec() {
            return mTotalLiveSec;
        }

        public boolean isMicSwitch() {
            return mMicSwitch;
        }
        @SerializedName(value = "position")
        private Location location;
        @SerializedName(value = "device_info")
        private QmengDeviceInfo mDeviceInfo;
        @SerializedName(value = "qmeng_penpen_status")
        private boolean mQmengPenPenStatus;

        /**
         * Returns the raw field, which is null when "device_info" was absent.
         */
        public QmengDeviceInfo getmDeviceInfo() {
            return mDeviceInfo;
        }

        public void setmDeviceInfo(QmengDeviceInfo mDeviceInfo) {
            this.mDeviceInfo = mDeviceInfo;
        }

        public boolean ismQmengPenPenStatus() {
            return mQmengPenPenStatus;
        }

        public void setmQmengPenPenStatus(boolean mQmengPenPenStatus) {
            this.mQmengPenPenStatus = mQmengPenPenStatus;
        }

        public int getChatLimit() {
            return mChatLimit;
        }

        /**
         * Tests only whether "room_limit" arrived with a non-null value and ignores its contents,
         * so even an empty string counts as limited.
         */
        public boolean isRoomLimit() {
            return mRoomLimit != null;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public long getStarId() {
            return mStarId;
        }

        public void setStarId(long starId) {
            mStarId = starId;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            mNickName = nickName;
        }

        /**
         * Reports live when either the live id is non-empty or the "live" flag is true. For
         * example, "live": false with "live_id": "a1" still returns true. Only an empty id
         * together with a false flag returns false.
         */
        public boolean isLive() {
            return !StringUtils.isEmpty(mLiveId) || isLive;
        }

        public String getLiveId() {
            return mLiveId;
        }

        public String getMessage() {
            return StringUtils.nullToEmpty(mMessage);
        }

        public long getLeaveMessageTime() {
            return mLeaveMessageTime;
        }

        /**
         * Substitutes DEFAULT_GREETINGS for a missing or empty greeting without changing the field
         * itself, unlike User.getLocation.
         */
        public String getGreetings() {
            if (StringUtils.isEmpty(mGreetings)) {
                return DEFAULT_GREETINGS;
            }
            return StringUtils.nullToEmpty(mGreetings);
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
        }

        public String getAppPicUrl() {
            return mAppPicUrl;
        }

        public void setAppPicUrl(String appPicUrl) {
            mAppPicUrl = appPicUrl;
        }


        public String getAuditAppPicUrl() {
            return mAuditAppPicUrl;
        }

        /**
         * Unboxes the nullable status and returns 0 when "audit_app_pic_status" was absent or
         * null, so callers cannot tell a missing status from an explicit 0.
         */
        public int getAuditAppPicStatus() {
            return mAuditAppPicStatus == null ? 0 : mAuditAppPicStatus;
        }

        public long getSongPrice() {
            return mSongPrice;
        }

        public String getNickFormat() {
            return mNickFormat;
        }

        /**
         * Passes the server's count through APIConfig.getJitteredValue and returns that result;
         * getRealVisitorCount gives the count unmodified.
         */
        public int getFakeVisitorCount() {
            return APIConfig.getJitteredValue(mVisitorCount);
        }

        public int getRealVisitorCount() {
            return mVisitorCount;
        }

        /**
         * Returns false only when "total_rank_switch" is exactly the string "0". Null, "", "1" or
         * "00" all give true, so the switch reads as on by default.
         */
        public boolean getTotalRankSwitch() {
            if (TextUtils.isEmpty(totalRankSwitch) || (!"0".equals(totalRankSwitch))) {
                return true;
            } else {
                return false;
            }
        }

        public int getLiveType() {
            return liveType;
        }

        public String getTitle() {
            return title;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
        /**
         * Null when "position" was absent; no default is substituted.
         */
        public Location getLocation() {
            return location;
        }

        public boolean getTemp() {
            return mTemp;
        }

        /**
         * Raw field, null when "finance" was absent, unlike User.getFinance.
         */
        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            mFinance = finance;
        }
    }


    /**
     * 麦位信息
     */
    public static class MicInfo implements Serializable {
        private static final long serialVersionUID = 840370012849129072L;

        @SerializedName("user_info")
        private UserInfo mUserInfo;

        @SerializedName("connect_time")
        private long mConnectTime;

        @SerializedName("apply_count")
        private int mApplyCount;

        @SerializedName("pull_url")
        private String mPullUrl;

        /**
         * Null when "user_info" was absent from "mic_info".
         */
        public UserInfo getUserInfo() {
            return mUserInfo;
        }

        public long getConnectTime() {
            return mConnectTime;
        }

        public int getApplyCount() {
            return mApplyCount;
        }

        public String getPullUrl() {
            return mPullUrl;
        }
    }

    /**
     * Mute state from "shutup": the "ttl" number plus the details of the user it applies to.
     */
    public static class ShutUp implements Serializable {
        private static final long serialVersionUID = 840370012849129072L;

        @SerializedName("ttl")
        private long mTTL;

        @SerializedName("user_info")
        private UserInfo mUserInfo;

        public UserInfo getUserInfo() {
            return mUserInfo;
        }

        public long getTTL() {
            return mTTL;
        }
    }

    /**
     * Recommended user from the "recomm" key.
     */
    public static class Recommend implements Serializable {

        private static final long serialVersionUID = 840370012849129072L;

        @SerializedName("medal_list")
        private int[] mMedalList;

        @SerializedName("is_guard")
        private boolean mIsGuard;

        @SerializedName("_id")
        private long mId;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("mm_no")
        private long mCuteNum;

        @SerializedName("ttl")
        private long mTTl;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("vip")
        private int mVip;

        @SerializedName("m_vip")
        private int mMVip;

        @SerializedName("m_vip_icon_id")
        private int mMvipIconId;

        /**
         * "is_hidden" arrives as a number, not a boolean; isHidden converts it.
         */
        @SerializedName("is_hidden")
        private int mHidden;

        public int getMVip() {
            return mMVip;
        }

        public void setMVip(int vip) {
            mMVip = vip;
        }

        public long getCuteNum() {
            return mCuteNum;
        }

        public int getMvipIconId() {
            return mMvipIconId;
        }

        /**
         * Returns the parsed array itself, shared with this object; it is null when "medal_list"
         * was absent.
         */
        public int[] getMedalList() {
            return mMedalList;
        }

        public boolean isGuard() {
            return mIsGuard;
        }

        public long getId() {
            return mId;
        }

        public String getPic() {
            return mPic;
        }

        public String getNickName() {
            return mNickName;
        }

        public long getTTL() {
            return mTTl;
        }

        public Finance getFinance() {
            // Raw field, null when "finance" was absent.
            return mFinance;
        }

        /**
         * True only for the exact value 1; 0, 2 or a negative number all read as not hidden.
         */
        public boolean isHidden() {
            return mHidden == 1 ? true : false;
        }
    }

    /**
     * Payload object. Each section sits under its own key and stays null until Gson finds that
     * key.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = -3701944129473370941L;

        @SerializedName("user")
        private User mUser;

        @SerializedName("room")
        private Room mRoom;

        @SerializedName("recomm")
        private Recommend mRecommend;

        @SerializedName("shutup")
        private ShutUp mShutUp;

        @SerializedName("mic_info")
        private MicInfo mMicInfo;

        @SerializedName("group_info")
        private GroupInfo mGroupInfo;

        /**
         * Missing sections come back as new empty instances that are not cached. Each call then
         * creates another object, and edits to it are discarded.
         */
        public User getUser() {
            return mUser == null ? new User() : mUser;
        }

        public MicInfo getMicInfo() {
            return mMicInfo == null ? new MicInfo() : mMicInfo;
        }

        public ShutUp getShutUp() {
            return mShutUp == null ? new ShutUp() : mShutUp;
        }

        public Recommend getRecommend() {
            return mRecommend == null ? new Recommend() : mRecommend;
        }

        public Room getRoom() {
            return mRoom == null ? new Room() : mRoom;
        }

        /**
         * Does not follow the pattern of the other getters here and can return null when
         * "group_info" was absent.
         */
        public GroupInfo getmGroupInfo() {
            return mGroupInfo;
        }

        public void setmGroupInfo(GroupInfo mGroupInfo) {
            this.mGroupInfo = mGroupInfo;
        }
    }

    /**
     * Group data from "group_info". Every field has both a getter and a setter, so callers can
     * build or adjust it after parsing.
     */
    public static class GroupInfo implements Serializable {

        @SerializedName("_id")
        private int _id;
        @SerializedName("star_id")
        private int star_id;
        @SerializedName("star_name")
        private String star_name;
        @SerializedName("group_name")
        private String group_name;
        @SerializedName("group_des")
        private String group_des;
        @SerializedName("status")
        private int status;
        @SerializedName("timestamp")
        private long timestamp;

        public float getIntimate_t() {
            return intimate_t;
        }

        public void setIntimate_t(float intimate_t) {
            this.intimate_t = intimate_t;
        }

        @SerializedName("rank")
        private String rank;

        /**
         * Separate key from "intimate"; both are read as floats.
         */
        @SerializedName("intimate_t")
        private float intimate_t;

        public Map<Integer, Integer> getFans_list() {
            return fans_list;
        }

        public void setFans_list(Map<Integer, Integer> fans_list) {
            this.fans_list = fans_list;
        }

        /**
         * Gson turns the JSON object's string keys into Integer keys here, so a non-numeric key
         * makes parsing fail.
         */
        @SerializedName("fans_list")
        private Map<Integer, Integer> fans_list;

        @SerializedName("member_count")
        private int member_count;
        @SerializedName("reason")
        private String reason;
        @SerializedName("intimate")
        private float intimate;

        public void set_id(int _id) {
            this._id = _id;
        }

        public void setStar_id(int star_id) {
            this.star_id = star_id;
        }

        public void setStar_name(String star_name) {
            this.star_name = star_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public void setGroup_des(String group_des) {
            this.group_des = group_des;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setMember_count(int member_count) {
            this.member_count = member_count;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public int get_id() {
            return _id;
        }

        public int getStar_id() {
            return star_id;
        }

        public String getStar_name() {
            return star_name;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_des() {
            return group_des;
        }

        public int getStatus() {
            return status;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getRank() {
            return rank;
        }

        public int getMember_count() {
            return member_count;
        }

        public String getReason() {
            return reason;
        }

        public float getIntimate() {
            return intimate;
        }

        public void setIntimate(float intimate) {
            this.intimate = intimate;
        }
    }


    /**
     * Device details from "device_info", with one detail object nested under
     * "qmeng_penpen_detail".
     */
    public static class QmengDeviceInfo implements Serializable {

        @SerializedName("qmeng_penpen_detail")
        private QmengPenPenDetail mDetail;

        /**
         * Online, binding and status values stay plain ints as sent by the server; none of the
         * accessors converts them to booleans.
         */
        public static class QmengPenPenDetail implements Serializable {


            @SerializedName("machine_MAC")
            private String mMachineMac;
            @SerializedName("is_online")
            private int is_online;
            @SerializedName("supplies")
            private int supplies;
            @SerializedName("platform_userid")
            private long platform_userid;
            @SerializedName("status")
            private int status;
            @SerializedName("op_status")
            private int op_status;
            @SerializedName("is_binding")
            private int is_binding;

            public String getmMachineMac() {
                return mMachineMac;
            }

            public void setmMachineMac(String mMachineMac) {
                this.mMachineMac = mMachineMac;
            }

            public int getIs_online() {
                return is_online;
            }

            public void setIs_online(int is_online) {
                this.is_online = is_online;
            }

            public int getSupplies() {
                return supplies;
            }

            public void setSupplies(int supplies) {
                this.supplies = supplies;
            }

            public long getPlatform_userid() {
                return platform_userid;
            }

            public void setPlatform_userid(long platform_userid) {
                this.platform_userid = platform_userid;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getOp_status() {
                return op_status;
            }

            public void setOp_status(int op_status) {
                this.op_status = op_status;
            }

            public int getIs_binding() {
                return is_binding;
            }

            public void setIs_binding(int is_binding) {
                this.is_binding = is_binding;
            }



        }





    }

}
