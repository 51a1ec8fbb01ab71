/*
 * Shows the public live chat as a list stacked from the bottom that follows new rows, and owns the
 * message list that MobileChatAdapter reads. addMessage wraps each incoming object in a
 * ChatItemModel, prebuilds its spannable lines by type, keeps the list at 50 and notifies both the
 * adapter and the host listener. While attached, the view listens on five notification keys to
 * scroll to the end, redraw for a text-size change, or rebuild every row's lines after a style
 * change. A down-up touch that moves less than the touch slop is reported through sendHeart.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.FreeGiftResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.EntryRoomString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.GuardBuyString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.InfoString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.SendGiftString;
import com.welnotix.android.widget.live.chat.spannable_string.CommonData;

import java.util.ArrayList;
import java.util.List;

public class MobileChatView extends ListView implements OnDataChangeObserver {
    private MobileChatAdapter adapter;
    private ChatViewCallListener callListener;
    private Context context;
    private boolean isMoved;
    private final float touchSlop;
    private float downX, downY;

    /**
     * Shared by reference with the adapter. The initial capacity of 50 matches the cap that
     * addMessage keeps.
     */
    private List<ChatItemModel> messages = new ArrayList<ChatItemModel>(50);


    public MobileChatView(Context context) {
        this(context, null);
    }

    public MobileChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A device-scaled distance; a down-up pair that moves less than this counts as a tap in
        // onTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setCacheColorHint(0);
        setSelector(R.drawable.transparent);
        setDivider(getResources().getDrawable(R.drawable.transparent));
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        int padding =  DisplayUtils.dpToPx(4);
        this.setPadding(padding,0,padding,0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        // Always-scroll transcript mode, together with stacking from the bottom, keeps the newest
        // row in view after each notifyDataSetChanged.
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
        setStackFromBottom(true);

        // The adapter gets the same list, so the rest of this class changes rows only by changing
        // messages and then notifying.
        adapter = new MobileChatAdapter(context);
        adapter.setMessages(messages);
        this.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on each attach. onDetachedFromWindow undoes it, removing this
        // observer for all keys at once.
        DataChangeNotification
                .getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
        DataChangeNotification
                .getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification
                .getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification
                .getInstance().addObserver(IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE, this);
        DataChangeNotification
                .getInstance().addObserver(IssueKey.UPDATE_STYLE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification
                .getInstance().removeObserver(this);
    }

    /**
     * Appends one message to the shared list. When 50 are held and a row is to be appended, the
     * oldest is removed first, so the count stays at 50.
     */
    public void addMessage(final Object message) {
        // get(size - 1) is reached only when the list holds at least 50 rows, so it never runs on
        // an empty list. For example, at 50 rows with a read last row, an incoming entry message
        // skips the removal and replaces that row below, leaving 50. Every other case removes
        // index 0 first.
        if (messages.size() >= 50 && !(message instanceof Message.EnterRoomModel
                && messages.get(messages.size() - 1).isRead())) {
            messages.remove(0);
        }
        ChatItemModel item = new ChatItemModel();
        item.setPayload(message);
        // Lines are null for payload types that buildSpannables does not handle; the adapter
        // builds those on first display.
        SpannableStringBuilder[] spannableStringBuilders = buildSpannables(message);
        item.setLines(spannableStringBuilders);

        try {
            // An entry row is marked read when the room is open, the level derived from spend is 3
            // or less, and there is no mount. The guard card id counts as the mount only for a
            // guard whose card id is above 0. So a guard with card 0 and mount 0 is still marked.
            // Any exception leaves the row unmarked.
            if (!LiveCommonData.isRoomCloseFlag() && message instanceof Message.EnterRoomModel) {
                Message.EnterRoomModel.Data data = ((Message.EnterRoomModel) message).getData();
                long level = LevelUtils.userLevelOf(data.getSpend()).getLevel();
                long mountId = data.isGuard() && data.getGuardCardId() > 0 ? data.getGuardCardId() : data.getMountId();

                if (level <= 3 && mountId == 0) {
                    item.markRead();
                }
            }
        } catch (Exception e) {
        }

        // A low-level entry without mount may be replaced by the next entry message
        if (messages.size() > 0 && message instanceof Message.EnterRoomModel) {
            // For example, once a level-2 entry without a mount is appended and marked, the next
            // entry message overwrites it, so a run of such entries takes one row. Non-entry
            // messages are always appended.
            int pos = messages.size() - 1;
            if (messages.get(pos).isRead()) {
                messages.set(pos, item);
            } else {
                messages.add(item);
            }
        } else {
            messages.add(item);
        }
        // The adapter is notified before the host callback, so it already sees the new row when
        // messageArrived runs.
        adapter.notifyDataSetChanged();

        if (callListener != null) {
            callListener.messageArrived();
        }
    }

    private SpannableStringBuilder[] buildSpannables(final Object message) {
        SpannableStringBuilder[] spannableStringBuilders = null;
        // Maps each known payload type to its line builder; unmatched types return null and are
        // left to the adapter.
        if (message instanceof Message.EnterRoomModel) {
            spannableStringBuilders = new EntryRoomString((Message.EnterRoomModel) message).getBuilders();
        } else if (message instanceof Message.SendGiftModel) {
            Message.SendGiftModel sendGiftModel = (Message.SendGiftModel) message;
            // Uses SendGiftString when the action is room_recommend.notify or the gift id is above
            // 0. A gift id of 0 or less falls back to a plain InfoString.
            if (sendGiftModel.getAction().equals("room_recommend.notify")) {
                spannableStringBuilders = new SendGiftString(sendGiftModel).getBuilders();
            } else if (sendGiftModel.getData().getGift().getId() > 0) {
                spannableStringBuilders = new SendGiftString(sendGiftModel).getBuilders();
            } else {
                spannableStringBuilders = new InfoString(sendGiftModel).getBuilders();
            }
        } else if (message instanceof Message.FollowMessageModel) {
            spannableStringBuilders = new InfoString((Message.FollowMessageModel) message).getBuilders();
        } else if (message instanceof FreeGiftResult) {
            spannableStringBuilders = new InfoString((FreeGiftResult) message).getBuilders();
        } else if (message instanceof Message.ShutUpModel) {
            spannableStringBuilders = new InfoString((Message.ShutUpModel) message).getBuilders();
        } else if (message instanceof Message.KickModel) {
            spannableStringBuilders = new InfoString((Message.KickModel) message).getBuilders();
        } else if (message instanceof Message.DrawRedPacketSuccessMessage) {
            spannableStringBuilders = new InfoString((Message.DrawRedPacketSuccessMessage) message).getBuilders();
        } else if (message instanceof Message.SendRedPacketFromSomeoneMessage) {
            spannableStringBuilders = new InfoString((Message.SendRedPacketFromSomeoneMessage) message).getBuilders();
        } else if (message instanceof Message.ManagerAddModel) {
            // Shown as plain info text: the nickname, two spaces, then the localized add phrase
            // (or remove phrase below).
            String temp = ((Message.ManagerAddModel) message).getData().getUser()
                    .getNickName()
                    + "  "
                    + context.getString(R.string.add_box_admin);
            spannableStringBuilders = new InfoString(temp).getBuilders();
        } else if (message instanceof Message.ManagerDelModel) {
            String temp = ((Message.ManagerDelModel) message).getData()
                    .getNickName()
                    + "  "
                    + context.getString(R.string.del_box_admin_verb);
            spannableStringBuilders = new InfoString(temp).getBuilders();
        } else if (message instanceof Message.ShutupRoom) {
            spannableStringBuilders = new InfoString(message).getBuilders();
        } else if (message instanceof String) {
            spannableStringBuilders = new InfoString((String) message).getBuilders();
        } else if (message instanceof Message.SystemMessageModel) {
            // Gets the localized system prefix and is drawn in color_mobile_system_green.
            String systemMessage = context.getString(R.string.sys_message) + "  " + ((Message.SystemMessageModel) message).getData().getMessage();
            spannableStringBuilders = new InfoString(systemMessage,
                    context.getResources().getColor(R.color.color_mobile_system_green)).getBuilders();
        } else if (message instanceof Message.GuardBuyModel) {
            spannableStringBuilders = new GuardBuyString((Message.GuardBuyModel) message).getBuilders();
        } else if (message instanceof Message.SendGiftForPKMessage) {
            spannableStringBuilders = new InfoString((Message.SendGiftForPKMessage) message).getBuilders();
        } else if (message instanceof PublicInformResult.Data) {
            spannableStringBuilders = new InfoString((PublicInformResult.Data) message).getBuilders();
        } else if (message instanceof Message.LoveGroupTaskMessage) {
            spannableStringBuilders = new InfoString((Message.LoveGroupTaskMessage) message).getBuilders();
        } else if (message instanceof Message.JoinGroupTipString) {
            spannableStringBuilders = new InfoString((Message.JoinGroupTipString) message).getBuilders();
        } else if (message instanceof Message.SparkMessage) {
            spannableStringBuilders = new InfoString((Message.SparkMessage) message).getBuilders();
        }
        return spannableStringBuilders;
    }

    public void clearMessages() {
        if (messages != null) {
            // Empties the list in place, so the adapter keeps the same reference.
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            // Jumps to the newest row.
            this.setSelection(adapter.getCount() - 1);
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // Nothing to do when the star is switched.
        } else if (IssueKey.CHAT_PAGE_CHANGE.equals(key)) {
            this.setSelection(adapter.getCount() - 1);
        } else if (IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE.equals(key) || IssueKey.UPDATE_STYLE.equals(key)) {
            // A style change refreshes the shared colors and the adapter's colors, then rebuilds
            // every item's lines from its payload. Payloads that buildSpannables does not handle
            // get null lines, so the adapter rebuilds them with the new colors. A text-size change
            // only redraws.
            if (IssueKey.UPDATE_STYLE.equals(key)){
                CommonData.refreshColors();
                adapter.updateColors();
                for (int i = 0; i < messages.size();i++){
                    ChatItemModel model = messages.get(i);
                    SpannableStringBuilder[] spannableStringBuilders = buildSpannables(model.getPayload());
                    model.setLines(spannableStringBuilders);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isMoved = false;
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Straight-line distance from down to up. For example, moves of 3 and 4 pixels give 5,
            // which counts as a tap when the slop is above 5. The event still reaches ListView, so
            // scrolling keeps working.
            float x = event.getX() - downX;
            float y = event.getY() - downY;
            double distance = Math.sqrt((x * x + y * y));
            isMoved = distance >= touchSlop;
            // A tap without movement sends a heart
            if (callListener != null && !isMoved) {
                callListener.sendHeart();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Also hands the listener to the adapter, which passes it to the user message builder.
     */
    public void setCallListener(ChatViewCallListener callListener) {
        this.callListener = callListener;
        adapter.setCallListener(callListener);
    }


    /**
     * In this file messageArrived follows each addMessage and sendHeart follows a tap; the
     * adapters pass the listener on to the line builders.
     */
    public interface ChatViewCallListener {

        void messageArrived();

        void clickLink(String url);

        void setLargeChatView(SpannableStringBuilder spannableStringBuilder);

        void sendHeart();

    }
}
