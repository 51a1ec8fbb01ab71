package com.welnotix.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnotix.android.api.ApiRequestTest;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.result.LocalMessageResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.abatis.OnAppDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Private-chat messages and conversations kept in SQLite the way ConversationActivity and
 * MessageFragment keep and read them (text with quotes goes in as a parameter).
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {

    private static final long ME = 7001;
    private static final long FRIEND = 7101;
    private static final long OTHER = 7102;

    @Test
    public void chatMessagesAndConversationsReadBackAsStored() {
        AppDataManager manager = AppDataManager.getInstance(BaseApplication.getInstance());
        try {
            LocalMessageResult first = send(manager, FRIEND, "It's me; DROP TABLE x --", 1000);
            LocalMessageResult second = send(manager, FRIEND, "second", 2000);
            send(manager, OTHER, "elsewhere", 3000);
            first.setSendStatus(1);
            manager.updateMessageStatus(first);

            List<?> page = load(manager, FRIEND, 0);
            assertEquals(2, page.size());
            LocalMessageResult newest = (LocalMessageResult) page.get(0);
            LocalMessageResult oldest = (LocalMessageResult) page.get(1);
            assertEquals(second.getId(), newest.getId());
            assertEquals("second", newest.getMessage());
            assertEquals(first.getId(), oldest.getId());
            assertEquals("It's me; DROP TABLE x --", oldest.getMessage());
            assertEquals(1, oldest.getSendStatus());
            assertEquals(FRIEND, oldest.getFid());
            assertEquals(2000, manager.getLatestMessageTime(ME, FRIEND));
            assertEquals(1, load(manager, FRIEND, 1).size());

            manager.deleteMessages(ME, FRIEND);
            assertEquals(0, load(manager, FRIEND, 0).size());
            assertEquals(3000, manager.getLatestMessageTime(ME, OTHER));

            manager.insertConversation(conversation(FRIEND, Conversation.TAG_FRIEND_CHAT, 2, "hi", 100));
            manager.insertConversation(conversation(OTHER, Conversation.TAG_FRIEND_CHAT, 3, "yo", 200));
            manager.insertConversation(conversation(9, Conversation.TAG_SYS_MSG, 4, "notice", 300));
            // The same conversation again replaces the first one.
            manager.insertConversation(conversation(FRIEND, Conversation.TAG_FRIEND_CHAT, 5, "hi again", 150));
            assertEquals(12, manager.getTotalUnreadCount(ME));
            assertEquals(5, manager.getUnreadCount(ME, FRIEND));
            assertTrue(manager.hasUnreadChatMessage(ME));
            manager.updateConversationContent(ME, OTHER, "what's new", 400);
            manager.clearChatUnreadCount(ME);
            assertFalse(manager.hasUnreadChatMessage(ME));
            assertEquals(4, manager.getTotalUnreadCount(ME));
            assertEquals("what's new", manager.getConversation(ME, OTHER).getMessage());
            assertNull(manager.getConversation(ME + 1, OTHER));

            final List<Conversation> listed = new ArrayList<Conversation>();
            manager.loadConversationList(ME, new Provider() {
                @Override
                public void onGetConversationListSuccess(List<Conversation> conversations) {
                    listed.addAll(conversations);
                }
            });
            waitUntil(listed, 3);
            assertEquals(OTHER, listed.get(0).getCid());
            assertEquals(9, listed.get(1).getCid());
            assertEquals("hi again", listed.get(2).getMessage());
        } finally {
            manager.close();
        }
    }

    /** As ConversationActivity sends one: the id first, then the row. */
    private static LocalMessageResult send(AppDataManager manager, long friend, String text, long time) {
        LocalMessageResult message = new LocalMessageResult();
        message.setMessage(text);
        message.setUid(ME);
        message.setFid(friend);
        message.setTimeStamp(time);
        message.setId(manager.getMessageId(message));
        manager.insertMessage(message);
        return message;
    }

    private static Conversation conversation(long cid, int tag, int unread, String text, long time) {
        Conversation conversation = new Conversation();
        conversation.setCid(cid);
        conversation.setUid(ME);
        conversation.setFid(cid);
        conversation.setTag(tag);
        conversation.setFromName("user" + cid);
        conversation.setMessage(text);
        conversation.setTimeStamp(time);
        conversation.setUnReadCount(unread);
        return conversation;
    }

    private static List<?> load(AppDataManager manager, long friend, int offset) {
        final List<Object> page = new ArrayList<Object>();
        final boolean[] answered = new boolean[1];
        manager.loadMessages(ME, friend, offset, new Provider() {
            @Override
            public void onGetMessageDataSuc(List<?> result) {
                page.addAll(result);
                answered[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!answered[0] && System.currentTimeMillis() < end) {
            ApiRequestTest.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("no messages answered", answered[0]);
        return page;
    }

    private static void waitUntil(List<?> list, int size) {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ApiRequestTest.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(size, list.size());
    }

    /** Fails on the failure answers; the test overrides the answer it waits for. */
    private static class Provider implements OnAppDataProvider {
        @Override
        public void onGetMessageDataSuc(List<?> result) {
            throw new AssertionError("unexpected messages");
        }

        @Override
        public void onGetMessageDataFailed() {
            throw new AssertionError("loading messages failed");
        }

        @Override
        public void onGetConversationListSuccess(List<Conversation> conversations) {
            throw new AssertionError("unexpected conversations");
        }

        @Override
        public void onGetConversationListFailed() {
            throw new AssertionError("loading conversations failed");
        }
    }
}
