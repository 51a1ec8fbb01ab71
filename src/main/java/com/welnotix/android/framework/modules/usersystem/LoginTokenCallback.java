/*
 * First step of login. After the access-token request it stores the token in Cache, and when the
 * server flags a first login it records an analytics event and a timestamp. It then requests user
 * info with that token and passes control to LoginUserInfoCallback, which finishes login using
 * this object's account, credential and source. A failure at this step goes to
 * UserSystemModule.handleFailure.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 获取 Token 回调
 */
class LoginTokenCallback implements RequestCallback {

    /**
     * Module, account, credential and source are kept here for LoginUserInfoCallback to read
     * through its outer field.
     */
    final UserSystemModule module;
    final String account;
    final String credential;
    final UmengConfig.UserSource source;

    LoginTokenCallback(final UserSystemModule module,
                       final String account, final String credential,
                       final UmengConfig.UserSource source) {
        this.module = module;
        this.account = account;
        this.credential = credential;
        this.source = source;
    }

    @Override
    public void onRequestFailure(final BaseResult result) {
        final AccessTokenResult tokenResult = (AccessTokenResult) result;
        UserSystemModule.handleFailure(tokenResult);
        if (tokenResult != null && tokenResult.getData() != null) {
            tokenResult.getData().isFristLogin();
        }
    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        final AccessTokenResult tokenResult = (AccessTokenResult) result;
        // The token is cached before the user-info request, so it is already in Cache while login
        // is still in progress.
        Cache.setAccessToken(tokenResult.getData().getAccessToken());
        // 注册时三天内发言率
        if (tokenResult != null && tokenResult.getData() != null
                && tokenResult.getData().isFristLogin()) {
            MobclickAgent.onEvent(BaseApplication.getInstance(),
                    "新注册用户三天内发言率", "新注册用户数");
            // 记录首次注册时间
            Preferences.edit()
                    .putLong("first_regedit_time"
                            + tokenResult.getData().getAccessToken(),
                            System.currentTimeMillis()).apply();
        }
        // The same token goes to the user-info request and, through tokenResult, to
        // LoginUserInfoCallback to complete login.
        UserSystemAPI.getUserInfo(tokenResult.getData().getAccessToken()).execute(
                new LoginUserInfoCallback(this, tokenResult));
    }
}
