/*
 * Delayed completion step posted by SignChestCallback after a successful chest request. It wraps
 * the result code and the result in a CommonResult and sends REQUEST_SIGN_CHEST_FINISH to the
 * user-system module, the same payload the failure path sends directly.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;

class SignChestFinishRunnable implements Runnable {

    final SignChestCallback outer;
    final SignGiftResult result;

    SignChestFinishRunnable(final SignChestCallback outer,
                            final SignGiftResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        final CommonResult<SignGiftResult, Object> commonResult = new CommonResult<>(
                result.getCode(), result);
        // This runs about one second after the success toast, so listeners react only after the
        // toast has appeared.
        final Command command = new Command(
                CommandID.REQUEST_SIGN_CHEST_FINISH, commonResult);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
    }

}
