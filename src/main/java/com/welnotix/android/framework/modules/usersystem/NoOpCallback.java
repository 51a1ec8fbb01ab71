/*
 * Request callback that ignores both success and failure, for requests whose result the caller
 * does not need.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 空回调
 */
class NoOpCallback implements RequestCallback<BaseResult> {

    /**
     * The module reference is stored, but neither method reads it.
     */
    final UserSystemModule module;

    NoOpCallback(final UserSystemModule module) {
        this.module = module;
    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        // DO NOTHING
    }

    @Override
    public void onRequestFailure(final BaseResult result) {
        // DO NOTHING
    }
}
