/*
 * Tags the queue and operator-set mic modes with codes 1 and 2.
 */
package com.welnotix.android.cloudapi.config;

public enum MicMode {
    /**
     * 队列模式
     */
    QUEUE(1),

    /**
     * 运营设置
     */
    OP(2);

    private int value;

    MicMode(int value) {
        this.value = value;
    }
}
