/*
 * Maps membership tiers to codes. TRIAL_VIP uses -1, so the codes do not follow declaration order:
 * 0, -1, 1, 2.
 */
package com.welnotix.android.cloudapi.config;

public enum VipType {
    /**
     * 非会员
     */
    NONE(0),
    /**
     * 体验会员
     */
    TRIAL_VIP(-1),

    /**
     * 普通会员
     */
    COMMON_VIP(1),
    /**
     * 超级会员
     */
    SUPER_VIP(2);

    private int value;

    private VipType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
