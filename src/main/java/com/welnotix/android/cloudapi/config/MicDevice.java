/*
 * Tags main and secondary microphone devices with codes 0 and 1.
 */
package com.welnotix.android.cloudapi.config;

public enum MicDevice {
    /**
     * 主设备
     */
    MAIN(0),
    /**
     * 辅助设备
     */
    SUB(1);

    private int value;

    MicDevice(int value) {
        this.value = value;
    }
}
