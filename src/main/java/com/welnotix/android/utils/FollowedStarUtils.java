package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;

import java.util.List;

/**
 * The stars the user follows, from the cached following list: whether a star is followed, its
 * live status text, and keeping the cached live status up to date from room lists the app loads.
 */
public class FollowedStarUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isFollowedStar(long starId) {
        return AppUtils.getCachedFavStarIds().contains(starId);
    }

    /**
     * A star's room has the star's id, so this is isFollowedStar of the room's id.
     */
    public static boolean isFollowed(long roomId) {
        return isFollowedStar(roomId);
    }

    /**
     * "直播中" while live, else how long ago the star was last live: "刚刚直播过",
     * "N分钟前直播过", "N小时前直播过", "N天前直播过", or "很久没有直播了" after 30 days or with no
     * time. timestamp may be in seconds or milliseconds.
     */
    public static String formatLiveStatus(boolean isLive, long timestamp) {
        if (isLive) {
            return "直播中";
        }
        String ago = formatAgo(timestamp);
        return ago == null ? "很久没有直播了" : ago + "直播过";
    }

    /**
     * As formatLiveStatus without the words around the time: "直播中", "N小时前", "很久".
     */
    public static String formatLiveStatusShort(boolean isLive, long timestamp) {
        if (isLive) {
            return "直播中";
        }
        String ago = formatAgo(timestamp);
        return ago == null ? "很久" : ago;
    }

    private static String formatAgo(long timestamp) {
        if (timestamp <= 0) {
            return null;
        }
        long millis = timestamp < 100000000000L ? timestamp * 1000 : timestamp;
        long diff = Math.max(0, System.currentTimeMillis() - millis);
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return null;
    }

    /**
     * Copies the live status of the followed stars in the room list into the cached following
     * list.
     */
    public static void updateStarLiveStatus(RoomListResult roomListResult) {
        if (roomListResult == null || roomListResult.getDataList() == null) {
            return;
        }
        FavStarListResult favStars = Cache.getFavStarList();
        if (favStars == null || favStars.getData() == null) {
            return;
        }
        boolean changed = false;
        for (RoomListResult.Data room : roomListResult.getDataList()) {
            if (isFollowedStar(room.getXyStarId())) {
                changed |= setLive(favStars.getData(), room.getXyStarId(), room.getIsLive());
            }
        }
        if (changed) {
            Cache.setFavStarList(favStars);
        }
    }

    /**
     * Marks the followed star's room live or not in the cached following list.
     */
    public static void updateLiveStatusByRoomId(long starId, boolean isLive) {
        FavStarListResult favStars = Cache.getFavStarList();
        if (favStars == null || favStars.getData() == null) {
            return;
        }
        if (setLive(favStars.getData(), starId, isLive)) {
            Cache.setFavStarList(favStars);
        }
    }

    private static boolean setLive(FavStar favStar, long starId, boolean isLive) {
        boolean changed = false;
        List<FavStar.StarInfo> infos = favStar.getStarInfoList();
        if (infos != null) {
            for (FavStar.StarInfo info : infos) {
                FavStar.Room room = info.getRoom();
                if (room != null && room.getStarId() == starId && room.isLive() != isLive) {
                    room.setIsLive(isLive);
                    changed = true;
                }
            }
        }
        return changed;
    }
}
