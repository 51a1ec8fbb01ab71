/*
 * Completion step that FriendListCallback hands to TaskScheduler together with
 * SortFriendsRunnable. It caches the friend list and sends REQUEST_FRIEND_LIST_FINISHED to the
 * user-system module, carrying the result code and the result.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;

/**
 * 获取好友列表完毕
 */
class FinishFriendListRunnable implements Runnable {

    final FriendListCallback outer;
    final FriendListResult result;

    FinishFriendListRunnable(final FriendListCallback outer,
                             final FriendListResult result) {
        this.outer = outer;
        this.result = result;
    }


    @Override
    public void run() {
        // The list is cached before the command goes out, so handlers reacting to it can read the
        // list from Cache.
        Cache.setFriendList(result);

        // This payload has the same shape as the one FriendListCallback builds on its direct
        // paths, so listeners see one format whether or not sorting ran.
        final CommonResult<FriendListResult, Object> commonResult = new CommonResult<>(
                result.getCode(), result);
        final Command command = new Command(
                CommandID.REQUEST_FRIEND_LIST_FINISHED, commonResult);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
    }
}
