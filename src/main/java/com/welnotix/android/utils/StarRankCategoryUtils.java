/*
 * Builds ranking requests by rank type and date, and caches the results under a key made of the
 * type's prefix followed by the date.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.RankAPI;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.Request;

public class StarRankCategoryUtils {
    public static Request<StarRankListResult> getRankRequest(Enums.StarRankType type, String date) {

        Request<StarRankListResult> request;
        switch (type) {
            case RANK_WEALTH_TOP:
                request = RankAPI.getUserRank(date);
                break;
            case RANK_FEATHER_TOP:
                request = RankAPI.getFeatherRank(date);
                break;
            case RANK_SONG_ORDER:
                request = RankAPI.getSongRank(date);
                break;
            // Any type not listed above gets the star ranking request.
            default:
                request = RankAPI.getStarRank(date);
                break;

        }
        return request;
    }

    /**
     * Prefix plus date gives each type and day its own entry, so reading a cached rank needs the
     * same date string that was used when caching it.
     */
    private static String getKey(Enums.StarRankType type, String date) {
        return type.getPrefix() + date;
    }

    public static StarRankListResult getCachedRank(Enums.StarRankType type, String date) {
        return (StarRankListResult) Cache.get(getKey(type, date));
    }

    public static long getCachedRankTime(Enums.StarRankType type, String date) {
        return Cache.getExpiry(getKey(type, date));
    }

    /**
     * Entries expire 86400000 ms (24 hours) after they are stored, and getCachedRankTime reads
     * that expiry back for the same key.
     */
    public static void cacheRank(Enums.StarRankType type, String date, StarRankListResult result) {
        // one day
        Cache.putWithExpiry(getKey(type, date), result, 86400000L);
    }
}
