/*
 * Maps banner placement slots to the integer codes from getValue; the codes are not consecutive:
 * 2, 3 and 9.
 */
package com.welnotix.android.cloudapi.config;

public enum BannerType {
    /**
     * 主页面
     */
    MAIN(2),
    /**
     * 充值页面
     */
    RECHARGE(3),
    /**
     * 讯飞语音合成广告位
     */
    IFLYTEK_AD(9);

    private final int value;

    private BannerType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
