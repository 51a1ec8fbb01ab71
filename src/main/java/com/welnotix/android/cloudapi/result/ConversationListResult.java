/*
 * Paged response whose "data" array is parsed into a list of Conversation entries.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Conversation;

/**
 * <p>
 * 会话列表数据
 * </p>
 */
public class ConversationListResult extends DataListResult<Conversation> {
    private static final long serialVersionUID = -2268052149536815735L;
}
