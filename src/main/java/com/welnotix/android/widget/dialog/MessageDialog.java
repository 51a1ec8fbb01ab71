/*
 * Shows a bottom dialog listing the user's chat conversations, with the room's star pinned first.
 * Showing the dialog starts loadConversations, which asks AppDataManager on a new thread to load
 * the list and report back through the OnAppDataProvider callbacks. onGetConversationListSuccess
 * filters and enriches the entries, builds a star entry when needed, and posts message 0 to
 * refreshHandler, which updates the adapter only while the dialog is showing. refreshOnIssue lets
 * outside code trigger a reload, and the refuse button clears unread counts.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MessageListNewAdapter;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.result.ConversationListResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.abatis.OnAppDataProvider;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageDialog extends BaseDialog
        implements OnAppDataProvider {

    /**
     * Given to the adapter; an item click closes this dialog.
     */
    public interface ItemOnClickListener {
        public void onItemClick();
    }

    private UltimateRecyclerView recyclerView;
    private MessageListNewAdapter adapter;
    /**
     * Built by each successful load and handed to the adapter. It is null until the first load,
     * and the refuse button checks for that.
     */
    private ConversationListResult conversationResult;
    private Context context;
    private LinearLayout dialogLayout;

    /**
     * Replaced with a new list on each load. The refuse button zeroes the unread counts on these
     * entries.
     */
    private LinkedList<Conversation> conversations = new LinkedList<>();

    /**
     * Static, so shared by all instances. Each constructor resets it to 0, and a load raises it to
     * 1 when the star is not in the cached friend list.
     */
    public static int friendState = 0;

    @Override
    public void onGetMessageDataSuc(List<?> result) {
        // nothing to do
    }

    @Override
    public void onGetMessageDataFailed() {
        // nothing to do
    }


    @Override
    public void onGetConversationListSuccess(List<Conversation> conversations) {
        // 赋值数据
        if (conversations != null) {
            conversationResult = new ConversationListResult();
            ConversationListResult result = conversationResult;
            this.conversations = new LinkedList<>();
            boolean starIsFriend = isFriend(LiveCommonData.getStarId());
            boolean isExistStar = false;
            if (conversations != null) {
                Iterator<Conversation> iterator = conversations.iterator();
                while (iterator.hasNext()) {
                    Conversation item = iterator.next();
                    // Only entries with tag 1 are kept. The star's entry goes to the front with
                    // friend state, star level and sending rights, and the others keep load order.
                    if (item.getTag() == 1) {
                        if (item.getFid() == LiveCommonData.getStarId()) {
                            // A non-zero friendState is left unchanged. Only 0 becomes 1, and only
                            // when the star is not a friend.
                            if (!starIsFriend && friendState == 0) {
                                friendState = 1;
                            }
                            item.setFriendState(friendState);
                            item.setStarLevel(LiveCommonData.getStarLevel());
                            item.setStarMessage(true);
                            item.setMessageState(true);//主播有权发送
                            this.conversations.addFirst(item);
                            isExistStar = true;
                        } else {

                            this.conversations.add(item);
                        }
                    }
                }

            }

            // With no star entry loaded and the LiveCommonData flag off, a placeholder star
            // conversation is built from the room's star details. Sending is allowed on it only if
            // the star is a friend.
            if (!isExistStar && !LiveCommonData.isFlagAa()) {
                Conversation item = new Conversation();
                item.setTag(1);
                if (!starIsFriend) {
                    if (friendState == 0) {
                        friendState = 1;
                    }
                    item.setMessageState(false);
                } else {
                    item.setMessageState(true);//主播有权发送
                }
                item.setFriendState(MessageDialog.friendState);
                item.setStarMessage(true);
                item.setStarLevel(LiveCommonData.getStarLevel());
                item.setFid(LiveCommonData.getStarId());
                item.setPic(LiveCommonData.getStarPicUrl());
                item.setFromName(LiveCommonData.getStarNickName());
                item.setType(2);
                item.setMessage(context.getString(R.string.im_systemmsg_star_hint));
                this.conversations.addFirst(item);
            }
            Collections.sort(conversations, new ConversationComparator(this));
            result.setDataList(this.conversations);
            // The adapter update goes through refreshHandler, which runs on the looper of the
            // thread that built the dialog, not on the loading thread.
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onGetConversationListFailed() {
    }


    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Results that arrive after the dialog has closed are dropped. The
                    // unread-count notification goes out only together with an update.
                    if (isShowing()) {
                        // 发通知
                        adapter.setDataResult(conversationResult);
                        adapter.notifyDataSetChanged();
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);
                    }
                    break;
            }
        }
    };

    public MessageDialog(final Context context) {
        // Full width, wrap-content height, anchored at the bottom.
        super(context, R.layout.layout_message_dialog, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        friendState = 0;
        this.context = context;
        adapter = new MessageListNewAdapter();
        adapter.setItemClickListener(new ItemOnClickListener() {

            @Override
            public void onItemClick() {
                MessageDialog.this.dismiss();
            }
        });

        Window w = getWindow();	// 取得Dialog的窗口对象
        // Mobile rooms get their own animation, no background dim and adapter mode 2; every other
        // room type uses mode 1.
        if(LiveCommonData.getRoomType() == RoomType.MOBILE) {
            w.setWindowAnimations(R.style.mobileGiftDialogWindowAnim);	// 设置窗口动画
            WindowManager.LayoutParams layOut = w.getAttributes();	// 取得Dialog的布局对象
            layOut.dimAmount = 0.0f;	// 背景透明度 0-1
            w.setAttributes(layOut);
            adapter.setMode(2);
        } else {
            w.setWindowAnimations(R.style.giftDialogWindowAnim);
            adapter.setMode(1);
        }

        dialogLayout = (LinearLayout)findViewById(R.id.id_message_dialog_layout);
        recyclerView = (UltimateRecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);

        recyclerView.setLayoutManager(new BasicGridLayoutManager(this.context, 1, adapter));
        recyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_KEEP_HEADER, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
        recyclerView.setAdapter(adapter);
        recyclerView.showNoMore();


        findViewById(R.id.id_message_dialog_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In-memory counts are zeroed only after a load has produced a result. The stored
                // counts are cleared and the notification is sent on every tap.
                if (conversationResult != null) {
                    for (Iterator<Conversation> iterator = conversations.iterator(); iterator.hasNext(); ) {
                        Conversation conversation = iterator.next();
                        conversation.setUnReadCount(0);
                    }
                }
                AppDataManager.getInstance(context).clearChatUnreadCount(UserUtils.getUserId());
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);
                adapter.notifyDataSetChanged();
            }
        });

        // Each show starts a fresh load, so reopening the dialog reloads from storage.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadConversations();
            }
        });
    }

    /**
     * Sets the content layout's height in pixels. The layout's params must be
     * LinearLayout.LayoutParams, or the cast fails.
     */
    public final void setLayoutHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)dialogLayout.getLayoutParams();
        layoutParams.height = height;
        dialogLayout.setLayoutParams(layoutParams);
    }

    private void loadConversations() {
        // Hidden before loading so that an old empty view does not show while the new list is
        // fetched.
        recyclerView.hideEmptyView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDataManager.getInstance(context).loadConversationList(UserUtils.getUserId(), MessageDialog.this);
            }
        }).start();
    }

    /**
     * Checks only the cached friend list. With no cache it returns false, so the star counts as
     * not a friend.
     */
    private static boolean isFriend(long userId) {
        FriendListResult friendListResult = Cache.getFriendList();
        if (friendListResult != null) {
            for (FriendListResult.User user : friendListResult.getData().getUsersList()) {
                if (user.getId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reloads only while the dialog is showing and only for the received-message or friend-accept
     * keys; any other key is ignored.
     */
    public final void refreshOnIssue(IssueKey key) {
        if (isShowing()) {
            if (IssueKey.IM_RECEIVE_MSG.equals(key) || IssueKey.IM_FRIEND_ACCEPT_MSG.equals(key)) {
                loadConversations();
            }
        }
    }

    /**
     * Orders two conversations: star entries come first, then entries in ascending timestamp
     * order.
     */
    static class ConversationComparator implements Comparator<Conversation> {
        final MessageDialog dialog;

        ConversationComparator(MessageDialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public int compare(Conversation lhs, Conversation rhs) {
            // Conversations are ordered by timestamp, oldest first. The star's fid is
            // ordered before any other entry.
            boolean lhsStar = lhs.getFid() == LiveCommonData.getStarId();
            boolean rhsStar = rhs.getFid() == LiveCommonData.getStarId();
            if (lhsStar != rhsStar) {
                return lhsStar ? -1 : 1;
            }
            // Example: two non-star entries with timestamps 100 and 500 compare as -1, so 100
            // comes first; equal timestamps give 0.
            if (lhs.getTimeStamp() < rhs.getTimeStamp()) {
                return -1;
            } else if (lhs.getTimeStamp() > rhs.getTimeStamp()) {
                return 1;
            }
            return 0;
        }
    }
}
