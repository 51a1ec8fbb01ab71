/*
 * Delayed completion step posted by SignRecordCallback when withDelay is true. It sends
 * REQUEST_SIGN_RECORD_FINISH to the user-system module with a CommonResult built from the record's
 * code and the record, the same payload the undelayed path sends.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;

class SignRecordFinishRunnable implements Runnable {

    final SignRecordCallback outer;
    final SignRecordResult result;

    SignRecordFinishRunnable(final SignRecordCallback outer,
                             final SignRecordResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        // When this runs, Cache already holds the record, because SignRecordCallback cached it
        // before posting this runnable.
        final CommonResult<SignRecordResult, Object> commonResult = new CommonResult<>(
                result.getCode(), result);
        final Command command = new Command(
                CommandID.REQUEST_SIGN_RECORD_FINISH, commonResult);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
    }

}
