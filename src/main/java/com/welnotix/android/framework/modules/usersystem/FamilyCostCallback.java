/*
 * Request callback that stores a family cost result's data in Cache on success and does nothing on
 * failure.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.FamilyCostInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 家族费用信息获取成功的回调
 */
class FamilyCostCallback implements RequestCallback {

    final UserSystemModule module;

    FamilyCostCallback(final UserSystemModule module) {
        this.module = module;
    }

    /**
     * Failures are ignored, so any family cost info Cache already holds stays in place.
     */
    @Override
    public void onRequestFailure(final BaseResult result) {
    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        // The cast assumes the request was made for a FamilyCostInfoResult.
        final FamilyCostInfoResult familyCostInfoResult = (FamilyCostInfoResult) result;
        Cache.setFamilyCostInfo(familyCostInfoResult.getData());
    }
}
