/*
 * Declares an empty final class with no fields or methods.
 */
package com.welnotix.android.framework.modules.live;

public final class StarRoomKey {
}
