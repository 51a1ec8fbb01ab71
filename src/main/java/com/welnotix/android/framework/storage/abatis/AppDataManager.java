package com.welnotix.android.framework.storage.abatis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.result.LocalMessageResult;
import com.welnotix.android.sdk.lib.storage.SqliteStorageImpl;
import com.welnotix.android.sdk.lib.storage.db.EntityDescriptor;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local data in SQLite: private-chat messages (LocalMessageResult, keyed by their id,
 * which is the row id) and the conversations of the message list (Conversation, one per user and
 * conversation id). Loads of lists run in the background and answer an OnAppDataProvider on the
 * main thread; the other calls run on the calling thread.
 */
public final class AppDataManager {

    private static final String TAG = "AppDataManager";

    private static final String DATABASE_NAME = "app_data.db";

    /** Messages per page of loadMessages. */
    public static final int MESSAGE_PAGE_SIZE = 10;

    private static AppDataManager instance;

    private final SqliteStorageImpl storage;

    private final EntityDescriptor messageDescriptor;

    private final EntityDescriptor conversationDescriptor;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppDataManager(Context context) {
        storage = new SqliteStorageImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DATABASE_NAME, null);
        storage.registerEntity(LocalMessageResult.class);
        storage.registerEntity(Conversation.class);
        storage.open();
        messageDescriptor = storage.getDescriptor(LocalMessageResult.class);
        conversationDescriptor = storage.getDescriptor(Conversation.class);
    }

    public static synchronized AppDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppDataManager(context);
        }
        return instance;
    }

    /**
     * Closes the database; the next getInstance opens it again.
     */
    public void close() {
        synchronized (AppDataManager.class) {
            storage.close();
            instance = null;
        }
    }

    private SQLiteDatabase db() {
        return storage.getDatabase();
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    // ---------------------------------------------------------------- messages

    /**
     * The id the message will have when inserted: one above the highest id so far.
     */
    public synchronized long getMessageId(LocalMessageResult message) {
        Cursor cursor = db().rawQuery("SELECT MAX(rowid) FROM " + messageDescriptor.getTableName(), null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the message under its id (given by getMessageId); a message without an id gets the
     * next one.
     */
    public synchronized void insertMessage(LocalMessageResult message) {
        if (message.getId() <= 0) {
            message.setId(getMessageId(message));
        }
        ContentValues values = messageDescriptor.toContentValues(message);
        values.put("rowid", message.getId());
        db().insertWithOnConflict(messageDescriptor.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the message's send status to its stored row.
     */
    public synchronized void updateMessageStatus(LocalMessageResult message) {
        ContentValues values = new ContentValues();
        values.put("mSendStatus", message.getSendStatus());
        db().update(messageDescriptor.getTableName(), values, "rowid = ?", args(message.getId()));
    }

    public synchronized void deleteMessages(long uid, long fid) {
        db().delete(messageDescriptor.getTableName(), "mUid = ? AND mFid = ?", args(uid, fid));
    }

    /**
     * The time of the newest message between the user and the friend, 0 when there is none.
     */
    public synchronized long getLatestMessageTime(long uid, long fid) {
        Cursor cursor = db().rawQuery("SELECT MAX(mTimeStamp) FROM " + messageDescriptor.getTableName()
                + " WHERE mUid = ? AND mFid = ?", args(uid, fid));
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads, in the background, the page of MESSAGE_PAGE_SIZE messages between the user and the
     * friend that follows the newest offset ones, newest first.
     */
    public void loadMessages(final long uid, final long fid, final int offset, final OnAppDataProvider provider) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                List<LocalMessageResult> messages = null;
                try {
                    messages = queryMessages(uid, fid, offset);
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, "loadMessages failed: %s", e.toString());
                }
                final List<LocalMessageResult> result = messages;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (provider == null) {
                            return;
                        }
                        if (result != null) {
                            provider.onGetMessageDataSuc(result);
                        } else {
                            provider.onGetMessageDataFailed();
                        }
                    }
                });
            }
        });
    }

    private synchronized List<LocalMessageResult> queryMessages(long uid, long fid, int offset) {
        List<LocalMessageResult> messages = new ArrayList<LocalMessageResult>();
        Cursor cursor = db().rawQuery("SELECT rowid AS row_id, * FROM " + messageDescriptor.getTableName()
                + " WHERE mUid = ? AND mFid = ? ORDER BY mTimeStamp DESC, rowid DESC LIMIT ? OFFSET ?",
                args(uid, fid, MESSAGE_PAGE_SIZE, offset));
        try {
            int idIndex = cursor.getColumnIndex("row_id");
            while (cursor.moveToNext()) {
                LocalMessageResult message = (LocalMessageResult) messageDescriptor.fromCursor(cursor);
                message.setId(cursor.getLong(idIndex));
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    // ---------------------------------------------------------------- conversations

    /**
     * Stores the conversation, replacing the user's conversation with the same id.
     */
    public synchronized void insertConversation(Conversation conversation) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(conversationDescriptor.getTableName(), "uid = ? AND cid = ?",
                    args(conversation.getUid(), conversation.getCid()));
            db.insert(conversationDescriptor.getTableName(), null, conversationDescriptor.toContentValues(conversation));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The user's conversation with that id, or null.
     */
    public synchronized Conversation getConversation(long uid, long cid) {
        Cursor cursor = db().query(conversationDescriptor.getTableName(), null, "uid = ? AND cid = ?",
                args(uid, cid), null, null, null);
        try {
            return cursor.moveToFirst() ? (Conversation) conversationDescriptor.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void updateConversationContent(long uid, long cid, String content, long timeStamp) {
        ContentValues values = new ContentValues();
        values.put("message", content);
        values.put("timeStamp", timeStamp);
        db().update(conversationDescriptor.getTableName(), values, "uid = ? AND cid = ?", args(uid, cid));
    }

    /**
     * Empties the text shown for the conversation.
     */
    public synchronized void clearLatestMessage(long uid, long cid) {
        ContentValues values = new ContentValues();
        values.put("message", "");
        db().update(conversationDescriptor.getTableName(), values, "uid = ? AND cid = ?", args(uid, cid));
    }

    public synchronized void deleteConversation(long uid, long cid) {
        db().delete(conversationDescriptor.getTableName(), "uid = ? AND cid = ?", args(uid, cid));
    }

    /**
     * The unread count of the user's conversation with that id, 0 when there is none.
     */
    public synchronized int getUnreadCount(long uid, long cid) {
        Cursor cursor = db().rawQuery("SELECT unReadCount FROM " + conversationDescriptor.getTableName()
                + " WHERE uid = ? AND cid = ?", args(uid, cid));
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The unread counts of all the user's conversations added up.
     */
    public synchronized int getTotalUnreadCount(long uid) {
        Cursor cursor = db().rawQuery("SELECT SUM(unReadCount) FROM " + conversationDescriptor.getTableName()
                + " WHERE uid = ?", args(uid));
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Some private chat (tag TAG_FRIEND_CHAT) of the user has unread messages.
     */
    public synchronized boolean hasUnreadChatMessage(long uid) {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + conversationDescriptor.getTableName()
                + " WHERE uid = ? AND tag = ? AND unReadCount > 0", args(uid, Conversation.TAG_FRIEND_CHAT));
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void clearConversationUnreadCount(long uid, long cid) {
        ContentValues values = new ContentValues();
        values.put("unReadCount", 0);
        db().update(conversationDescriptor.getTableName(), values, "uid = ? AND cid = ?", args(uid, cid));
    }

    /**
     * Marks all the user's private chats (tag TAG_FRIEND_CHAT) read.
     */
    public synchronized void clearChatUnreadCount(long uid) {
        ContentValues values = new ContentValues();
        values.put("unReadCount", 0);
        db().update(conversationDescriptor.getTableName(), values, "uid = ? AND tag = ?",
                args(uid, Conversation.TAG_FRIEND_CHAT));
    }

    /**
     * Loads all the user's conversations in the background.
     */
    public void loadConversationList(final long uid, final OnAppDataProvider provider) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                List<Conversation> conversations = null;
                try {
                    conversations = queryConversations(uid);
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, "loadConversationList failed: %s", e.toString());
                }
                final List<Conversation> result = conversations;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (provider == null) {
                            return;
                        }
                        if (result != null) {
                            provider.onGetConversationListSuccess(result);
                        } else {
                            provider.onGetConversationListFailed();
                        }
                    }
                });
            }
        });
    }

    private synchronized List<Conversation> queryConversations(long uid) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        Cursor cursor = db().query(conversationDescriptor.getTableName(), null, "uid = ?", args(uid),
                null, null, "timeStamp DESC");
        try {
            while (cursor.moveToNext()) {
                conversations.add((Conversation) conversationDescriptor.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return conversations;
    }
}
