/*
 * Declares FriendIntentKey as an empty class with no members.
 */
package com.welnotix.android.framework.modules.friend;

public class FriendIntentKey {
}
