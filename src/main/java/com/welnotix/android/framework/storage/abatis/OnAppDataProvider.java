package com.welnotix.android.framework.storage.abatis;

import com.welnotix.android.cloudapi.data.Conversation;

import java.util.List;

/**
 * Receives, on the main thread, what AppDataManager loaded in the background.
 */
public interface OnAppDataProvider {

    /**
     * A page of messages, newest first.
     */
    void onGetMessageDataSuc(List<?> result);

    void onGetMessageDataFailed();

    void onGetConversationListSuccess(List<Conversation> conversations);

    void onGetConversationListFailed();
}
