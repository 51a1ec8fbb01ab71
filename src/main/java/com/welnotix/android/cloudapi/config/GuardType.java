/*
 * Lists guard purchase durations as a code from 0 to 3, a display label and a suffix shown after
 * it. The constant names count days (30, 90, 180, 360), while the labels count months. The extra
 * period given appears only in the suffix text.
 */
package com.welnotix.android.cloudapi.config;

public enum GuardType {
    /**
     * 30天
     */
    DAY_30(0, "30天", ""),
    /**
     * 3个月
     */
    DAY_90(1, "3个月", "(送10天)"),
    /**
     * 6个月
     */
    DAY_180(2, "6个月", "(送一个月)"),
    /**
     * 12个月
     */
    DAY_360(3, "12个月", "(送三个月)");

    private final int value;
    private final String label;
    private final String suffix;

    private GuardType(int value, String label, String suffix) {
        this.value = value;
        this.label = label;
        this.suffix = suffix;
    }

    public final int getValue() {
        return value;
    }

    public final String getLabel() {
        return label;
    }

    public final String getSuffix() {
        return suffix;
    }
}
