/*
 * Renders each row of the public live chat list from the ChatItemModel list that MobileChatView
 * fills and hands over through setMessages. getView reuses recycled rows through a ViewHolder and
 * builds a row's spannable lines from its payload only when the item has none cached, then stores
 * them back on the item. The payload type then decides whether the text goes into a framed bubble,
 * with a background and an optional badge icon, or into a plain text view. Colors come from
 * updateColors, which has to run again after a room style change and before the list is redrawn.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.LinkMovementClickMethod;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.InfoString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.UserMessageString;

import java.util.List;

import pl.droidsonroids.gif.GifSpan;

public class MobileChatAdapter extends SimpleBaseAdapter {

    /**
     * Converted to pixels once when the class loads. Negative tiny and small margins push the
     * badge icon past the bubble's edge, and the right paddings leave room for it.
     */
    private static final int marginTinyDp =  DisplayUtils.dpToPx(3);
    private static final int marginSmallDp =  DisplayUtils.dpToPx(6);
    private static final int paddingMediumDp =  DisplayUtils.dpToPx(8);
    private static final int paddingLargeDp =  DisplayUtils.dpToPx(12);
    private static final int paddingXLargeDp =  DisplayUtils.dpToPx(24);

    /**
     * Only textColor has an initializer; bgColor is 0 until updateColors runs, which the
     * constructor does right away.
     */
    private int bgColor, textColor = Color.WHITE;
    private Context context;
    private List<ChatItemModel> messages;
    private MobileChatView.ChatViewCallListener callListener;

    public MobileChatAdapter(Context context) {
        this.context = context;
        updateColors();
    }

    /**
     * The WHITE room style gives color_mobile_text on white bubbles, and any other style gives
     * white text on color_mobile_button_bg. Only the fields change, so rows already on screen keep
     * their old colors until the list is notified.
     */
    public void updateColors(){
        if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE){
            textColor = context.getResources().getColor(R.color.color_mobile_text);
            bgColor = Color.WHITE;
        }else{
            textColor = Color.WHITE;
            bgColor = context.getResources().getColor(R.color.color_mobile_button_bg);
        }
    }

    /**
     * Keeps the caller's list reference, so appends and removals made by the owner appear after
     * notifyDataSetChanged. A null list makes getCount return 0.
     */
    public void setMessages(List<ChatItemModel> messages) {
        this.messages = messages;
    }

    public void setCallListener(MobileChatView.ChatViewCallListener listener) {
        this.callListener = listener;
    }

    @Override
    public int getCount() {
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = null;
        ViewHolder holder = null;
        // On first use the row is inflated and its three children are cached in the holder;
        // recycled rows get the holder back from the tag. Slot 0 is the framed text view, slot 1
        // the plain text view and slot 2 the badge icon.
        if (convertView == null) {
            view = View.inflate(context, R.layout.layout_message_list_item_2, null);
            holder = new ViewHolder();
            holder.views[1] = view.findViewById(R.id.id_live_message_text);
            holder.views[0] = view.findViewById(R.id.id_live_message_text_bg);
            holder.views[2] = view.findViewById(R.id.id_live_message_bg_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        TextView textView = (TextView) holder.views[1];
        // Removes any broadcast click handler left on this recycled row; only broadcast rows set
        // one again below.
        textView.setOnClickListener(null);

        Object payload = null;
        SpannableStringBuilder[] texts = null;
        // A null list or an out-of-range position gives a null item, which leaves payload and
        // texts null and returns the row unchanged.
        final ChatItemModel item = this.messages != null && position >= 0 && position < messages.size()
                ? this.messages.get(position) : null;

        if (item != null) {
            payload = item.getPayload();
            texts = item.getLines();
        }
        // Lines are built only when none are cached. For a MessageTemplate, renderDefault fills
        // the text view and the content array is then read back from the same MessageUtils
        // instance, so those two calls must stay in this order. Payload types not matched here
        // leave texts null, and nothing is drawn.
        if (texts == null) {
            if (payload instanceof Message.ReceiveModel) {
                Message.ReceiveModel receiveModel = (Message.ReceiveModel) payload;
                UserMessageString userMessageString = new UserMessageString(receiveModel, (TextView) holder.views[0], callListener);
                texts = userMessageString.getBuilders();
            } else if (payload instanceof Message.BroadCastModel) {
                InfoString infoString = new InfoString((Message.BroadCastModel) payload, textView);
                texts = infoString.getBuilders();
            } else if (payload instanceof MessageTemplate) {
                MessageUtils.getInstance().renderDefault(context, textView, (MessageTemplate) payload);
                texts = MessageUtils.getInstance().getContentArray();
            }

            // Later binds of this item reuse these builders. MobileChatView resets them on a style
            // change, so they are rebuilt here with the new colors.
            if (item != null) {
                item.setLines(texts);
            }
        }

        // User messages are framed with the frame id they carry. Templates whose source is 11 get
        // frame 5, join-group tips get frame 6, and broadcasts stay plain but open a
        // GoToLiveDialog when tapped.
        boolean isFrame = false;
        int frameId = 0;
        if (payload instanceof Message.ReceiveModel) {
            isFrame = true;
            frameId = ((Message.ReceiveModel) payload).getChatFrame();
        } else {
            if (payload instanceof Message.BroadCastModel) {
                final Message.BroadCastModel broadCastModel = (Message.BroadCastModel) payload;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The closed-room flag is read when the row is tapped, not when it is
                        // bound.
                        if (!LiveCommonData.isRoomCloseFlag()) {
                            int color = context.getResources().getColor(R.color.color_mobile_marquee);
                            new GoToLiveDialog(context, broadCastModel, color,
                                    SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                        }
                    }
                });
            } else if (payload instanceof MessageTemplate && ((MessageTemplate) payload).getSource() == 11) {
                isFrame = true;
                frameId = 5;
            } else if (payload instanceof Message.JoinGroupTipString) {
                isFrame = true;
                frameId = 6;
            }
        }

        // Any exception in here is logged and dropped, so the row is returned with whatever had
        // been set before it.
        if (texts != null) {
            try {
                if (isFrame) {
                    // Every frame branch sets the background, right padding and icon visibility
                    // again, because the row may be recycled from a different frame.
                    holder.views[1].setVisibility(View.GONE);
                    holder.views[0].setVisibility(View.VISIBLE);
                    final View bgView = holder.views[0];
                    // Drops a join-group handler a recycled row may still carry; only frame 6 adds
                    // it back.
                    bgView.setOnClickListener(null);
                    ImageView iconView = (ImageView) holder.views[2];
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    // Frames 1 to 4 use a bordered shape with a badge pinned by negative margins.
                    // Frame 3 also shifts the badge up, and frame 4 pushes it 6dp right instead of
                    // 3dp. Any id outside 1 to 6, such as 0, falls to the black default.
                    if (frameId == 1) {
                        bgView.setBackgroundResource(R.drawable.mobile_shape_round_silver_border);
                        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop(), paddingLargeDp, bgView.getPaddingBottom());
                        iconView.setImageResource(R.drawable.icon_chat_bubble_silver_star);
                        params.setMargins(0, 0, -marginTinyDp, 0);
                        iconView.setLayoutParams(params);
                        iconView.setVisibility(View.VISIBLE);

                    } else if (frameId == 2) {
                        bgView.setBackgroundResource(R.drawable.mobile_shape_round_golden_border);
                        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop(), paddingLargeDp, bgView.getPaddingBottom());
                        iconView.setImageResource(R.drawable.icon_chat_bubble_gold_star);
                        params.setMargins(0, 0, -marginTinyDp, 0);
                        iconView.setLayoutParams(params);
                        iconView.setVisibility(View.VISIBLE);

                    } else if (frameId == 3) {
                        bgView.setBackgroundResource(R.drawable.mobile_shape_round_platinum_border);
                        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop(), paddingLargeDp, bgView.getPaddingBottom());
                        iconView.setImageResource(R.drawable.icon_chat_bubble_plat_diamond);
                        params.setMargins(0, -marginTinyDp, -marginTinyDp, 0);
                        iconView.setLayoutParams(params);
                        iconView.setVisibility(View.VISIBLE);

                    } else if (frameId == 4) {
                        bgView.setBackgroundResource(R.drawable.mobile_shape_round_king_border);
                        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop(), paddingLargeDp, bgView.getPaddingBottom());
                        iconView.setImageResource(R.drawable.icon_chat_bubble_king_crown);
                        params.setMargins(0, 0, -marginSmallDp, 0);
                        iconView.setLayoutParams(params);
                        iconView.setVisibility(View.VISIBLE);
                    } else if (frameId == 5) {
                        bgView.setBackgroundResource(R.drawable.mobile_shape_round_pink_bg);
                        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop(), paddingMediumDp, bgView.getPaddingBottom());
                        iconView.setVisibility(View.GONE);
                    } else if (frameId == 6) {
                        bgView.setBackgroundResource(R.drawable.mobile_shape_round_purple_bg);
                        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop(), paddingXLargeDp, bgView.getPaddingBottom());
                        iconView.setImageResource(R.drawable.love_group_chat_tip);
                        params.setMargins(0, marginSmallDp, marginSmallDp, 0);
                        iconView.setLayoutParams(params);
                        iconView.setVisibility(View.VISIBLE);
                        // Raises ISSUE_MOBILE_SHOW_LOVE_GROUP only while the room is open and the
                        // user has no love group; both flags are read at tap time.
                        bgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!LiveCommonData.isRoomCloseFlag()) {
                                    if (!LiveCommonData.hasLoveGroup()) {
                                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_LOVE_GROUP);
                                    }
                                }
                            }
                        });
                    } else {
                        bgView.setBackgroundResource(R.drawable.mobile_shape_round_black_bg);
                        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop(), paddingMediumDp, bgView.getPaddingBottom());
                        iconView.setVisibility(View.GONE);
                    }
                    // Tints the shape with the style's bubble color for every frame except 5 and
                    // 6, whose pink and purple backgrounds keep their own fill. The cast expects a
                    // GradientDrawable background.
                    if (frameId != 5 && frameId != 6){
                        ((GradientDrawable) bgView.getBackground()).setColor(bgColor);
                    }
                } else {
                    // Hides the bubble and the icon so nothing from an earlier framed use of this
                    // row stays visible.
                    holder.views[0].setVisibility(View.GONE);
                    holder.views[1].setVisibility(View.VISIBLE);
                    holder.views[2].setVisibility(View.GONE);
                }
                // The text size is read from the pending flag on every bind, so a text-size change
                // only needs a notifyDataSetChanged.
                if (LiveCommonData.isPendingFlag()) {
                    ((TextView) holder.views[isFrame ? 0 : 1]).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
                } else {
                    ((TextView) holder.views[isFrame ? 0 : 1]).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.small_text_size));
                }
                ((TextView) holder.views[isFrame ? 0 : 1]).setTextColor(textColor);

                final SpannableStringBuilder sb = new SpannableStringBuilder();

                // Joins the non-null lines into one builder. Each GifSpan is pointed at the view
                // that now shows it, because cached lines are reused across recycled rows.
                for (int i = 0; i < texts.length; i++) {
                    if (texts[i] == null) continue;
                    GifSpan gifs[] = texts[i].getSpans(0, texts[i].length(), GifSpan.class);
                    if (gifs != null) {
                        for (GifSpan gif : gifs) {
                            gif.updateView(holder.views[isFrame ? 0 : 1]);
                        }
                    }
                    sb.append(texts[i]);
                }

                ((TextView) holder.views[isFrame ? 0 : 1]).setText(sb, TextView.BufferType.SPANNABLE);
                ((TextView) holder.views[isFrame ? 0 : 1]).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                ((TextView) holder.views[isFrame ? 0 : 1]).setMovementMethod(LinkMovementClickMethod.getInstance());
                sb.clearSpans();
                sb.clear();
            } catch (Exception e) {
                LogUtils.debug("error", e.getMessage());
            }
        }

        return view;
    }

    class ViewHolder {
        public View[] views = new View[3];
    }
}
