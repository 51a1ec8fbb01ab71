/*
 * Turns two kinds of IM events into system status-bar notifications. initialize creates a single
 * observer that stores the application context and registers for the friend-apply and
 * received-message keys, and DataChangeNotification then calls onDataChanged with each key and its
 * payload. Each branch checks the global notify setting, builds a notification whose tap opens the
 * matching activity, applies sound or vibration defaults from ShowConfig, and posts it under a
 * fixed id for its kind. Because each kind reuses its id, at most one friend-apply and one chat
 * notification show at a time, the newest replacing the older.
 */
package com.welnotix.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welnotix.android.R;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.cloudapi.data.IM;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.IMUtils;

public class MessageNotifyUtils implements OnDataChangeObserver {

    /**
     * Set once by initialize and never cleared, so a later initialize call with another context is
     * ignored.
     */
    private static MessageNotifyUtils instance = null;
    private static Context appContext = null;

    /**
     * Private so that only initialize builds the instance; registering here subscribes the
     * observer once for as long as the instance exists.
     */
    private MessageNotifyUtils(Context context) {
        appContext = context;
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NEW_FRIEND_APPLY_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this);
    }

    /**
     * Only the first call creates and registers the observer; later calls return without effect.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new MessageNotifyUtils(context);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        // A disabled notify setting drops both event kinds before any cast or lookup.
        if (!ShowConfig.isNotifyEnabled()) {
            return;
        }
        Notification n = null;
        if (key.equals(IssueKey.IM_NEW_FRIEND_APPLY_MSG)) {
            // No type check here: the friend-apply key must carry an IM.FriendApplyMessage, or the
            // cast throws ClassCastException.
            IM.FriendApplyMessage message = (IM.FriendApplyMessage) value;
            String friendUserName = message.getData().getNickName();
            Intent notificationIntent = new Intent(appContext, FriendApplyActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            // Passes the live room that is current when the notification is built, not when it is
            // tapped.
            notificationIntent.putExtra("room_id", LiveCommonData.getRoomId());
            // 这样就可以让同一个PendingIntent对象，多次通过里面的intent对象打开后面相同的activity
            long time = System.currentTimeMillis();
            // The cast keeps only the low 32 bits of the millisecond clock, so the request code
            // can be negative; distinct codes make Android treat each as a separate PendingIntent,
            // so FLAG_UPDATE_CURRENT does not overwrite an older one's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, (int) time, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(appContext);
            builder.setContentTitle(friendUserName);
            builder.setContentText("请求添加你为好友");
            builder.setSmallIcon(R.drawable.app_icon);
            builder.setContentIntent(pendingIntent);
            if (ShowConfig.isSoundEnabled()) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            if (ShowConfig.isVibrateEnabled()) {
                // setDefaults replaces the flags set in the sound branch instead of adding to
                // them.
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                // Android vibration pattern in milliseconds, starting with a delay: wait 0,
                // vibrate 100, pause 200, vibrate 300.
                long[] pattern = {0, 100, 200, 300};// 跳动
                builder.setVibrate(pattern);
            }
            n = builder.getNotification();

            // Auto-cancel removes the notification from the status bar when the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) (appContext.getSystemService(Context.NOTIFICATION_SERVICE));
            // A new friend apply replaces the previous one under this id, so only the latest
            // applicant is shown.
            notificationManager.cancel(1052688);
            notificationManager.notify(1052688, n);


        } else if (key.equals(IssueKey.IM_RECEIVE_MSG)) {
            // Unlike the apply branch, payloads of another type under this key are ignored instead
            // of throwing.
            if (value instanceof IM.ReceiveMessage) {
                IM.ReceiveMessage message = (IM.ReceiveMessage) value;
                // Skips messages without data and echoes of the user's own messages, matched by
                // sender id.
                if (message.getData() == null || IMUtils.getUserId() == message.getData().getFrom().getId()) {
                    return;
                }
                String text = message.getData().getMessage();
                // Only senders found in the cached friend list produce a notification; other
                // senders are dropped silently.
                FriendListResult.User user = Cache.findFriend(message.getData().getFrom().getId());
                if (user != null) {
                    String friendUserName = user.getNickName();
                    long time = message.getData().getTimeStamp();

                    long friendUserId = message.getData().getFrom().getId();
                    String friendAvatar = user.getPic();

                    // The extras give the conversation screen the sender's name, id and avatar URL
                    // taken from the cached friend entry.
                    Intent notificationIntent = new Intent(appContext, ConversationActivity.class);
                    notificationIntent.putExtra("from_user_name", friendUserName);
                    notificationIntent.putExtra("from_user_id", friendUserId);
                    notificationIntent.putExtra("from_user_pic_url", friendAvatar);
                    // 这样就可以让同一个PendingIntent对象，多次通过里面的intent对象打开后面相同的activity
                    long pendingIntentTime = System.currentTimeMillis();
                    PendingIntent pendingIntent = PendingIntent.getActivity
                            (appContext, ((int) pendingIntentTime), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification.Builder builder = new Notification.Builder(appContext);
                    builder.setContentTitle(friendUserName);
                    builder.setContentText(text);
                    builder.setSmallIcon(R.drawable.app_icon);
                    builder.setContentIntent(pendingIntent);
                    if (ShowConfig.isSoundEnabled()) {
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                    if (ShowConfig.isVibrateEnabled()) {
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                        long[] pattern = {0, 100, 200, 300};// 跳动
                        builder.setVibrate(pattern);
                    }
                    n = builder.getNotification();

                    n.flags |= Notification.FLAG_AUTO_CANCEL;

                    NotificationManager notificationManager = (NotificationManager) (appContext.getSystemService(Context.NOTIFICATION_SERVICE));
                    // Uses a different fixed id from the apply branch, so a chat notification and
                    // an apply notification can coexist, each replaced only by the next of its
                    // kind.
                    notificationManager.cancel(1052689);
                    notificationManager.notify(1052689, n);

                }
            }
        }
    }

}
