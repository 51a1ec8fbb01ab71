/*
 * Maps user roles to codes 1 to 5, plus NONE at -1.
 */
package com.welnotix.android.cloudapi.config;

public enum UserRole {
    /**
     * 运营
     */
    OPERATER(1),
    /**
     * 明星
     */
    STAR(2),
    /**
     * 普通用户
     */
    NORMAL_USER(3),
    /**
     * 客服
     */
    CUSTOMER_SERVICE(4),
    /**
     * 公会
     */
    PROXY(5),
    NONE(-1);
    private int value;

    UserRole(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Unknown codes map to NORMAL_USER rather than NONE, so -1 is the only code that yields NONE.
     */
    public static UserRole fromValue(int v) {
        for (UserRole role : UserRole.values()) {
            if (role.value == v) return role;
        }
        return NORMAL_USER;
    }
}
