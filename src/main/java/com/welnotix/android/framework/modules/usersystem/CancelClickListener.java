/*
 * Click handler for the cancel button of the registration-success dialog. It sets the
 * can-bind-mobile flag in Cache, then finishes login with the token, account and credential held
 * by the owning RegisterSuccessCallback.
 */
package com.welnotix.android.framework.modules.usersystem;

import android.view.View;

import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig;

/**
 * 取消按钮点击监听器
 */
class CancelClickListener implements View.OnClickListener {
    final RegisterSuccessCallback outer;
    final UserInfoResult userInfo;

    CancelClickListener(final RegisterSuccessCallback outer,
                        final UserInfoResult userInfo) {
        this.outer = outer;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(final View v) {
        // The flag is set before completeLogin runs; ConfirmClickListener skips this step.
        Cache.setCanBindMobile(true);
        UserSystemModule.completeLogin(
                outer.module,
                userInfo,
                outer.tokenResult.getData().getAccessToken(),
                outer.account,
                outer.credential, UmengConfig.UserSource.OFFICIAL);
    }
}
