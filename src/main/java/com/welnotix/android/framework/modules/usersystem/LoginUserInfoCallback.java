/*
 * Second step of login, run after LoginTokenCallback has a token. With the fetched user info it
 * completes login through UserSystemModule: the basic variant when the saved account or credential
 * is missing, the full one otherwise. A failed request goes to handleFailure.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * 登录成功获取用户信息
 */
class LoginUserInfoCallback implements RequestCallback {

    /**
     * Supplies the module, account, credential and source from the token step.
     */
    final LoginTokenCallback outer;
    final AccessTokenResult tokenResult;

    LoginUserInfoCallback(final LoginTokenCallback outer,
                          final AccessTokenResult tokenResult) {
        this.outer = outer;
        this.tokenResult = tokenResult;
    }

    @Override
    public void onRequestFailure(final BaseResult result) {
        final UserInfoResult userInfoResult = (UserInfoResult) result;
        UserSystemModule.handleFailure(userInfoResult);
    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        final UserInfoResult userInfo = (UserInfoResult) result;
        // 账号或密码为空时不带账号信息完成登录
        if (StringUtils.isEmpty(outer.account)
                || StringUtils.isEmpty(outer.credential)) {
            UserSystemModule.completeLoginBasic(outer.module, userInfo,
                    tokenResult.getData().getAccessToken(),
                    outer.source);
        } else {
            UserSystemModule.completeLogin(outer.module, userInfo,
                    tokenResult.getData().getAccessToken(), outer.account,
                    outer.credential, outer.source);
        }
    }
}
