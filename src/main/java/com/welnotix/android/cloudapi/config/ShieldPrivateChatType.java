/*
 * Lists private-chat blocking options, each pairing a code from 1 to 5, returned by getValue, with
 * a display label held in the constant.
 */
package com.welnotix.android.cloudapi.config;

public enum ShieldPrivateChatType {
    SHIELD_ALL(1, "屏蔽与所有人的私聊"),
    SHIELD_WITHOUT_STAR(2, "屏蔽非主播的私聊"),
    SHIELD_BELOW_FIVE_RICH(3, "屏蔽五富及以下用户的私聊"),
    SHIELD_BELOW_PROVINCIAL_GRADUATE(4, "屏蔽举人及以下用户的私聊"),
    SHIELD_BELOW_GRAND_COORDINATORS(5, "屏蔽巡抚及以下用户的私聊");

    private int value;
    private String label;

    private ShieldPrivateChatType(int value, String label) {
        this.value = value;
        this.label = label;
    }


    public final int getValue() {
        return value;
    }
}
