/*
 * Declares an empty final class that has no members.
 */
package com.welnotix.android.cloudapi;

public final class RoomAPI {
}
