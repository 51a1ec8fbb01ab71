/*
 * Turns instant-messaging payloads into local storage and change notifications. handleIMMessage
 * reads the "action" field and hands the raw JSON to a handler. The handler parses it into an IM
 * model with JSONUtils, usually inserts a LocalMessageResult and a Conversation through
 * AppDataManager, and then notifies observers through DataChangeNotification with the IssueKey for
 * that kind of message. A "message.history" payload carries an array whose entries go one by one
 * through the same handlers. System channels use fixed conversation ids (3 for friend requests, 8
 * for system messages, 9 for operation messages), while chats and live notices are keyed by the
 * sender's id.
 */
package com.welnotix.android.framework.utils;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.data.IM;
import com.welnotix.android.cloudapi.result.LocalMessageResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMUtils {

    /**
     * This value is only read and written through the two accessors below; the handlers in this
     * class take the user id from UserUtils instead.
     */
    private static long userId = 0;

    public static void setUserId(long id) {
        userId = id;
    }

    public static long getUserId() {
        return userId;
    }

    /**
     * 处理收到的消息
     *
     * @param message 收到的消息
     */
    public static void handleIMMessage(String message) {
        // Any exception from parsing or from a handler is printed here, and it also skips the
        // unread-count notification at the end.
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optString yields "" for a missing action, so such a message is not dispatched but
            // still triggers the unread-count notification.
            String action = jsonObject.optString("action");
            // Actions are matched exactly and case-sensitively; an unknown action is ignored
            // without error.
            if (!StringUtils.isEmpty(action)) {
                if (action.equals("message.receive")) {
                    handleReceiveMessage(message);
                } else if (action.equals("message.history")) {
                    handleHistory(message);
                } else if (action.equals("system.friend.add")) {
                    handleFriendApply(message);
                } else if (action.equals("system.friend.accept")) {
                    handleFriendAccept(message);
                } else if (action.equals("system.friend.del")) {
                    handleFriendDelete(message);
                } else if (action.equals("system.message")) {
                    handleSysMessage(message);
                } else if (action.equals("system.liveOpen")) {
                    handleLiveOpen(message);
                } else if (action.equals("system.operation")) {
                    handleOperationMessage(message);
                } else if (action.equals("charged.recomm")) {
                    // Recharge notices are not stored. Only their data object is passed to
                    // observers, and nothing is sent when the data part is missing.
                    IM.UserRechargeNotifyMessage rechargeNotify = JSONUtils.fromJson(message, IM.UserRechargeNotifyMessage.class);
                    if (rechargeNotify != null && rechargeNotify.getData() != null) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_USER_RECHARGE_MSG, rechargeNotify.getData());
                    }
                } else if (action.equals("delay.check")) {
                    // Example: a timestamp of 10000 read at 10500 reports a delay of 500 ms.
                    // Without a timestamp, optLong gives 0 and the delay equals the current clock.
                    long delay = System.currentTimeMillis() - jsonObject.optLong("timestamp");
                    SensorsUtils.getInstance().trackSocketDelay(1, ShowConfig.getImServerAddress(), delay);
                }
            }
            // 未读消息数量变化
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an incoming chat message under the sender's id and refreshes that sender's
     * conversation. A payload without a data part changes nothing.
     */
    private static void handleReceiveMessage(String message) {
        long uid = UserUtils.getUserId();

        IM.ReceiveMessage receiveMessage = JSONUtils.fromJson(message, IM.ReceiveMessage.class);
        IM.ReceiveMessage.Data data = receiveMessage.getData();
        if (data != null) {
            // The sender object supplies the id, nickname, avatar, type and spend total for both
            // the message row and the conversation.
            long fid = data.getFrom().getId();

            LocalMessageResult messageResult = new LocalMessageResult();
            messageResult.setMessage(data.getMessage());
            messageResult.setUid(uid);
            messageResult.setFid(fid);
            messageResult.setFromName(data.getFrom().getNickName());
            messageResult.setSendStatus(0);
            messageResult.setAvatar(data.getFrom().getPic());
            messageResult.setTimeStamp(data.getTimeStamp());
            messageResult.setSeconds(data.getSeconds());
            AppDataManager.getInstance(BaseApplication.getInstance()).insertMessage(messageResult);

            // This is read after the insert above. The stored count goes up by one only when
            // shouldCountUnread is true, so 2 becomes 3, or stays 2 when it is false.
            int unReadCount = AppDataManager.getInstance(BaseApplication.getInstance()).getUnreadCount(uid, fid);
            unReadCount += ShowConfig.shouldCountUnread() ? 1 : 0;

            Conversation conversation = new Conversation();
            // cid equals the sender's id, which gives one tag-1 conversation per sender.
            conversation.setCid(fid);
            conversation.setUid(UserUtils.getUserId());
            conversation.setFid(fid);
            conversation.setTag(1);
            conversation.setType(data.getFrom().getType());
            conversation.setFromName(data.getFrom().getNickName());
            conversation.setMessage(data.getMessage());
            conversation.setPic(data.getFrom().getPic());
            conversation.setTimeStamp(data.getTimeStamp());
            conversation.setUnReadCount(unReadCount);
            conversation.setSpendCoin(data.getFrom().getSpendCoin());
            AppDataManager.getInstance(BaseApplication.getInstance()).insertConversation(conversation);

            // Observers receive the whole parsed message, not only its data part.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_RECEIVE_MSG, receiveMessage);
        }
    }


    /**
     * Builds only a conversation entry for a friend request, with no message row. When these
     * notifications are disabled in ShowConfig, nothing is stored or announced.
     */
    private static void handleFriendApply(String message) {
        if (!ShowConfig.isFriendApplyNotifyEnabled()) {
            return;
        }
        IM.FriendApplyMessage friendApplyMessage = JSONUtils.fromJson(message, IM.FriendApplyMessage.class);

        long uid = UserUtils.getUserId();

        IM.FriendApplyMessage.Data data = friendApplyMessage.getData();
        if (data != null) {
            long fid = data.getId();
            int type = data.getType();
            // Formats the friends_apply_notice string with the applicant's nickname to use as the
            // conversation preview.
            String applyMessage = String.format(BaseApplication.getInstance().getString(R.string.friends_apply_notice), data.getNickName());

            // The unread count is read under the fixed id 3, the shared friend-request
            // conversation, not under the applicant's id held in fid.
            int unReadCount = AppDataManager.getInstance(BaseApplication.getInstance()).getUnreadCount(uid, 3L);
            unReadCount += ShowConfig.shouldCountUnread() ? 1 : 0;

            Conversation conversation = new Conversation();
            // cid stays 3 for every request, while fid, name and picture come from this applicant,
            // and tag 3 marks the entry as a friend request.
            conversation.setCid(3L);
            conversation.setUid(UserUtils.getUserId());
            conversation.setFid(fid);
            conversation.setTag(3);
            conversation.setType(type);
            conversation.setFromName(data.getNickName());
            conversation.setMessage(applyMessage);
            conversation.setPic(data.getPic());
            conversation.setTimeStamp(data.getTimeStamp());
            conversation.setUnReadCount(unReadCount);
            // The spend total comes from the applicant's finance object; no bean count is set for
            // requests.
            conversation.setSpendCoin(data.getFinance().getCoinSpendTotal());
            AppDataManager.getInstance(BaseApplication.getInstance()).insertConversation(conversation);

            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_RECEIVE_MSG, friendApplyMessage);
        }
    }

    /**
     * Records the localized agreement text both as a message from the new friend and as that
     * friend's tag-1 conversation preview, keyed by the friend's id.
     */
    private static void handleFriendAccept(String message) {
        long uid = UserUtils.getUserId();
        IM.FriendAcceptMessage friendAcceptMessage = JSONUtils.fromJson(message, IM.FriendAcceptMessage.class);
        IM.FriendAcceptMessage.Data data = friendAcceptMessage.getData();

        // The agreement row has no sender name or avatar; only the text, ids and timestamp are
        // set.
        LocalMessageResult messageResult = new LocalMessageResult();
        messageResult.setMessage(BaseApplication.getInstance().getString(R.string.friend_agree_msg));
        messageResult.setUid(UserUtils.getUserId());
        messageResult.setFid(data.getId());
        messageResult.setSendStatus(0);
        messageResult.setTimeStamp(data.getTimeStamp());
        AppDataManager.getInstance(BaseApplication.getInstance()).insertMessage(messageResult);

        int unReadCount = AppDataManager.getInstance(BaseApplication.getInstance()).getUnreadCount(uid, data.getId());
        unReadCount += ShowConfig.shouldCountUnread() ? 1 : 0;

        Conversation conversation = new Conversation();
        conversation.setCid(data.getId());
        conversation.setUid(UserUtils.getUserId());
        conversation.setFid(data.getId());
        conversation.setTag(1);
        conversation.setType(data.getType());
        conversation.setFromName(data.getNickName());
        conversation.setMessage(BaseApplication.getInstance().getString(R.string.friend_agree_msg));
        conversation.setPic(data.getPic());
        conversation.setTimeStamp(data.getTimeStamp());
        conversation.setUnReadCount(unReadCount);
        // Accepted friends carry both the bean and coin totals from the finance object.
        conversation.setBeanCount(data.getFinance().getBeanCountTotal());
        conversation.setSpendCoin(data.getFinance().getCoinSpendTotal());
        AppDataManager.getInstance(BaseApplication.getInstance()).insertConversation(conversation);

        //直接拉取服务器好友列表
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));

        // Observers are told after the REQUEST_FRIEND_LIST command has been handed to
        // CommandCenter.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_FRIEND_ACCEPT_MSG, friendAcceptMessage);
    }

    /**
     * Nothing is removed from local storage here; observers only receive the id of the removed
     * friend.
     */
    private static void handleFriendDelete(String message) {
        IM.FriendDeleteMessage friendDeleteMessage = JSONUtils.fromJson(message, IM.FriendDeleteMessage.class);
        IM.FriendDeleteMessage.Data data = friendDeleteMessage.getData();

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_FRIEND_DEL_MSG, data.getId());
    }

    /**
     * System messages are stored with sender id 100, tag 8 and conversation id 8, so they all
     * share one conversation.
     */
    private static void handleSysMessage(String message) {
        IM.NotifySysMessage notifySysMessage = JSONUtils.fromJson(message, IM.NotifySysMessage.class);
        IM.NotifySysMessage.Data data = notifySysMessage.getData();
        if (data != null) {
            LocalMessageResult messageResult = new LocalMessageResult();
            messageResult.setUid(UserUtils.getUserId());
            messageResult.setFid(100);
            messageResult.setSendStatus(0);
            messageResult.setTag(8);

            // Example: the title "Notice" with the text "Maintenance" gives the title
            // "Notice:Maintenance", and an empty text leaves "Notice". The message field holds the
            // title alone.
            if (!TextUtils.isEmpty(data.getText())) {
                messageResult.setTitle(data.getTitle() + ":" + data.getText());
            } else {
                messageResult.setTitle(data.getTitle());
            }
            messageResult.setMessage(data.getTitle());
            messageResult.setCover(data.getImgUrl());
            messageResult.setLinkUrl(data.getLink());
            messageResult.setTimeStamp(data.getTimeStamp());
            AppDataManager.getInstance(BaseApplication.getInstance()).insertMessage(messageResult);

            int unReadCount = AppDataManager.getInstance(BaseApplication.getInstance()).getUnreadCount(UserUtils.getUserId(), 8L);
            // Unlike chat messages, system notices always add one, whatever shouldCountUnread
            // returns.
            unReadCount++;

            Conversation conversation = new Conversation();
            conversation.setCid(8);
            conversation.setUid(UserUtils.getUserId());
            conversation.setFid(100);
            conversation.setTag(8);
            conversation.setMessage(data.getTitle());
            // The image URL serves as both the message cover and the conversation picture.
            conversation.setPic(data.getImgUrl());
            conversation.setTimeStamp(data.getTimeStamp());
            conversation.setUnReadCount(unReadCount);
            AppDataManager.getInstance(BaseApplication.getInstance()).insertConversation(conversation);

            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_SYS_MSG, notifySysMessage);
        }
    }

    /**
     * Parses operation notices with the same model as system messages, but files them under sender
     * id 101, tag 9 and conversation id 9. Title and text are kept in separate fields instead of
     * being joined.
     */
    private static void handleOperationMessage(String message) {
        IM.NotifySysMessage notifySysMessage = JSONUtils.fromJson(message, IM.NotifySysMessage.class);
        IM.NotifySysMessage.Data data = notifySysMessage.getData();
        if (data != null) {
            LocalMessageResult messageResult = new LocalMessageResult();
            messageResult.setUid(UserUtils.getUserId());
            messageResult.setFid(101);
            messageResult.setSendStatus(0);
            messageResult.setTag(9);

            messageResult.setTitle(data.getTitle());
            messageResult.setMessage(data.getText());
            messageResult.setCover(data.getImgUrl());
            messageResult.setLinkUrl(data.getLink());
            messageResult.setTimeStamp(data.getTimeStamp());
            AppDataManager.getInstance(BaseApplication.getInstance()).insertMessage(messageResult);

            int unReadCount = AppDataManager.getInstance(BaseApplication.getInstance()).getUnreadCount(UserUtils.getUserId(), 9L);
            // Same always-plus-one rule as system messages, read under conversation id 9.
            unReadCount++;

            Conversation conversation = new Conversation();
            conversation.setCid(9);
            conversation.setUid(UserUtils.getUserId());
            conversation.setFid(101);
            conversation.setTag(9);
            conversation.setMessage(data.getTitle());
            conversation.setPic(data.getImgUrl());
            conversation.setTimeStamp(data.getTimeStamp());
            conversation.setUnReadCount(unReadCount);
            AppDataManager.getInstance(BaseApplication.getInstance()).insertConversation(conversation);

            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_SYS_OPERATION, notifySysMessage);

            // Analytics is wrapped separately, so a tracking failure cannot undo the storage and
            // notification already done. user_memeid is added only for a positive user id.
            try {
                JSONObject sensorsParam = new JSONObject();
                if (UserUtils.getUserId() > 0) {
                    sensorsParam.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                }
                sensorsParam.put("title", data.getTitle());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("message_receive", sensorsParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a live-start notice from a star. The star's id is used as sender, conversation id
     * and starId, with tag 2 and the STAR role as type.
     */
    private static void handleLiveOpen(String message) {
        long uid = UserUtils.getUserId();
        IM.SysLiveOpenMessage sysLiveOpenMessage = JSONUtils.fromJson(message, IM.SysLiveOpenMessage.class);
        IM.SysLiveOpenMessage.Data data = sysLiveOpenMessage.getData();
        if (data != null) {
            long fid = data.getStar().getStarId();
            LocalMessageResult messageResult = new LocalMessageResult();
            messageResult.setUid(uid);
            messageResult.setFid(fid);
            messageResult.setSendStatus(0);
            messageResult.setTimeStamp(data.getTimeStamp());
            messageResult.setTitle(data.getTitle());
            messageResult.setAvatar(data.getStar().getPic());
            messageResult.setCover(data.getCover());
            messageResult.setTag(2);
            AppDataManager.getInstance(BaseApplication.getInstance()).insertMessage(messageResult);

            int unReadCount = AppDataManager.getInstance(BaseApplication.getInstance()).getUnreadCount(uid, fid);
            // Same unread rule as chats: a stored count of 4 becomes 5 when shouldCountUnread is
            // true.
            unReadCount += ShowConfig.shouldCountUnread() ? 1 : 0;

            Conversation conversation = new Conversation();
            conversation.setCid(fid);
            conversation.setUid(uid);
            conversation.setFid(fid);
            conversation.setStarId(fid);
            conversation.setTag(2);
            conversation.setType(UserRole.STAR.getValue());
            conversation.setFromName(data.getStar().getNickName());
            conversation.setMessage(data.getTitle());
            conversation.setPic(data.getStar().getPic());
            conversation.setTimeStamp(data.getTimeStamp());
            conversation.setUnReadCount(unReadCount);
            // Both the bean and coin totals come from the star's finance object.
            conversation.setBeanCount(data.getStar().getFinance().getBeanCountTotal());
            conversation.setSpendCoin(data.getStar().getFinance().getCoinSpendTotal());
            AppDataManager.getInstance(BaseApplication.getInstance()).insertConversation(conversation);

            // 直接拉取服务器偶像列表
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_FORCE));

            // Observers are notified after a forced reload of the favourite star list is handed to
            // CommandCenter.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_SYS_LIVE_OPEN_MSG, sysLiveOpenMessage);
        }
    }

    /**
     * 处理历史消息列表
     *
     * @param message 收到的消息
     */
    private static void handleHistory(final String message) {
        // Each array entry is re-serialized and run through the matching handler, so every entry
        // stores its own rows and sends its own notification. The unread-count notification is
        // sent once, by handleIMMessage.
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optJSONArray returns null when "data" is missing or not an array. The length call
            // then throws, and the exception reaches handleIMMessage's catch rather than the
            // JSONException handler here.
            JSONArray msgArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < msgArray.length(); i++) {
                JSONObject singleObject = msgArray.optJSONObject(i);
                // Only the seven listed actions are handled; recharge, delay and nested history
                // entries are skipped.
                String action = singleObject.optString("action");
                if (TextUtils.equals(action, "message.receive")) {
                    handleReceiveMessage(singleObject.toString());
                } else if (TextUtils.equals(action, "system.liveOpen")) {
                    handleLiveOpen(singleObject.toString());
                } else if (TextUtils.equals(action, "system.message")) {
                    handleSysMessage(singleObject.toString());
                } else if (action.equals("system.operation")) {
                    handleOperationMessage(singleObject.toString());
                } else if (TextUtils.equals(action, "system.friend.add")) {
                    handleFriendApply(singleObject.toString());
                } else if (TextUtils.equals(action, "system.friend.accept")) {
                    handleFriendAccept(singleObject.toString());
                } else if (TextUtils.equals(action, "system.friend.del")) {
                    handleFriendDelete(singleObject.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
