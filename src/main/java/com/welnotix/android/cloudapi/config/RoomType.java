/*
 * Maps room kinds to codes. The codes are not in declaration order: FAMILY is 3 and MOBILE is 2.
 */
package com.welnotix.android.cloudapi.config;

public enum RoomType {
    STAR(0),
    FAMILY(3),
    MOBILE(2);

    private int value;

    RoomType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Unknown codes, including 1, fall back to STAR, never null.
     */
    public static RoomType fromValue(int v) {
        for (RoomType t : RoomType.values()) {
            if (t.value == v) return t;
        }
        return STAR;
    }
}
