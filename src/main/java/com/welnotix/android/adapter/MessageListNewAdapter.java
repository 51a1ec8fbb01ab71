package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.result.ConversationListResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.common.waterdrop.DropCover;
import com.welnotix.android.widget.dialog.MessageDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Binds one line per Conversation taken from dataResult, read as a ConversationListResult. Only
 * tags 1 and 2 fill in the cover, title, message and level. Tag 3 rows are the only ones that
 * cannot be deleted by long press.
 */
public class MessageListNewAdapter extends BaseRecyclerViewAdapter {

    /**
     * Mode 0 is the only mode that shows the live flag. Mode 2 swaps the mic icon for 14dp star
     * icons and adds the "star_from_leida" extra when opening a conversation.
     */
    int mode = 0;

    public final int TYPE_FRIEND_CHAT = 1;
    public final int TYPE_STAR_LIVE = 2;
    MessageDialog.ItemOnClickListener itemClickListener;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setItemClickListener(MessageDialog.ItemOnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_universal_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With a header, adapter position 0 is the header and data occupies positions
        // 1..getDataCount(). Without a header, data occupies 0..getDataCount()-1. These guards
        // drop anything outside that range.
        if (position >= getItemCount()) {
            return;
        }
        if (headerView != null ? position > getDataCount() : position >= getDataCount()) {
            return;
        }
        if (headerView != null && position <= 0) {
            return;
        }
        // Converts the adapter position to a data index. For example, with a header, position 3
        // maps to item 2.
        final int itemPosition = headerView == null ? position : position - 1;
        final Conversation conversation = ((ConversationListResult) dataResult).getDataList().get(itemPosition);
        final ViewHolder starViewHolder = (ViewHolder) holder;
        // The divider is hidden under the final data row only, and shown again on reuse.
        if (itemPosition == dataResult.getDataList().size() - 1) {
            starViewHolder.outerLine.setVisibility(View.GONE);
        } else {
            starViewHolder.outerLine.setVisibility(View.VISIBLE);
        }
        final Context context = starViewHolder.getContext();
        final StarItemHolder starHolder = starViewHolder.getStarHolder();
        starHolder.unreadBadge.setVisibility(conversation.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled holder clears the conversation it now shows. This path
        // keys the clear by fid and notifies FRIEND_MSG_COUNT_CHANGED.
        starHolder.unreadBadge.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDragComplete() {
                AppDataManager.getInstance(context).clearConversationUnreadCount(UserUtils.getUserId(), conversation.getFid());
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FRIEND_MSG_COUNT_CHANGED);
            }
        });
        if (conversation.getTag() == 1 || conversation.getTag() == 2) {
            ImageUtils.loadImage(starHolder.cover, conversation.getPic(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);

            String displayText = conversation.getFromName();
            int level;
            starHolder.titleText.setText(Html.fromHtml(displayText));

            // A message ending in "aac" is taken to be audio.
            String msg = conversation.getMessage();
            // Audio messages are shown as a placeholder text
            if (msg.endsWith("aac")) {
                msg = conversation.getFromName() + context.getString(R.string.send_an_audio_msg);
            }
            SpannableStringBuilder sb = new SpannableStringBuilder(msg);
            // Emoticons are resolved over the whole message, from 0 to sb.length().
            EmoticonUtils.loadEmoticon(context, starHolder.subText, sb, sb.length(), context.getResources().getColor(R.color.default_text));
            starHolder.subText.setText(sb);

            // Type 2 rows use the bean-count level. Star-live messages override it with the star
            // level.
            if (conversation.getType() == 2) {
                level = (int) LevelUtils.beanLevelOf(conversation.getBeanCount()).getLevel();

                if (conversation.isStarLiveMessage()) {
                    level = (int) conversation.getStarLevel();
                }

                if (mode == 2) {
                    if (conversation.isStarLiveMessage()) {
                        starHolder.micIcon.setImageResource(R.drawable.icon_mobile_star);
                    } else {
                        starHolder.micIcon.setImageResource(R.drawable.icon_mobile_star_other);
                    }
                    ViewGroup.LayoutParams layoutParams = starHolder.micIcon.getLayoutParams();
                    layoutParams.width = DisplayUtils.dpToPx(14);
                    layoutParams.height = DisplayUtils.dpToPx(14);
                    starHolder.micIcon.setLayoutParams(layoutParams);
                } else {
                    starHolder.micIcon.setImageResource(R.drawable.img_star);
                }

                bindLevelSpan(context, starHolder.levelText, level, true);
                starHolder.levelText.setVisibility(View.VISIBLE);
                starHolder.micIcon.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the flag's layout space. The time is written
                // only for a positive timestamp.
                if (conversation.isLive() && mode == 0) {
                    starHolder.liveFlag.setVisibility(View.VISIBLE);
                    starHolder.timeText.setVisibility(View.GONE);
                } else {
                    starHolder.liveFlag.setVisibility(View.INVISIBLE);
                    if (conversation.getTimeStamp() > 0) {
                        starHolder.timeText.setVisibility(View.VISIBLE);
                        starHolder.timeText.setText(TimeUtils.formatTime(conversation.getTimeStamp()));
                    }
                }

                // A positive friend state turns liveFlag into a 60x28dp button. State 2 shows the
                // applying label. This overrides the live flag and the time set above.
                if (conversation.getFriendState() > 0) {
                    starHolder.timeText.setVisibility(View.GONE);
                    starHolder.liveFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.micro_text_size));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starHolder.liveFlag.getLayoutParams();
                    String buttonText = context.getResources().getString(R.string.add_friend);
                    if (conversation.getFriendState() == 2) {
                        buttonText = context.getResources().getString(R.string.applying_button);
                    }
                    starHolder.liveFlag.setText(buttonText);
                    starHolder.liveFlag.setTextColor(context.getResources().getColor(R.color.white));

                    starHolder.liveFlag.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.color_btn_bg));
                    starHolder.liveFlag.getDelegate().setBackgroundPressColor(context.getResources().getColor(R.color.color_btn_pressed_bg));
                    starHolder.liveFlag.getDelegate().setCornerRadius(4);
                    starHolder.liveFlag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Only state 1 sends a request, so a button already in the applying
                            // state does nothing when clicked.
                            if (conversation.getFriendState() == 1) {
                                final String token = UserUtils.getAccessToken();
                                if (StringUtils.isEmpty(token)) {
                                    return;
                                }
                                // Disabled while the request is in flight so repeated taps cannot
                                // send duplicates. Both callbacks re-enable it.
                                v.setEnabled(false);
                                FriendAPI.addFriend(token, conversation.getFid(), "").enqueue(new RequestCallback<BaseResult>() {
                                    @Override
                                    public void onRequestSuccess(BaseResult result) {
                                        PromptUtils.showToast(R.string.success_to_add_friend_wait_to_check);
                                        v.setEnabled(true);
                                        // The local state and the shared MessageDialog.friendState
                                        // both move to 2. The row is then rebound so the button
                                        // shows the applying label.
                                        conversation.setFriendState(2);
                                        MessageDialog.friendState = 2;
                                        notifyItemChanged(itemPosition);
                                    }

                                    @Override
                                    public void onRequestFailure(BaseResult result) {
                                        // Known server codes get specific toasts. Any other code
                                        // goes to AppUtils.handleResultCode, and the generic
                                        // failure toast appears only when that returns false.
                                        if (result.getCode() == 30602) {
                                            PromptUtils.showToast(R.string.already_be_friends);
                                        } else if (result.getCode() == 30601) {
                                            PromptUtils.showToast(R.string.only_normal_friend_can_be_add);
                                        } else if (result.getCode() == 30609) {
                                            PromptUtils.showToast(R.string.nobody_can_add_friend);
                                        } else if (result.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                                            PromptUtils.showToast(R.string.add_friend_for_not_permission);
                                        } else if (!AppUtils.handleResultCode(result.getCode())) {
                                            PromptUtils.showToast(R.string.fail_to_add_friend);
                                        }
                                        v.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });

                    layoutParams.width = DisplayUtils.dpToPx(60);
                    layoutParams.height = DisplayUtils.dpToPx(28);
                    starHolder.liveFlag.setLayoutParams(layoutParams);
                    starHolder.liveFlag.setVisibility(View.VISIBLE);
                }
            } else {
                level = (int) LevelUtils.userLevelOf(conversation.getSpendCoin()).getLevel();
                bindLevelSpan(context, starHolder.levelText, level, false);
                starHolder.micIcon.setVisibility(View.GONE);
                starHolder.liveFlag.setVisibility(View.INVISIBLE);
                starHolder.timeText.setVisibility(View.VISIBLE);
                starHolder.timeText.setText(TimeUtils.formatTime(conversation.getTimeStamp()));
            }
        }

        // Star-live messages whose message state is false get no click or long-click handlers from
        // this bind.
        if (conversation.isStarLiveMessage() && !conversation.getMessageState()) {
            return;
        }
        starHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only tags 1 and 2 open ConversationActivity. Every tag still reaches the unread
                // clearing below.
                if (conversation.getTag() == 1 || conversation.getTag() == 2) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick();
                    }
                    Intent intent = new Intent(context, ConversationActivity.class);
                    intent.putExtra("from_user_name", conversation.getFromName());
                    intent.putExtra("from_user_id", conversation.getFid());
                    intent.putExtra("from_user_pic_url", conversation.getPic());
                    intent.putExtra("from_user_role_type", conversation.getType());
                    if (mode == 2) {
                        intent.putExtra("star_from_leida", true);
                    }
                    context.startActivity(intent);

                    if (conversation.getTag() == 2) {
                        try {
                            JSONObject properties = new JSONObject();
                            // The user id is reported only when it is positive.
                            if (UserUtils.getUserId() > 0) {
                                properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                            }
                            properties.put("type", SensorsConfig.StarLiveOpenType.LIVE_OPEN_NOTICE.getLabel());
                            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("star_live_open", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Unlike the drag path, this clears by cid and notifies
                // IM_NOTIFY_MSG_UNREAD_COUNT. The in-memory count is zeroed as well so a rebind
                // hides the badge.
                AppDataManager.getInstance(context).clearConversationUnreadCount(UserUtils.getUserId(), conversation.getCid());
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);
                conversation.setUnReadCount(0);
                // Analytics failures are printed and swallowed so they cannot interrupt the click.
                try {
                    JSONObject properties = new JSONObject();
                    if (UserUtils.getUserId() > 0) {
                        properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    }
                    if (conversation.getTag() == 1) {
                        properties.put("type", SensorsConfig.MessageCenterType.FRIEND_CHAT.getLabel());
                    } else if (conversation.getTag() == 2){
                        properties.put("type", SensorsConfig.MessageCenterType.STAR_LIVE_OPEN.getLabel());
                    }
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("message_center", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        starHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (conversation.getTag() != 3) {
                    StandardDialog dialog = new StandardDialog(context);
                    dialog.setTitle(R.string.im_apply_operate);
                    dialog.setMainContentText(R.string.im_conversation_delete_hint);
                    dialog.setConfirmText(R.string.delete);
                    dialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is removed from both the list and storage. A full refresh
                            // follows because every later position shifts.
                            dataResult.getDataList().remove(conversation);
                            AppDataManager.getInstance(context).deleteConversation(UserUtils.getUserId(), conversation.getCid());
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Draws the level as an image span laid over the 5-character placeholder "level". Star levels
     * use the default span with 14dp and padding 10. User levels use a 30dp-wide span up to level
     * 29 and 38dp from 30 upward.
     */
    private static void bindLevelSpan(Context context, TextView levelText, int level, boolean isStar) {
        Object span;
        int padding = 10;

        if (isStar) {
            span = LevelSpanUtils.createLevelSpanDefault(context, level, DisplayUtils.dpToPx(14), padding);
        } else {
            final int iconSize = DisplayUtils.dpToPx(14);
            int width = level <= 29 ? DisplayUtils.dpToPx(30) : DisplayUtils.dpToPx(38);
            span = LevelSpanUtils.createLevelSpan(context, level, levelText, width, iconSize);
        }

        String level_str = "level";
        SpannableStringBuilder builder = new SpannableStringBuilder(level_str);
        builder.setSpan(span, 0, level_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        levelText.setText(builder);
    }

    /**
     * The subtitle's left margin is zeroed once here, at creation, not on each bind.
     */
    class ViewHolder extends UltimateRecyclerviewViewHolder {

        private StarItemHolder starHolder;

        public View outerLine;

        public ViewHolder(final View itemView) {
            super(itemView);

            starHolder = new StarItemHolder(itemView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) starHolder.subText.getLayoutParams();
            layoutParams.leftMargin = 0;
            starHolder.subText.setLayoutParams(layoutParams);

            outerLine = itemView.findViewById(R.id.outer_line);
        }

        public final StarItemHolder getStarHolder() {
            return starHolder;
        }

    }

}
