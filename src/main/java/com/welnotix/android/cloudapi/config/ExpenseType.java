/*
 * Pairs each of three expense scopes with a lowercase string key and an integer rank code from 1
 * to 3, each read through its own getter.
 */
package com.welnotix.android.cloudapi.config;

public enum ExpenseType {
    LIVE("live", 1), MONTH("month", 2), TOTAL("total", 3);
    private final String typeValue;
    private final int rankValue;

    private ExpenseType(String typeValue, int rankValue) {
        this.typeValue = typeValue;
        this.rankValue = rankValue;
    }

    public final int getRankValue() {
        return rankValue;
    }

    public final String getTypeValue() {
        return typeValue;
    }
}
