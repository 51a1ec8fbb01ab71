/*
 * Maps SMS verification purposes to codes 1 and 2, with NONE set to -1, outside those codes.
 */
package com.welnotix.android.cloudapi.config;

public enum SmsCodeType {
    /**
     * 无效
     */
    NONE(-1),
    /**
     * 绑定手机
     */
    BIND_MOBILE(1),
    /**
     * 找回密码
     */
    FIND_PASSWORD(2);

    private int value;

    private SmsCodeType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
