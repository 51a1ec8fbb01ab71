/*
 * Handles the request for the sign-in chest reward. On success it sets the chest count in the
 * cached sign record to zero, clears the shareToSignChest preference and shows a toast. It then
 * posts SignChestFinishRunnable to send REQUEST_SIGN_CHEST_FINISH one second later. On failure it
 * shows a toast and sends that command at once. Both paths carry the result code and the result.
 */
package com.welnotix.android.framework.modules.usersystem;

import android.os.Handler;

import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 领取宝箱奖励
 */
class SignChestCallback implements RequestCallback {

    final UserSystemModule module;

    SignChestCallback(final UserSystemModule module) {
        this.module = module;
    }

    @Override
    public void onRequestFailure(final BaseResult result) {
        final SignGiftResult signGiftResult = (SignGiftResult) result;
        PromptUtils.showToast("获取分享后签到宝箱失败，请重新分享!");
        final CommonResult<SignGiftResult, Object> commonResult = new CommonResult<>(
                signGiftResult.getCode(), signGiftResult);
        final Command command = new Command(
                CommandID.REQUEST_SIGN_CHEST_FINISH, commonResult);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);

    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        final SignGiftResult signGiftResult = (SignGiftResult) result;
        // If there is no cached record, none is created; only an existing record has its chest
        // count reset and is written back.
        SignRecordResult signRecordResult = Cache.getSignRecord();
        if (signRecordResult != null) {
            signRecordResult.getData().setChestCount(0);
            Cache.setSignRecord(signRecordResult);
        }
        // The flag is cleared along with the chest count, matching SignRecordCallback, which sets
        // it only when the count is above zero.
        Preferences.edit().putBoolean("shareToSignChest", false)
                .commit();
        PromptUtils.showToast("获取分享后签到宝箱成功!");
        // new Handler() binds to the calling thread's Looper, so the finish command is posted on
        // that thread after 1000 ms.
        final Handler handler = new Handler();
        final Runnable task = new SignChestFinishRunnable(this, signGiftResult);
        handler.postDelayed(task, 1000);
    }
}
