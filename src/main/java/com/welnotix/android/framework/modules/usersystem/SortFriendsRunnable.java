/*
 * Runnable that FriendListCallback hands to TaskScheduler. It sorts the friend result's user list
 * in place with PinyinComparator; FinishFriendListRunnable holds the same result object.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.FriendListResult;

import java.util.Collections;

/**
 * 按拼音排序
 */
class SortFriendsRunnable implements Runnable {

    final FriendListCallback outer;
    final FriendListResult result;

    SortFriendsRunnable(final FriendListCallback outer,
                        final FriendListResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        // The sort works in place, so no new list is stored; FinishFriendListRunnable sees the new
        // order through the shared result.
        Collections.sort(
                result.getData().getUsersList(),
                new PinyinComparator(this));

    }
}
