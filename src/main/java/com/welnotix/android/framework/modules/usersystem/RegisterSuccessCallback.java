/*
 * Handles the user-info request made after registration. On success it builds a dialog showing the
 * new user's id. If the dialog's owner activity is alive, it wires the confirm button, and unless
 * mobile binding is skipped it also wires and reveals the cancel button, then shows the dialog and
 * leaves login to those listeners. Otherwise it completes login at once, first setting the
 * bind-mobile flag under the same skip rule. The listeners read this object's module, token,
 * account and credential.
 */
package com.welnotix.android.framework.modules.usersystem;

import android.content.Context;
import android.view.View;

import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.widget.dialog.CommHintDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 注册成功获取用户信息
 */
class RegisterSuccessCallback implements RequestCallback {

    final UserSystemModule module;
    final Context context;
    final AccessTokenResult tokenResult;
    final String account;
    final String credential;
    /**
     * When true, the cancel button is left as the dialog lays it out and this callback never sets
     * the bind-mobile flag in Cache.
     */
    final boolean skipBindMobile;

    RegisterSuccessCallback(final UserSystemModule module,
                            final Context context,
                            final AccessTokenResult tokenResult,
                            final String account, final String credential,
                            final boolean skipBindMobile) {
        this.module = module;
        this.context = context;
        this.tokenResult = tokenResult;
        this.account = account;
        this.credential = credential;
        this.skipBindMobile = skipBindMobile;
    }

    @Override
    public void onRequestFailure(final BaseResult result) {
        final UserInfoResult userInfo = (UserInfoResult) result;
        final UmengConfig.UserSource source = UmengConfig.UserSource.OFFICIAL;
        UserSystemModule.handleFailure(userInfo);
    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        final UserInfoResult userInfo = (UserInfoResult) result;
        // Concatenating with "" turns the id into the dialog's message string.
        final CommHintDialog dialog = new CommHintDialog(context, "注册成功！", ""
                + userInfo.getData().getId());
        // If the owner activity is not alive, the else branch finishes login without showing the
        // dialog.
        if (UserSystemModule.isActivityAlive(dialog.getOwnerActivity())) {
            dialog.setPositiveButtonListener(new ConfirmClickListener(this,
                    userInfo));
            if (!skipBindMobile) {
                final CancelClickListener listener = new CancelClickListener(
                        this, userInfo);
                // The cancel button is looked up by id twice: once to attach the listener and once
                // to make it visible.
                dialog.findViewById(R.id.id_cancel_button).setOnClickListener(
                        listener);
                dialog.findViewById(R.id.id_cancel_button).setVisibility(
                        View.VISIBLE);
            }
            dialog.show();
        } else {
            // This does what CancelClickListener does (set the flag, then complete login), applied
            // directly because no dialog is shown.
            if (!skipBindMobile) {
                Cache.setCanBindMobile(true);
            }
            UserSystemModule
                    .completeLogin(module, userInfo,
                            tokenResult.getData().getAccessToken(), account,
                            credential, UmengConfig.UserSource.OFFICIAL);
        }
    }
}
