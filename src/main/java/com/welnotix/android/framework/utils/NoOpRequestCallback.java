/*
 * Implements RequestCallback for BaseResult with empty success and failure handlers, for requests
 * whose outcome needs no handling.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

final class NoOpRequestCallback implements RequestCallback<BaseResult> {

    @Override
    public void onRequestSuccess(BaseResult baseResult) {

    }

    @Override
    public void onRequestFailure(BaseResult baseResult) {

    }
}
