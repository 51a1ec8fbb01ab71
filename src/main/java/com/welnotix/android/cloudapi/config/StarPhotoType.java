/*
 * Tags live and everyday star photos with fixed codes 0 and 1.
 */
package com.welnotix.android.cloudapi.config;

public enum StarPhotoType {
    /**
     * 直播照片
     */
    LIVE(0),

    /**
     * 生活照片
     */
    LIFE(1);

    private final int value;

    private StarPhotoType(int value) {
        this.value = value;
    }
}
