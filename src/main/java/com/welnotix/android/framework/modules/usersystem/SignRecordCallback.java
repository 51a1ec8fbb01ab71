/*
 * Handles the sign-in record request. On success it sets the shareToSignChest preference to
 * whether the record has chests left, caches the record, and sends REQUEST_SIGN_RECORD_FINISH
 * either at once or, when withDelay is set, through SignRecordFinishRunnable two seconds later. On
 * failure it sends that command right away and touches neither the preference nor Cache.
 */
package com.welnotix.android.framework.modules.usersystem;

import android.os.Handler;

import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 获取签到记录回调
 */
class SignRecordCallback implements RequestCallback {

    final UserSystemModule module;
    /**
     * This is a boxed Boolean that is unboxed in the if test, so the caller must pass a non-null
     * value.
     */
    final Boolean withDelay;

    SignRecordCallback(final UserSystemModule module,
                       final Boolean withDelay) {
        this.module = module;
        this.withDelay = withDelay;
    }

    @Override
    public void onRequestFailure(final BaseResult result) {
        final SignRecordResult signRecordResult = (SignRecordResult) result;
        final CommonResult<SignRecordResult, Object> commonResult = new CommonResult<>(
                signRecordResult.getCode(), signRecordResult);
        final Command command = new Command(
                CommandID.REQUEST_SIGN_RECORD_FINISH, commonResult);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        final SignRecordResult signRecordResult = (SignRecordResult) result;
        // The flag is true only when the chest count is above zero; a count of 0 stores false.
        if (signRecordResult != null
                && signRecordResult.getData().getChestCount() > 0) {
            Preferences.edit().putBoolean("shareToSignChest", true)
                    .apply();
        } else {
            Preferences.edit().putBoolean("shareToSignChest", false)
                    .apply();
        }
        // The record is cached before any command is sent, delayed or not, so listeners can read
        // it from Cache.
        Cache.setSignRecord(signRecordResult);
        if (withDelay) {
            // The Handler uses the calling thread's Looper, so the runnable runs on this thread
            // after 2000 ms, twice the delay SignChestCallback uses.
            final Handler handler = new Handler();
            final Runnable task = new SignRecordFinishRunnable(this,
                    signRecordResult);
            handler.postDelayed(task, 2000);
        } else {
            final CommonResult<SignRecordResult, Object> commonResult = new CommonResult<>(
                    signRecordResult.getCode(), signRecordResult);
            final Command command = new Command(
                    CommandID.REQUEST_SIGN_RECORD_FINISH, commonResult);
            CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
        }
    }
}
