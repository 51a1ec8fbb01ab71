/*
 * Comparator that orders FriendListResult.User entries by their pinyin string, ignoring case, for
 * the list sort in SortFriendsRunnable.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.FriendListResult;

import java.util.Comparator;

/**
 * 根据拼音排序
 */
class PinyinComparator implements Comparator {

    final SortFriendsRunnable outer;

    PinyinComparator(final SortFriendsRunnable outer) {
        this.outer = outer;
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        final FriendListResult.User u1 = (FriendListResult.User) lhs;
        final FriendListResult.User u2 = (FriendListResult.User) rhs;
        // The comparison ignores case, so "Li" and "li" compare equal; because Collections.sort is
        // stable, they keep their input order.
        return u1.getPinyin().compareToIgnoreCase(u2.getPinyin());
    }
}
