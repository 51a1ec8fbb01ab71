/*
 * Holds the state of the live room on screen in static fields that any screen can read or change,
 * so only one room is cached at a time. parseIntent fills the room and star fields from an
 * Intent's extras, or from a data Uri's query parameters when one is present, and loads the
 * display switches from Preferences. updateRoomStar later overwrites the star fields with the
 * server's RoomStarResult and can raise a STAR_UPGRADE notification. reset clears the per-room
 * state when a room is left, and resetWithIntent clears most of it and then runs parseIntent for
 * the next room.
 */
package com.welnotix.android.framework.modules.live;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.FamilyRoomInfo;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.UserLoveGroupResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播通用缓存类。
 */
public class LiveCommonData {

    /**
     * 直播中
     */
    private static boolean liveFlag = true;
    /**
     * 地址
     */
    private static String starLocation;
    /**
     * 访客数量
     */
    private static int visitorCount;
    /**
     * 房间ID
     */
    private static long roomId;
    /**
     * 关注数
     */
    private static int followersCount;
    /**
     * Wall-clock milliseconds when the room was entered; parseIntent and markStartTime set it,
     * reset zeroes it, and getElapsedTime measures from it.
     */
    private static long startTime;
    /**
     * 明星id
     */
    private static long starId;
    /**
     * 明星昵称
     */
    private static String starNickName;
    /**
     * 明星等级
     */
    private static int starLevel;

    /**
     * 上一次的明星等级
     */
    private static int lastStarLevel;
    /**
     * 明星图片的url
     */
    private static String starPicUrl;
    /**
     * 明星的APP专用图片URL
     */
    private static String appPicUrl;

    /**
     * Set by updateRoomStar to "test" when the room's getTemp() is true and to "mobile" otherwise;
     * both reset methods set it to an empty string.
     */
    private static String roomMode;

    /**
     * Stored through the three setTop...UserId setters; both reset methods set all three back to
     * 0.
     */
    private static long topOneUserId;
    private static long topTwoUserId;
    private static long topThreeUserId;
    /**
     * A separate flag from muteFlag, set through setShutUp and cleared by both reset methods.
     */
    private static boolean shutUp;

    /**
     * Last room and star info from the server, stored by updateRoomStar; while it is non-null,
     * many getters prefer its values over the fields filled from the intent.
     */
    private static RoomStarResult roomStarResult;
    /**
     * 观众列表
     */
    private static AudienceListResult audienceListResult;
    /**
     * 贵宾列表
     */
    private static AudienceListResult guestListResult;
    /**
     * Target set through setCurrentTo; both reset methods set it back to null.
     */
    private static To currentTo;
    private static boolean flagA;
    /**
     * Both audience lists are created once and only ever cleared in place, never reassigned, so
     * references from getAudienceList and getAudienceListCopy stay valid across rooms and are
     * emptied by reset.
     */
    private static List<To> audienceList = new ArrayList<To>();
    /**
     * Receives the same star upserts as audienceList in parseIntent and updateRoomStar.
     */
    private static List<To> audienceListCopy = new ArrayList<To>();
    private static String extraText;
    private static GuardListResult guardListResult;
    private static long tempLong;

    /**
     * Copied from the server's group info by updateRoomStar only when that name is non-empty; both
     * reset methods set it to an empty string.
     */
    private static String groupName = "";
    /**
     * Neither reset method touches this, so an override survives a change of room.
     */
    private static String groupNameOverride = "";

    // 未初始化，由 getRoomType() 按需设为 STAR
    private static RoomType roomType;

    /**
     * Set through setFamilyRoomInfo; for non-star rooms getRoomPicUrl uses its family picture
     * whenever it is non-null.
     */
    private static FamilyRoomInfo familyRoomInfo;

    /**
     * Read from the video_type extra by parseIntent, 0 when that extra is absent.
     */
    private static int videoType;

    private static String tempTag = "";
    /**
     * sessionId and sessionTag change only through their setters; neither reset method clears
     * them.
     */
    private static long sessionId;
    private static String sessionTag;

    private static boolean groupNameFlag = false;

    /**
     * 从附近进入房间 缓存TAG
     */
    private static boolean nearEntry = false;
    // 房间内关注榜单人数
    private static Map<Long, Map<Integer, Integer>> roomFansCounts = new HashMap<Long, Map<Integer, Integer>>();
    // 房间内火力榜单排行
    private static Map<Long, Map<Integer, Integer>> roomGiftCounts = new HashMap<Long, Map<Integer, Integer>>();

    private static boolean friendApplyNotify;

    private static boolean friendMessageNotify;

    private static boolean newMessageVibrate;

    private static boolean newMessageNoticeVoice;

    private static boolean roomCloseFlag;

    private static boolean muteFlag;

    private static String roomName;

    private static String roomCover;

    private static boolean flagAa = false;

    private static boolean showBroadcastMarquee;

    private static boolean showGiftMarquee;

    private static boolean showTextMarquee;

    private static boolean giftEffectOn;

    private static boolean mountEffectOn;

    private static boolean videoStreamOn;

    private static boolean quickMessageOn;

    private static boolean pendingFlag;

    /**
     * True while this user is broadcasting a show of their own (mobile live show): the room can't
     * be left by marquees, PK heads or swiping, and the room style is not applied.
     */
    private static boolean liveShowMode;
    /**
     * 新消息系统通知开关 and 进场消息开关, as last set by the settings screens.
     */
    private static boolean newMessageSystemNotify;
    /**
     * Loaded from the show_enter_message preference (default true) by parseIntent and overwritten
     * by setShowEnterMessage.
     */
    private static boolean showEnterMessage;
    /**
     * 私聊: the chat input sends to the current target only.
     */
    private static boolean privateChat;
    /**
     * 房管列表
     */
    private static AudienceListResult adminListResult;
    /**
     * 连麦: this user publishes the second video stream / the call is connected.
     */
    private static boolean videoPhonePublisher;
    /**
     * Both reset methods clear this together with videoPhonePublisher.
     */
    private static boolean videoPhoneConnected;

    // 战队列表功能入口。
    private static UserLoveGroupResult userLoveGroupResult;
    // 战队房间任务
    private static LoveGroupTaskInfoResult loveGroupTaskInfoResult;
    /**
     * These start false and true; reset and updateLoveGroupState restore exactly these values, and
     * of the two only loveGroupEnabled gates canShowLoveGroup.
     */
    private static boolean loveGroupVisible = false;
    private static boolean loveGroupEnabled = true;
    /**
     * True while the mobile room's input bar is expanded (MobileLiveBottomArea.switchInputMode).
     */
    private static boolean inputShowing;
    /**
     * True while the room's video stream is being requested; cleared on VIDEO_STREAM_REQUEST_FINISH.
     */
    private static boolean streamRequesting;

    /**
     * Cached room_style_model preference; -1 means it has not been read yet, so getRoomStyle and
     * isNewRoomStyle load it on first use. setRoomStyle replaces it, and neither reset method
     * clears it.
     */
    private static int roomStyleValue = -1;

    /**
     * 获取房间礼物排行
     */
    public static Integer getRoomGiftCount(long roomId, int position) {

        // Two-level lookup by room id, then by position; a missing room map or a missing position
        // both give 0. Example: after setRoomGiftCount(5, 1, 30), getRoomGiftCount(5, 1) is 30,
        // while getRoomGiftCount(5, 2) and getRoomGiftCount(6, 1) are 0.
        return roomGiftCounts.get(roomId) == null ? 0 : roomGiftCounts.get(
                roomId).get(position) == null ? 0 : roomGiftCounts.get(roomId)
                .get(position);
    }

    /**
     * 设置房间礼物排行
     */
    public static void setRoomGiftCount(long roomId, int position, int count) {
        // Writes into the room's existing inner map when there is one, so the counts for the
        // room's other positions are kept; a repeated position overwrites its count.
        if (roomGiftCounts.get(roomId) != null) {
            roomGiftCounts.get(roomId).put(position, count);
        } else {
            // The first count for a room creates that room's inner map.
            Map<Integer, Integer> cache = new HashMap<Integer, Integer>();
            cache.put(position, count);
            roomGiftCounts.put(roomId, cache);
        }
    }

    public static Integer getRoomFansCount(long roomId, int position) {
        // Same two-level lookup as getRoomGiftCount: an unknown room or position gives 0.
        return roomFansCounts.get(roomId) == null ? 0 : roomFansCounts
                .get(roomId).get(position) == null ? 0 : roomFansCounts.get(
                roomId).get(position);
    }

    public static void putRoomFansCounts(long roomId,
            Map<Integer, Integer> cache) {
        // Merges the given counts into the room's map one entry at a time rather than replacing
        // the map, so positions absent from cache keep their old counts; a null or empty map
        // changes nothing.
        if (cache != null && !cache.isEmpty()) {
            for (Map.Entry<Integer, Integer> entry : cache.entrySet()) {
                setRoomFansCount(roomId, entry.getKey(), entry.getValue());
            }
        }
    }

    public static void setRoomFansCount(long roomId, int position, int count) {
        if (roomFansCounts.get(roomId) != null) {
            roomFansCounts.get(roomId).put(position, count);
        } else {
            Map<Integer, Integer> cache = new HashMap<Integer, Integer>();
            cache.put(position, count);
            roomFansCounts.put(roomId, cache);
        }
    }

    /**
     * 设置房间正常关闭标识
     */
    public static void setRoomCloseFlag(boolean roomCloseFlag) {
        LiveCommonData.roomCloseFlag = roomCloseFlag;
    }

    /**
     * 获取房间正常关闭标识
     */
    public static boolean isRoomCloseFlag() {
        return roomCloseFlag;
    }

    /**
     * 设置房间禁言标识
     */
    public static void setMuteFlag(boolean muteFlag) {
        LiveCommonData.muteFlag = muteFlag;
    }

    /**
     * 获取房间禁言标识
     */
    public static boolean isMuteFlag() {
        return muteFlag;
    }

    public static void setFlagAa(boolean b) {
        flagAa = b;
    }

    public static boolean isFlagAa() {
        return flagAa;
    }

    /**
     * Loads the cached room from an Intent. Values first come from the extras through
     * LiveIntentBuilder. If the intent carries a data Uri, its query parameters then override the
     * room id, star id, star level, live flag, nick name and follower count; every other field
     * comes only from the extras. The method also reads the display switches from Preferences and
     * restarts the elapsed-time clock.
     */
    public static void parseIntent(Intent i) {
        LiveIntentBuilder builder = new LiveIntentBuilder(i);
        long roomId = builder.getRoomId();
        long starId = builder.getStarId();
        int videoType = builder.getVideoType();
        String starPic = builder.getStarPic();
        String roomName = builder.getRoomName();
        // Null pictures become empty strings, so starPicUrl, appPicUrl and roomCover are non-null
        // once this method ends.
        starPic = starPic == null ? "" : starPic;
        String roomCover = builder.getRoomCover();
        roomCover = roomCover == null ? "" : roomCover;

        nearEntry = builder.isNearEntry();

        // Stored before the checks below, so family rooms are recognised in the rest of this
        // method and by isFamilyRoom.
        roomType = RoomType.fromValue(builder.getRoomType());

        String starNickName = builder.getStarNickName();
        int starLevel = builder.getStarLevel();
        // A family room counts as live whatever the extras say; otherwise the is_live extra
        // decides, and it defaults to true when missing.
        boolean isLive = roomType == RoomType.FAMILY || builder.isLive();
        String starLocation = builder.getStarLocation();
        int visitorCountKey = builder.getVisitorCountKey();

        followersCount = builder.getStarFollowersCount();

        // A non-family room with no star id uses the room id, e.g. room_id 8123 with no star_id
        // gives starId 8123; a Uri below still replaces this value.
        if (starId == 0 && roomType != RoomType.FAMILY) {
            starId = roomId;
        }
        // From here the Uri's query parameters override the extras. A missing or non-numeric
        // parameter makes parseLong or parseInt throw NumberFormatException, which sets that value
        // to 0, so a Uri carrying only room_id leaves star id, star level and follower count at 0.
        Uri uri = i.getData();
        if (uri != null) {
            try {
                roomId = Long.parseLong(uri.getQueryParameter("room_id"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                roomId = 0;
            }
            try {
                starId = Long.parseLong(uri.getQueryParameter("star_id"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                starId = 0;
            }
            try {
                starLevel = Integer.parseInt(uri
                        .getQueryParameter("star_level"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                starLevel = 0;
            }

            try {
                if (roomType != RoomType.FAMILY) {
                    // For non-family rooms only the exact text "true" counts as live, so a missing
                    // is_live parameter marks the room as not live.
                    isLive = "true".equals(uri.getQueryParameter("is_live"));
                } else {
                    isLive = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isLive = true;
            }

            // This is null when the parameter is absent; the audience upsert below is then
            // skipped, and getStarNickName falls back to its default text.
            starNickName = uri.getQueryParameter("star_nick_name");

            try {
                followersCount = Integer.parseInt(uri
                        .getQueryParameter("star_followers_count"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                followersCount = 0;
            }
        }

        // Adds the star to both audience lists, with the STAR role, no VIP type and roomId as the
        // id argument, but only when a positive room id and a non-empty nick name are known.
        if (roomId > 0 && !StringUtils.isEmpty(starNickName)) {
            AudienceUtils.upsertTo(audienceList, roomId, starNickName, starPic,
                    VipType.NONE, UserRole.STAR.getValue());
            AudienceUtils.upsertTo(audienceListCopy, roomId, starNickName,
                    starPic, VipType.NONE, UserRole.STAR.getValue());
        }

        // The fields are written only after the Uri overrides, so they hold the final values;
        // right after entering a room, lastStarLevel equals starLevel.
        LiveCommonData.roomId = roomId;
        LiveCommonData.roomName = roomName;
        LiveCommonData.roomCover = roomCover;
        LiveCommonData.liveFlag = isLive;
        LiveCommonData.starLocation = starLocation;
        LiveCommonData.visitorCount = visitorCountKey;
        LiveCommonData.starId = starId;
        LiveCommonData.starNickName = starNickName;
        LiveCommonData.starLevel = starLevel;
        LiveCommonData.lastStarLevel = starLevel;
        LiveCommonData.starPicUrl = starPic;
        LiveCommonData.appPicUrl = roomCover;
        LiveCommonData.videoType = videoType;

        // Display switches are reloaded from Preferences on every parse and default to on, except
        // that gift and mount effects default to SDKVersionUtils.isSupportedVersion(); any
        // in-memory value set through the setters since the last parse is overwritten.
        showBroadcastMarquee = Preferences.getBooleanPref(
                "show_broadcast_marquee", true);
        showGiftMarquee = Preferences.getBooleanPref(
                "show_gift_marquee", true);
        showTextMarquee = Preferences.getBooleanPref(
                "show_text_marquee", true);
        showEnterMessage = Preferences.getBooleanPref(
                "show_enter_message", true);
        quickMessageOn = Preferences.getBooleanPref(
                "QUICK_MESSAGE_on", true);
        giftEffectOn = Preferences.getBooleanPref(
                "gift_effect_on",
                SDKVersionUtils.isSupportedVersion());
        mountEffectOn = Preferences.getBooleanPref(
                "mount_effect_on",
                SDKVersionUtils.isSupportedVersion());
        videoStreamOn = Preferences.getBooleanPref(
                "video_stream_on", true);

        // Restarts the clock that getElapsedTime reads.
        startTime = System.currentTimeMillis();
    }

    public static boolean isStarRoom() {
        return roomType == RoomType.STAR;
    }

    public static boolean isMobileRoom() {
        return roomType == RoomType.MOBILE;
    }

    public static boolean isFamilyRoom() {
        return roomType == RoomType.FAMILY;
    }

    public static RoomType getRoomType() {
        if (roomType == null) {
            roomType = RoomType.STAR;
        }
        return roomType;
    }

    public static void setRoomType(RoomType _roomType) {
        roomType = _roomType;
    }

    public static RoomStyleType getRoomStyle() {
        // Reads the preference once, defaulting to BLACK, then serves the cached value until
        // setRoomStyle changes it.
        if (roomStyleValue == -1) {
            roomStyleValue = Preferences.getIntPref(
                    "room_style_model",
                    RoomStyleType.BLACK.getValue());
        }
        return RoomStyleType.fromValue(roomStyleValue);
    }

    public static boolean isNewRoomStyle() {
        if (roomStyleValue == -1) {
            roomStyleValue = Preferences.getIntPref(
                    "room_style_model",
                    RoomStyleType.BLACK.getValue());
        }
        // Every style other than OLD, including the BLACK default, counts as new.
        return roomStyleValue != RoomStyleType.OLD.getValue();
    }

    public static void setRoomStyle(RoomStyleType _roomStyle) {
        // The cache is updated first, so getRoomStyle sees the new style at once; apply() writes
        // the preference asynchronously.
        roomStyleValue = _roomStyle.getValue();
        Preferences.edit()
                .putInt("room_style_model",
                        roomStyleValue).apply();

    }

    public static FamilyRoomInfo getFamilyRoomInfo() {
        return ReflectUtils.instantiateOrDefault(familyRoomInfo,
                FamilyRoomInfo.class);
    }

    public static void setFamilyRoomInfo(FamilyRoomInfo roomInfo) {
        familyRoomInfo = roomInfo;
    }

    public static boolean isShowBroadcastMarquee() {
        return showBroadcastMarquee;
    }

    public static void setShowBroadcastMarquee(boolean showBroadcastMarquee) {
        LiveCommonData.showBroadcastMarquee = showBroadcastMarquee;
    }

    public static boolean isShowGiftMarquee() {
        return showGiftMarquee;
    }

    public static void setShowGiftMarquee(boolean showGiftMarquee) {
        LiveCommonData.showGiftMarquee = showGiftMarquee;
    }

    public static boolean isShowTextMarquee() {
        return showTextMarquee;
    }

    public static void setShowTextMarquee(boolean showTextMarquee) {
        LiveCommonData.showTextMarquee = showTextMarquee;
    }

    public static boolean isGiftEffectOn() {
        return giftEffectOn;
    }

    public static void setGiftEffectOn(boolean giftEffectOn) {
        LiveCommonData.giftEffectOn = giftEffectOn;
    }

    public static boolean isMountEffectOn() {
        return mountEffectOn;
    }

    public static void setMountEffectOn(boolean mountEffectOn) {
        LiveCommonData.mountEffectOn = mountEffectOn;
    }

    public static void setVideoStreamOn(boolean videoStreamOn) {
        LiveCommonData.videoStreamOn = videoStreamOn;
    }

    public static boolean isQuickMessageOn() {
        return quickMessageOn;
    }

    public static void setQuickMessageOn(boolean quickMessageOn) {
        LiveCommonData.quickMessageOn = quickMessageOn;
    }

    public static boolean isPendingFlag() {
        return pendingFlag;
    }

    public static void setPendingFlag(boolean pendingFlag) {
        LiveCommonData.pendingFlag = pendingFlag;
    }

    public static String getSessionTag() {
        return sessionTag;
    }

    public static long getSessionId() {
        return sessionId;
    }

    public static void setSessionTag(String tag) {
        sessionTag = tag;
    }

    public static void setSessionId(long id) {
        sessionId = id;
    }

    public static void setQuickMessageEnabled(boolean enabled) {
        quickMessageOn = enabled;
    }

    public static void setFriendApplyNotify(boolean enabled) {
        friendApplyNotify = enabled;
    }

    public static void setFriendMessageNotify(boolean enabled) {
        friendMessageNotify = enabled;
    }

    public static void setNewMessageVibrate(boolean enabled) {
        newMessageVibrate = enabled;
    }

    public static void setNewMessageNoticeVoice(boolean enabled) {
        newMessageNoticeVoice = enabled;
    }

    public static void setRoomId(long roomId) {
        LiveCommonData.roomId = roomId;
    }

    public static String getDisplayRoomName() {
        // Star rooms show the star's nick name, with getStarNickName's fallback; other room types
        // show roomName from the intent, which may be null.
        return isStarRoom() ? getStarNickName() : roomName;
    }

    public static int getFollowersCount() {
        return followersCount;
    }

    public static long getRoomId() {
        return roomId;
    }

    public static void setRoomCover(String roomCover) {
        LiveCommonData.roomCover = roomCover;
    }

    public static String getRoomPicUrl() {
        // Star rooms prefer the room picture from roomStarResult and fall back to roomCover; other
        // rooms prefer the family picture from familyRoomInfo and fall back to roomCover. Only the
        // outer objects are null-checked, so a non-null roomStarResult is expected to carry data
        // and room.
        return isStarRoom() ? roomStarResult != null ? roomStarResult.getData()
                .getRoom().getPicUrl() : roomCover : familyRoomInfo != null ? familyRoomInfo
                .getFamilyPic() : roomCover;
    }

    public static void setLive(boolean isLive) {
        liveFlag = isLive;
    }

    public static boolean isLive() {
        return liveFlag;
    }

    public static void setStarLocation(String starLocation) {
        LiveCommonData.starLocation = starLocation;
    }

    public static String getStarLocation() {
        return starLocation;
    }

    public static void setVisitorCount(int visitorCount) {
        LiveCommonData.visitorCount = visitorCount;
    }

    /**
     * 获取访客数量的显示值。
     */
    public static int getVisitorCountLevel() {
        // visitorCount holds the raw number, which getVisitorCount returns unchanged; this passes
        // it through APIConfig.getJitteredValue.
        return APIConfig.getJitteredValue(visitorCount);
    }

    public static int getVisitorCount() {
        return visitorCount;
    }

    public static void setStarId(long starId) {
        LiveCommonData.starId = starId;
    }

    public static long getStarId() {
        return starId;
    }

    public static void setStarNickName(String starNickName) {
        LiveCommonData.starNickName = starNickName;
    }

    public static String getStarNickName() {
        // The fixed text "主播" is returned only while the field is null; reset stores an empty
        // string, and that is returned as is.
        return starNickName != null ? starNickName : "主播";
    }

    public static int getStarLevel() {
        return starLevel;
    }

    public static int getLastStarLevel() {
        return lastStarLevel;
    }

    public static void setStarPicUrl(String starPicUrl) {
        LiveCommonData.starPicUrl = starPicUrl;
    }

    /**
     * 获取PicURL，每次ROOMSTARRESULT被更新，PICURL也被更新，同时PICURL的更新也可以通过setStarPicURl()实现
     */
    public static String getStarPicUrl() {
        // The server's user picture is used only when roomStarResult exists and that picture is
        // non-null; otherwise the value from the intent, updateRoomStar or setStarPicUrl is
        // returned.
        return roomStarResult != null
                && roomStarResult.getData().getUser().getPicUrl() != null ? roomStarResult
                .getData().getUser().getPicUrl() : starPicUrl;
    }

    public static String getAppPicUrl() {
        // Prefers the room's app picture from roomStarResult when it is non-null, else the cached
        // appPicUrl, which parseIntent seeds with the room cover.
        return roomStarResult == null ? LiveCommonData.appPicUrl
                : roomStarResult.getData().getRoom().getAppPicUrl() == null ? LiveCommonData.appPicUrl
                        : roomStarResult.getData().getRoom().getAppPicUrl();
    }

    public static void setTopOneUserId(long value) {
        topOneUserId = value;
    }

    public static void setTopTwoUserId(long value) {
        topTwoUserId = value;
    }

    public static void setTopThreeUserId(long value) {
        topThreeUserId = value;
    }

    public static long getTopOneUserId() {
        return topOneUserId;
    }

    public static long getTopTwoUserId() {
        return topTwoUserId;
    }

    public static long getTopThreeUserId() {
        return topThreeUserId;
    }

    public static int getVideoType() {
        return videoType;
    }

    public static void setShutUp(boolean muted) {
        shutUp = muted;
    }

    public static boolean isShutUp() {
        return shutUp;
    }

    /**
     * 更新房间信息
     */
    public static void updateRoomStar(final RoomStarResult roomStarResult) {
        // Copies star and room data from the server result into the cached fields; roomCover is
        // replaced by the star's picture, while appPicUrl changes only when the server sends a
        // non-empty value.
        final long starId = roomStarResult.getData().getUser().getId();
        String starNickName = roomStarResult.getData().getUser().getNickName();
        String starPicUrl = roomStarResult.getData().getUser().getPicUrl();
        String appPicUrl = roomStarResult.getData().getRoom().getAppPicUrl();
        String starLocation = roomStarResult.getData().getUser().getLocation();
        int visitorCount = roomStarResult.getData().getRoom()
                .getRealVisitorCount();
        LiveCommonData.visitorCount = visitorCount;
        LiveCommonData.starId = starId;
        LiveCommonData.starNickName = starNickName;
        LiveCommonData.roomCover = starPicUrl;
        LiveCommonData.starLocation = starLocation;
        LiveCommonData.starPicUrl = starPicUrl;
        if (appPicUrl != null && !appPicUrl.isEmpty()) {
            LiveCommonData.appPicUrl = appPicUrl;
        }
        LiveCommonData.roomMode = roomStarResult.getData().getRoom().getTemp() ? "test"
                : "mobile";
        // This user level comes from the coin spend total and is stored only with the audience
        // entry; starLevel comes from the bean total further down.
        int userLevel = (int) LevelUtils.userLevelOf(
                roomStarResult.getData().getUser().getFinance()
                        .getCoinSpendTotal()).getLevel();
        VipType vipType = roomStarResult.getData().getUser().getVipType();
        long cuteNum = roomStarResult.getData().getUser().getCuteNum();
        // When the signed-in user is the star, the star is not added to the audience lists.
        if (UserUtils.getUserId() != starId) {
            AudienceUtils.upsertToFull(audienceList, starId, starNickName,
                    cuteNum, starPicUrl, vipType, UserRole.STAR.getValue(),
                    userLevel);
            AudienceUtils.upsertToFull(audienceListCopy, starId, starNickName,
                    cuteNum, starPicUrl, vipType, UserRole.STAR.getValue(),
                    userLevel);
        }

        Finance finance = roomStarResult.getData().getUser().getFinance();
        int beanLevelCount = 0;
        if (finance != null) {
            beanLevelCount = (int) LevelUtils.beanLevelOf(
                    finance.getBeanCountTotal()).getLevel();
        }

        // 同一主播的等级提升时发出升级通知
        if (LiveCommonData.roomStarResult != null
                && LiveCommonData.roomStarResult.getData().getUser().getId() == roomStarResult
                        .getData().getUser().getId()) {
            // Compares against the previously cached result's star id, so it must run before that
            // field is replaced below; a first result or a different star never notifies. Example:
            // stored level 12 and new bean level 13 for the same star fires STAR_UPGRADE, while 12
            // or less does not.
            if (beanLevelCount > LiveCommonData.starLevel) {
                LiveCommonData.lastStarLevel = LiveCommonData.starLevel;
                LiveCommonData.starLevel = beanLevelCount;

                DataChangeNotification.getInstance().notifyIssue(IssueKey.STAR_UPGRADE);
            }
        }

        // Stored before hasGroupName runs, because hasGroupName reads this field.
        LiveCommonData.roomStarResult = roomStarResult;

        // Runs on every call, not only after an upgrade, so starLevel always ends as this result's
        // bean level.
        lastStarLevel = starLevel;
        starLevel = beanLevelCount;

        // The group name is overwritten only when the new result has a non-empty one; otherwise
        // the previous name stays.
        if (hasGroupName()) {
            groupName = LiveCommonData.roomStarResult.getData()
                    .getmGroupInfo().getGroup_name();
        }

    }

    public static RoomStarResult getRoomStarResult() {
        // When nothing is cached, this creates and stores an empty result, so it never returns
        // null; afterwards the other getters' null checks see a non-null roomStarResult.
        return roomStarResult == null ? (roomStarResult = new RoomStarResult())
                : roomStarResult;
    }

    public static long getStarSongPrice() {
        // 0 until room star info has arrived.
        return roomStarResult != null ? roomStarResult.getData().getRoom()
                .getSongPrice() : 0;
    }

    public static String getLiveId() {
        // Empty string until room star info has arrived.
        return roomStarResult != null ? roomStarResult.getData().getRoom()
                .getLiveId() : "";
    }

    /**
     * The live type of the room's show as the server reports it, 0 before the room star info has
     * arrived.
     */
    public static int getLiveType() {
        return roomStarResult != null && roomStarResult.getData() != null
                && roomStarResult.getData().getRoom() != null ? roomStarResult.getData().getRoom()
                .getLiveType() : 0;
    }

    public static long[] getGiftWeek() {
        // null until room star info has arrived.
        return roomStarResult != null ? roomStarResult.getData().getUser()
                .getStar().getGiftWeek() : null;
    }

    public static void setAudienceListResult(
            AudienceListResult audienceListResult) {
        LiveCommonData.audienceListResult = audienceListResult;
    }

    public static AudienceListResult getAudienceListResult() {
        // Creates and keeps an empty result on first use so callers never get null;
        // getAdminListResult, by contrast, can return null.
        return audienceListResult == null ? (audienceListResult = new AudienceListResult())
                : audienceListResult;
    }

    public static void setGuestListResult(AudienceListResult guestListResult) {
        LiveCommonData.guestListResult = guestListResult;
    }

    public static AudienceListResult getGuestListResult() {
        return guestListResult == null ? (guestListResult = new AudienceListResult())
                : guestListResult;

    }

    public static void setCurrentTo(To currentTo) {
        LiveCommonData.currentTo = currentTo;
    }

    public static To getCurrentTo() {
        return currentTo;
    }

    public static void setFlagA(boolean flagA) {
        LiveCommonData.flagA = flagA;
    }

    public static boolean isFlagA() {
        return flagA;
    }

    public static List<To> getAudienceList() {
        return audienceList;
    }

    public static List<To> getAudienceListCopy() {
        return audienceListCopy;
    }

    public static GuardListResult getGuardListResult() {
        return guardListResult;
    }

    public static void setGuardListResult(GuardListResult _guardListResult) {
        LiveCommonData.guardListResult = _guardListResult;
    }

    public static String getGroupName() {
        return groupName;
    }

    public static void setGroupNameOverride(String groupName) {
        groupNameOverride = groupName;
    }

    public static String getGroupNameOverride() {
        return groupNameOverride;
    }

    public static void setGroupNameFlag(boolean groupNameFlag) {
        LiveCommonData.groupNameFlag = groupNameFlag;
    }

    public static boolean isGroupNameFlag() {
        return groupNameFlag;
    }

    /**
     * Only sets the flag. Both reset methods clear it, and parseIntent overwrites it from the
     * near_entry extra.
     */
    public static void setNearEntry() {
        LiveCommonData.nearEntry = true;
    }

    public static boolean isNearEntry() {
        return nearEntry;
    }

    /**
     * Clears the per-room state when a room is left. Ids and star data go to 0 or empty strings,
     * cached server results go to null, both audience lists and both rank count maps are emptied
     * in place, and roomType returns to STAR. Among the fields it leaves alone are the display and
     * notification switches, the room style, starLocation, followersCount, roomName, the session
     * id and tag, and groupNameOverride.
     */
    public static void reset() {
        roomId = 0;
        roomCover = "";
        liveFlag = false;
        visitorCount = 0;
        startTime = 0;
        starId = 0;
        starNickName = "";
        starLevel = 0;
        lastStarLevel = 0;
        starPicUrl = "";
        appPicUrl = "";
        roomMode = "";
        topOneUserId = 0;
        topTwoUserId = 0;
        topThreeUserId = 0;
        shutUp = false;
        roomCloseFlag = false;
        muteFlag = false;
        pendingFlag = false;
        flagAa = false;
        groupNameFlag = false;
        roomStarResult = null;
        audienceListResult = null;
        guestListResult = null;
        currentTo = null;
        flagA = false;
        audienceList.clear();
        audienceListCopy.clear();
        extraText = null;
        guardListResult = null;
        tempLong = 0;
        groupName = "";
        roomType = RoomType.STAR;
        familyRoomInfo = null;
        videoType = 0;
        tempTag = "";
        nearEntry = false;
        liveShowMode = false;
        privateChat = false;
        adminListResult = null;
        videoPhonePublisher = false;
        videoPhoneConnected = false;

        loveGroupVisible = false;
        loveGroupEnabled = true;
        inputShowing = false;
        streamRequesting = false;
        userLoveGroupResult = null;
        loveGroupTaskInfoResult = null;
        if (roomFansCounts != null) {
            roomFansCounts.clear();
        }
        if (roomGiftCounts != null) {
            roomGiftCounts.clear();
        }
    }

    /**
     * Clears most of the fields that reset clears, then parses the new intent. It leaves startTime
     * and lastStarLevel for parseIntent to set, and it keeps liveShowMode, the love group flags
     * and results, inputShowing, streamRequesting and both rank count maps.
     */
    public static void resetWithIntent(Intent intent) {
        roomId = 0;
        roomCover = "";
        liveFlag = false;
        visitorCount = 0;
        starId = 0;
        starNickName = "";
        starLevel = 0;
        starPicUrl = "";
        appPicUrl = "";
        roomMode = "";
        topOneUserId = 0;
        topTwoUserId = 0;
        topThreeUserId = 0;
        shutUp = false;
        roomCloseFlag = false;
        muteFlag = false;
        pendingFlag = false;
        flagAa = false;
        groupNameFlag = false;
        roomStarResult = null;
        audienceListResult = null;
        guestListResult = null;
        currentTo = null;
        flagA = false;
        audienceList.clear();
        audienceListCopy.clear();
        extraText = null;
        guardListResult = null;
        tempLong = 0;
        groupName = "";
        roomType = RoomType.STAR;
        familyRoomInfo = null;
        videoType = 0;
        tempTag = "";
        nearEntry = false;
        privateChat = false;
        adminListResult = null;
        videoPhonePublisher = false;
        videoPhoneConnected = false;

        // Runs last, so the values it takes from the intent are not wiped by the lines above.
        parseIntent(intent);
    }

    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Measured from startTime, which parseIntent and markStartTime set and reset zeroes;
     * TimeUtils.convertMillis converts the difference.
     */
    public static long getElapsedTime() {
        return TimeUtils.convertMillis(System.currentTimeMillis() - startTime);
    }

    public static boolean isGroupReady() {

        // True only when the server result has a non-empty group name and a love group result with
        // data is cached; unlike canShowLoveGroup, it ignores loveGroupEnabled.
        return hasGroupName() && hasLoveGroup();
    }

    public static boolean hasGroupName() {
        // Needs a cached server result whose group info is present and whose group name is
        // non-empty.
        return roomStarResult != null
                && roomStarResult.getData().getmGroupInfo() != null
                && !TextUtils.isEmpty(roomStarResult.getData()
                        .getmGroupInfo().getGroup_name());
    }

    public static UserLoveGroupResult getUserLoveGroupResult() {
        return userLoveGroupResult;
    }

    public static void setUserLoveGroupResult(UserLoveGroupResult result) {
        LiveCommonData.userLoveGroupResult = result;
    }

    public static boolean hasLoveGroup() {
        // A result object whose data is null does not count.
        return userLoveGroupResult != null
                && userLoveGroupResult.getmData() != null;
    }

    public static LoveGroupTaskInfoResult getLoveGroupTaskInfoResult() {
        return loveGroupTaskInfoResult;
    }

    public static void setLoveGroupTaskInfoResult(
            LoveGroupTaskInfoResult taskInfoResult) {
        LiveCommonData.loveGroupTaskInfoResult = taskInfoResult;
    }

    public static boolean isLoveGroupVisible() {
        return loveGroupVisible;
    }

    public static void setLoveGroupVisible(boolean loveGroupVisible) {
        LiveCommonData.loveGroupVisible = loveGroupVisible;
    }

    public static void setLoveGroupEnabled(boolean loveGroupEnabled) {
        LiveCommonData.loveGroupEnabled = loveGroupEnabled;
    }

    public static String getRoomCover() {
        return roomCover;
    }

    public static void setNewMessageSystemNotify(boolean newMessageSystemNotify) {
        LiveCommonData.newMessageSystemNotify = newMessageSystemNotify;
    }

    public static boolean isNewMessageSystemNotify() {
        return newMessageSystemNotify;
    }

    public static void setShowEnterMessage(boolean showEnterMessage) {
        LiveCommonData.showEnterMessage = showEnterMessage;
    }

    public static boolean isShowEnterMessage() {
        return showEnterMessage;
    }

    public static void setLiveShowMode(boolean liveShowMode) {
        LiveCommonData.liveShowMode = liveShowMode;
    }

    public static boolean isLiveShowMode() {
        return liveShowMode;
    }

    public static void setPrivateChat(boolean privateChat) {
        LiveCommonData.privateChat = privateChat;
    }

    public static boolean isPrivateChat() {
        return privateChat;
    }

    public static void setAdminListResult(AudienceListResult adminListResult) {
        LiveCommonData.adminListResult = adminListResult;
    }

    public static AudienceListResult getAdminListResult() {
        return adminListResult;
    }

    public static void setVideoPhonePublisher(boolean videoPhonePublisher) {
        LiveCommonData.videoPhonePublisher = videoPhonePublisher;
    }

    public static boolean isVideoPhonePublisher() {
        return videoPhonePublisher;
    }

    public static void setVideoPhoneConnected(boolean videoPhoneConnected) {
        LiveCommonData.videoPhoneConnected = videoPhoneConnected;
    }

    public static boolean isVideoPhoneConnected() {
        return videoPhoneConnected;
    }

    /**
     * A room with a love group starts with the join tip not yet shown and the first-talk task
     * allowed, the same state MobileLiveActivity sets when it enters a room.
     */
    public static void updateLoveGroupState() {
        loveGroupVisible = false;
        loveGroupEnabled = true;
    }

    public static void setInputShowing(boolean inputShowing) {
        LiveCommonData.inputShowing = inputShowing;
    }

    public static boolean isInputShowing() {
        return inputShowing;
    }

    public static void setStreamRequesting(boolean streamRequesting) {
        LiveCommonData.streamRequesting = streamRequesting;
    }

    public static boolean isStreamRequesting() {
        return streamRequesting;
    }

    public static boolean canShowLoveGroup() {
        // All three conditions must hold; loveGroupVisible plays no part here.
        return hasGroupName() && hasLoveGroup() && loveGroupEnabled;
    }

}
