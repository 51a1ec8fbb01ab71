/*
 * Builds GET requests for special gifts: today's gift for one broadcast, yesterday's gift and a
 * history list. All three target APIConfig.getApiHost() under show/, and each returns its request
 * unsent.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.HistoryWonderGiftResult;
import com.welnotix.android.cloudapi.result.WonderGiftResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public final class WonderGiftAPI {
    public static Request<WonderGiftResult> getTodayWonderGift(long zhiboId) {
        // The broadcast id is the only path segment here, and no token is sent.
        return new GetMethodRequest<WonderGiftResult>(WonderGiftResult.class, APIConfig.getApiHost(), "show/today_special")
                .appendPath(zhiboId);
    }

    public static Request<WonderGiftResult> getYesterdayWonderGift() {
        return new GetMethodRequest<WonderGiftResult>(WonderGiftResult.class, APIConfig.getApiHost(), "show/yesterday_special");
    }

    public static Request<HistoryWonderGiftResult> getHistoryWonderGift() {
        // page 0 and size 7 are fixed, so callers always get the first page of at most seven
        // entries.
        return new GetMethodRequest<HistoryWonderGiftResult>(HistoryWonderGiftResult.class, APIConfig.getApiHost(), "show/history_special")
                .addParam("page",0).addParam("size",7);
    }
}
