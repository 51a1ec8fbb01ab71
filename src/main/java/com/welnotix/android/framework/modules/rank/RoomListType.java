/*
 * Enumerates room list and sort kinds, each pairing a string identifier with a display label, plus
 * an array of sub types that callers can set.
 */
package com.welnotix.android.framework.modules.rank;

public enum RoomListType {
    ALL("AllRoomList", "全部主播"),
    MIX("MixRoomList", "正在热播"),
    HOT("HotRoomList", "热门主播"),
    RECOMMEND("RecommendRoomList", "推荐主播"),
    NEW("NewRoomList", "新秀主播"),
    NEW_STAR_RECOMMEND("NewStarRoomList", "优秀新人"),
    LATEST("LatestRoomList", "最新开播"),
    ALL_RANK_STAR("AllRankStarRoomList", "全部主播"),
    SUPER_STAR("SuperStarRoomList", "超星主播"),
    GIANT_STAR("GiantStarRoomList", "巨星主播"),
    BRIGHT_STAR("BrightStarRoomList", "明星主播"),
    RED_STAR("RedStarRoomList", "红星主播"),
    MOBILE_STAR("MobileRoomList", "手机直播主播"),
    RECOMMEND_STAR("RecommendStarList", "贵宾推荐"),
    FREE_GIFT("FreeGiftRoomList", "免费礼物"),
    OUTDOOR_STAR("OutDoorRoomList", "手机户外主播"),
    INTER_SORT("InterSort", "综合排序"),
    STAR_RANK_ASC("StarRankAsc", "星级从低到高"),
    STAR_RANK_DESC("StarRankDesc", "星级从高到低"),
    FAV_STAR_FOCUS("FavStarFocus", "被关注的排序"),
    LATEST_JOIN_SORT("LatestJoinSort", "最新入驻排序"),
    FAST_FAV_STAR_SORT("FastFavStarSort", "最高人气"),
    SELECT_TYPE("SelectType", "筛选"),
    ROOM_LIST_NEW_FILTER("RoomListNewFilter", "房间筛选");

    /**
     * Set once by the constructor and read back through getIdentifier.
     */
    private String identifier;

    /**
     * Starts null for every constant because the constructor never sets it, and afterwards holds
     * whichever array was last passed to setSubTypes.
     */
    private String[] subTypes;

    private String label;

    private RoomListType(String identifier, String label) {
        this.identifier = identifier;
        this.label = label;
    }

    /**
     * Keeps the given array reference itself on the shared enum constant, so every user of this
     * constant sees the new value and any later edits made to that array.
     */
    public final void setSubTypes(String[] subTypes) {
        this.subTypes = subTypes;
    }

    public final String[] getSubTypes() {
        return subTypes;
    }

    public final String getIdentifier() {
        return this.identifier;
    }
}
