/*
 * Distinguishes topics from replies by code. fromValue returns COMMENT_TOPIC only for 1 and
 * COMMENT_REPLY for every other value.
 */
package com.welnotix.android.cloudapi.config;

public enum CommentCategory {
    /**
     * 主贴
     */
    COMMENT_TOPIC(1),
    /**
     * 回复
     */
    COMMENT_REPLY(2);

    private int value;

    private CommentCategory(int value) {
        this.value = value;
    }

    public static CommentCategory fromValue(int value) {
        return COMMENT_TOPIC.value == value ? COMMENT_TOPIC : COMMENT_REPLY;
    }
}
