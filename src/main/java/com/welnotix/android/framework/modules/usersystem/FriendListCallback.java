/*
 * Handles the friend-list request. On failure, or on success with an empty list, it caches the
 * result and sends REQUEST_FRIEND_LIST_FINISHED at once. On success with users, it gives the
 * result to TaskScheduler with SortFriendsRunnable and FinishFriendListRunnable, and the latter
 * does the caching and sending. The command carries the result code and the result.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;

/**
 * 获取好友列表回调
 */
class FriendListCallback implements RequestCallback {

    final UserSystemModule module;

    FriendListCallback(final UserSystemModule module) {
        this.module = module;
    }

    @Override
    public void onRequestFailure(final BaseResult result) {
        // The failure result is cached too, so Cache holds whatever the last request returned,
        // even an error.
        final FriendListResult friendListResult = (FriendListResult) result;
        Cache.setFriendList(friendListResult);
        final CommonResult<FriendListResult, Object> commonResult = new CommonResult<>(
                friendListResult.getCode(), friendListResult);
        final Command command = new Command(
                CommandID.REQUEST_FRIEND_LIST_FINISHED, commonResult);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
    }

    @Override
    public void onRequestSuccess(final BaseResult result) {
        // 返回的列表按拼音排序后缓存
        final FriendListResult friendListResult = (FriendListResult) result;
        // Only a non-empty list goes through the scheduler; an empty list needs no sorting and is
        // finished inline.
        if (friendListResult != null
                && !friendListResult.getData().getUsersList().isEmpty()) {
            // Both runnables share one result object, so the in-place sort by SortFriendsRunnable
            // changes the list that FinishFriendListRunnable caches.
            TaskScheduler.execute(new SortFriendsRunnable(this, friendListResult),
                    new FinishFriendListRunnable(this, friendListResult));
        } else {
            Cache.setFriendList(friendListResult);
            final CommonResult<FriendListResult, Object> commonResult = new CommonResult<>(
                    friendListResult.getCode(), friendListResult);
            final Command command = new Command(
                    CommandID.REQUEST_FRIEND_LIST_FINISHED, commonResult);
            CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
        }
    }
}
