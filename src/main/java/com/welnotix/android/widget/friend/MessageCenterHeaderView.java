package com.welnotix.android.widget.friend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.waterdrop.DropCover;
import com.welnotix.android.widget.common.waterdrop.WaterDrop;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Header of the message center with three fixed rows: operation, system and friend-apply. Each row
 * reads the current user's conversation 9, 8 or 3 from AppDataManager.
 */
public class MessageCenterHeaderView extends LinearLayout implements OnDataChangeObserver{

    private WaterDrop operationBadge = null;
    private WaterDrop systemBadge = null;
    private WaterDrop friendApplyBadge = null;
    private TextView operationText = null;
    private TextView systemText = null;
    private TextView friendApplyText = null;

    private String lastOperationMessage;

    public MessageCenterHeaderView(Context context) {
        super(context);
        setupViews(context);
    }

    public MessageCenterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observers live only while attached. removeObserver(this) on detach drops all keys at
        // once.
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NEW_FRIEND_APPLY_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_ALL_UNREAD_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.FRIEND_MSG_COUNT_CHANGED, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
    }

    /**
     * Regaining focus re-reads all three rows, so counts cleared by the screens this view opens
     * show up on return.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus){
            this.refresh();
        }
    }

    public void refresh(){
        this.updateSysOperation();
        this.updateSysMsg();
        this.updateFriendApplyMsg();
    }

    /**
     * With no conversation, the text is cleared and hidden but the badge keeps its state. With an
     * empty message, the text keeps its previous value and visibility.
     */
    public void updateSysOperation(){
        Conversation sysOperation = AppDataManager.getInstance(BaseApplication.getInstance()).getConversation(UserUtils.getUserId(), 9L);
        if(sysOperation != null) {
            int unreadCount = sysOperation.getUnReadCount();
            // Kept so the click handler can send it as the analytics title.
            this.lastOperationMessage = sysOperation.getMessage();
            operationBadge.setVisibility(unreadCount > 0 ? VISIBLE : GONE);

            if(!TextUtils.isEmpty(lastOperationMessage)) {
                operationText.setText(lastOperationMessage);
                operationText.setVisibility(VISIBLE);
            }
        }else{
            operationText.setText("");
            operationText.setVisibility(GONE);
        }
    }

    public void updateSysMsg(){
        Conversation sysMsg = AppDataManager.getInstance(BaseApplication.getInstance()).getConversation(UserUtils.getUserId(), 8L);
        if(sysMsg != null) {
            int unreadCount = sysMsg.getUnReadCount();
            String lastMessage = sysMsg.getMessage();
            systemBadge.setVisibility(unreadCount > 0 ? VISIBLE : GONE);

            if(!TextUtils.isEmpty(lastMessage)) {
                systemText.setText(lastMessage);
                systemText.setVisibility(VISIBLE);
            }
        }else{
            systemText.setText("");
            systemText.setVisibility(GONE);
        }
    }

    public void updateFriendApplyMsg(){
        Conversation friendApplyMsg = AppDataManager.getInstance(BaseApplication.getInstance()).getConversation(UserUtils.getUserId(), 3L);
        if(friendApplyMsg != null) {
            int unreadCount = friendApplyMsg.getUnReadCount();
            String applyMessage = friendApplyMsg.getMessage();
            friendApplyBadge.setVisibility(unreadCount > 0 ? VISIBLE : GONE);

            if(!TextUtils.isEmpty(applyMessage)) {
                friendApplyText.setText(applyMessage);
                friendApplyText.setVisibility(VISIBLE);
            }
        }else{
            friendApplyText.setText("");
            friendApplyText.setVisibility(GONE);
        }
    }

    /**
     * Only these two keys trigger an update; any other key is ignored here.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if(IssueKey.IM_NOTIFY_SYS_OPERATION.equals(key)){
            this.updateSysOperation();
        }else if(IssueKey.IM_NOTIFY_SYS_MSG.equals(key)){
            this.updateSysMsg();
        }
    }

    /**
     * Inflates with this as root. The three rows reuse one item layout, so child ids are looked up
     * inside each row view, not on the header.
     */
    private void setupViews(Context context){
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.header_view_msg_center,this);

        View systemMsgView = findViewById(R.id.layout_system_message);
        systemMsgView.findViewById(R.id.img_user_level).setVisibility(GONE);
        TextView subTextView = (TextView)systemMsgView.findViewById(R.id.id_sub_text);
        // Assumes id_sub_text sits in a parent whose params carry margins; otherwise the cast
        // throws. Its left margin is zeroed because the level icon next to it is hidden.
        ViewGroup.MarginLayoutParams paramsSub= (ViewGroup.MarginLayoutParams) subTextView.getLayoutParams();
        paramsSub.leftMargin = 0;
        subTextView.setLayoutParams(paramsSub);
        systemMsgView.findViewById(R.id.outer_line).setVisibility(VISIBLE);
        systemMsgView.setOnClickListener(itemClickListener);
        ((ImageView)systemMsgView.findViewById(R.id.star_cover)).setImageResource(R.drawable.ic_sys_notice);
        ((TextView)systemMsgView.findViewById(R.id.id_star_title)).setText(R.string.system_message);
        systemText = (TextView)systemMsgView.findViewById(R.id.id_sub_text);
        systemText.setVisibility(GONE);
        ((TextView)systemMsgView.findViewById(R.id.txt_conversation_msg_time)).setText("");
        systemBadge = (WaterDrop)systemMsgView.findViewById(R.id.water_drop_friend_msg_unread_count);
        systemBadge.setVisibility(GONE);
        // Dragging the system badge away only resets the cached notice count to 0 and broadcasts.
        // The stored conversation unread count is left unchanged.
        systemBadge.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public final void onDragComplete() {
                Cache.setNewSysNoticeCount(0);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SYS_NOTICE_COUNT_CHANGED);
            }
        });


        View systemOperationMsgView = findViewById(R.id.layout_operation_message);
        systemOperationMsgView.findViewById(R.id.img_user_level).setVisibility(GONE);
        TextView subTextViewOp = (TextView)systemOperationMsgView.findViewById(R.id.id_sub_text);
        ViewGroup.MarginLayoutParams paramsOp =(ViewGroup.MarginLayoutParams)subTextViewOp.getLayoutParams();
        paramsOp.leftMargin = 0;
        subTextViewOp.setLayoutParams(paramsOp);
        systemOperationMsgView.setOnClickListener(itemClickListener);
        ((ImageView)systemOperationMsgView.findViewById(R.id.star_cover)).setImageResource(R.drawable.ic_system_operation);
        ((TextView)systemOperationMsgView.findViewById(R.id.id_star_title)).setText(R.string.operation_message);
        operationText = (TextView)systemOperationMsgView.findViewById(R.id.id_sub_text);
        operationText.setVisibility(GONE);
        systemOperationMsgView.findViewById(R.id.txt_conversation_msg_time).setVisibility(GONE);
        operationBadge = (WaterDrop)systemOperationMsgView.findViewById(R.id.water_drop_friend_msg_unread_count);
        operationBadge.setVisibility(GONE);
        systemOperationMsgView.findViewById(R.id.outer_line).setVisibility(VISIBLE);
        // Only the operation row shows the official tag.
        systemOperationMsgView.findViewById(R.id.id_official_tag).setVisibility(VISIBLE);

        View friendApplyMsgView = findViewById(R.id.layout_add_friend_message);
        friendApplyMsgView.findViewById(R.id.img_user_level).setVisibility(GONE);
        TextView subTextViewFriend = (TextView)friendApplyMsgView.findViewById(R.id.id_sub_text);
        ViewGroup.MarginLayoutParams paramsFriend = (ViewGroup.MarginLayoutParams) subTextViewFriend.getLayoutParams();
        paramsFriend.leftMargin = 0;
        subTextViewFriend.setLayoutParams(paramsFriend);
        friendApplyMsgView.setOnClickListener(itemClickListener);
        ((ImageView)friendApplyMsgView.findViewById(R.id.star_cover)).setImageResource(R.drawable.ic_friend_apply);
        ((TextView)friendApplyMsgView.findViewById(R.id.id_star_title)).setText(R.string.friend_apply);
        friendApplyText = (TextView)friendApplyMsgView.findViewById(R.id.id_sub_text);
        friendApplyText.setVisibility(GONE);
        friendApplyMsgView.findViewById(R.id.txt_conversation_msg_time).setVisibility(GONE);
        friendApplyBadge = (WaterDrop)friendApplyMsgView.findViewById(R.id.water_drop_friend_msg_unread_count);
        friendApplyBadge.setVisibility(GONE);

    }

    /**
     * Shared by the three rows and dispatched on the row's view id.
     */
    private OnClickListener itemClickListener=new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Logged-out users go to login only: nothing is cleared, nothing is tracked and no
            // broadcast is sent.
            if(!UserUtils.isLoggedIn()){
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            switch(v.getId()){
                case R.id.layout_operation_message: {
                    // Unread is cleared before the screen opens, so the refresh on return shows
                    // the badge hidden.
                    AppDataManager.getInstance(getContext()).clearConversationUnreadCount(UserUtils.getUserId(), 9L);
                    Intent intent = new Intent(getContext(), ConversationActivity.class);
                    intent.putExtra("from_user_name", BaseApplication.getInstance().getString(R.string.operation_message));
                    // The id passed to the conversation screen (101, or 100 for the system row)
                    // differs from the conversation id used for unread counts (9, or 8).
                    intent.putExtra("from_user_id", 101L);
                    getContext().startActivity(intent);

                    // Analytics errors are caught, so they never affect navigation, which has
                    // already started.
                    try {
                        JSONObject properties = new JSONObject();
                        // user_memeid is added only for a positive user id.
                        if (UserUtils.getUserId() > 0) {
                            properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                        }
                        properties.put("type", SensorsConfig.MessageCenterType.OPERATION_MESSAGE.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("message_center", properties);

                        JSONObject operation_message = new JSONObject();
                        if (UserUtils.getUserId() > 0) {
                            operation_message.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                        }
                        operation_message.put("title", lastOperationMessage);
                        operation_message.put("type", SensorsConfig.OperationMessageType.MESSAGE_CHECK.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("operation_message", operation_message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.layout_system_message: {
                    AppDataManager.getInstance(getContext()).clearConversationUnreadCount(UserUtils.getUserId(), 8L);
                    Intent intent = new Intent(getContext(), ConversationActivity.class);
                    intent.putExtra("from_user_name", BaseApplication.getInstance().getString(R.string.system_message));
                    intent.putExtra("from_user_id", 100L);
                    getContext().startActivity(intent);
                    try {
                        JSONObject properties = new JSONObject();
                        if(UserUtils.getUserId() > 0)
                            properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                        properties.put("type", SensorsConfig.MessageCenterType.SYSTEM_MESSAGE.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("message_center", properties);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.layout_add_friend_message: {
                    AppDataManager.getInstance(getContext()).clearConversationUnreadCount(UserUtils.getUserId(), 3L);
                    getContext().startActivity(new Intent(getContext(), FriendApplyActivity.class));
                    try {
                        JSONObject properties = new JSONObject();
                        if(UserUtils.getUserId() > 0)
                            properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                        properties.put("type", SensorsConfig.MessageCenterType.FRIEND_APPLY.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("message_center", properties);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }

            // Runs after every click by a logged-in user, including unknown ids, so other
            // listeners recount unread totals.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);
        }
    };



}
