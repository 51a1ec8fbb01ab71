/*
 * Maps room style codes 0 to 3 to constants.
 */
package com.welnotix.android.cloudapi.config;

public enum RoomStyleType {
    BLACK(0),
    WHITE(1),
    NIGHT(2),
    OLD(3);

    private int value;

    RoomStyleType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Scans the constants in order; an unknown code falls back to BLACK, never null.
     */
    public static RoomStyleType fromValue(int v) {
        for (RoomStyleType t : RoomStyleType.values()) {
            if (t.value == v) return t;
        }
        return BLACK;
    }
}
