/*
 * Wraps the integers 4, 5 and 6 as constants, read back through getValue.
 */
package com.welnotix.android.cloudapi.config;

public enum CuteNumType {
    FOUR(4),
    FIVE(5),
    SIX(6);

    private int value;

    private CuteNumType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
