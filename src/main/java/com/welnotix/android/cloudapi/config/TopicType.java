/*
 * Maps topic codes. fromValue returns OFFICIAL_TOPIC only for 2, and NORMAL_TOPIC for 0 and for
 * any other value.
 */
package com.welnotix.android.cloudapi.config;

public enum TopicType {
    NORMAL_TOPIC(0),
    /**
     * 官方发布
     */
    OFFICIAL_TOPIC(2);

    private int value;

    TopicType(int value) {
        this.value = value;
    }

    public static TopicType fromValue(int value) {
        return OFFICIAL_TOPIC.value == value ? OFFICIAL_TOPIC : NORMAL_TOPIC;
    }
}
