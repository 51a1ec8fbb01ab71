/*
 * Maps membership durations to codes 0 to 3 in declaration order.
 */
package com.welnotix.android.cloudapi.config;

public enum VipMonth {
    ONE(0),
    THREE(1),
    SIX(2),
    TWELVE(3);

    private int value;

    private VipMonth(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
