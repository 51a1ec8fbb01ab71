/*
 * Builds ranking requests under the rank path. The four ranked-list methods first check rangeId
 * with checkRangeId, then append "<kind>_<rangeId>" and the fixed segment 99; for example,
 * getUserRank("day") yields rank/user_day/99. The weekly gift methods skip the check and choose
 * the week with week 1 or -1.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.cloudapi.result.WeekGiftRankResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * 排行榜API接口
 */
public final class RankAPI {
    /**
     * 获取用户排行类表
     */
    public static Request<StarRankListResult> getUserRank(String rangeId) {
        // Checking first means a bad rangeId throws before any request is built.
        checkRangeId(rangeId);
        return new GetMethodRequest<>(StarRankListResult.class, APIConfig.getApiHost(), "rank").appendPath("user_" + rangeId).appendPath(99);
    }

    /**
     * 获取粉丝排行列表
     */
    public static Request<StarRankListResult> getStarRank(String rangeId) {
        checkRangeId(rangeId);
        return new GetMethodRequest<>(StarRankListResult.class, APIConfig.getApiHost(), "rank").appendPath("star_" + rangeId).appendPath(99);
    }

    /**
     * 获取唱功排行榜
     */
    public static Request<StarRankListResult> getSongRank(String rangeId) {
        checkRangeId(rangeId);
        return new GetMethodRequest<>(StarRankListResult.class, APIConfig.getApiHost(), "rank").appendPath("song_" + rangeId).appendPath(99);
    }

    /**
     * 获取魅力排行榜
     */
    public static Request<StarRankListResult> getFeatherRank(String rangeId) {
        checkRangeId(rangeId);
        return new GetMethodRequest<>(StarRankListResult.class, APIConfig.getApiHost(), "rank").appendPath("feather_" + rangeId).appendPath(99);
    }

    public static Request<WeekGiftRankResult> getWeekGiftRank(){
        return new GetMethodRequest<>(WeekGiftRankResult.class, APIConfig.getApiHost(), "rank")
                .appendPath("week_gift_rank")
                .addParam("week", 1);
    }

    /**
     * Accepts exactly hour, day, week, month or total, case-sensitively. equals is called on the
     * literals, so null is also rejected with IllegalArgumentException.
     */
    private static void checkRangeId(String rangeId) {
        if(!"hour".equals(rangeId) && !"day".equals(rangeId)
                && !"week".equals(rangeId) && !"month".equals(rangeId)
                && !"total".equals(rangeId)) {

            throw new IllegalArgumentException("rangeId must be RANGE_HOUR_ID, RANGE_DAY_ID, RANGE_WEEK_ID, RANGE_MONTH_ID, RANGE_TOTAL_ID");
        }
    }

    /**
     * Same path as getWeekGiftRank but with week -1.
     */
    public static Request<WeekGiftRankResult> getLastWeekGiftRank(){
        return new GetMethodRequest<>(WeekGiftRankResult.class, APIConfig.getApiHost(), "rank")
                .appendPath("week_gift_rank")
                .addParam("week", -1);
    }
}
