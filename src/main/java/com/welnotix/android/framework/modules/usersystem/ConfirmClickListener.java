/*
 * Click handler for the dialog's positive button. It finishes login with the owning
 * RegisterSuccessCallback's token, account and credential and leaves the bind-mobile flag in Cache
 * untouched.
 */
package com.welnotix.android.framework.modules.usersystem;

import android.view.View;

import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.support.umeng.UmengConfig;

/**
 * 确定按钮点击监听器
 */
class ConfirmClickListener implements View.OnClickListener {

    final RegisterSuccessCallback outer;
    final UserInfoResult userInfo;

    ConfirmClickListener(final RegisterSuccessCallback outer,
                         final UserInfoResult userInfo) {
        this.outer = outer;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(final View v) {
        // The access token is read from the callback's token result at click time, and the user
        // source is always OFFICIAL.
        UserSystemModule.completeLogin(
                outer.module,
                userInfo,
                outer.tokenResult.getData().getAccessToken(),
                outer.account,
                outer.credential, UmengConfig.UserSource.OFFICIAL);
    }
}
