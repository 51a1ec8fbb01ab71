/*
 * Maps membership application outcomes to codes 1 to 7, with NONE set to -1, outside that range.
 */
package com.welnotix.android.cloudapi.config;

public enum MemerApplyStatus {
    REFUSE(1),
    PASS(2),
    UNTREATED(3),
    DISMISS(4),
    KICK_OUT(5),
    QUIT(6),
    CANCLE(7),
    NONE(-1);
    private int value;

    MemerApplyStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
