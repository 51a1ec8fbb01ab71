/*
 * Shows gift and broadcast messages in a live room as a scrolling ticker strip. Events arrive from
 * the DataChangeNotification bus in onDataChanged, are filtered and queued on the inner
 * MarqueeLayout, and that layout later calls onChildViewBuild to turn each queued object into a
 * row view. The strip makes itself visible when it queues a message. It hides when the layout
 * reports its scroll finished, when the activity resumes, or when clean-screen mode starts.
 * marqueeEnabled is the state shared between the clean-screen events and the queueing branches,
 * and observers are registered on attach and removed on detach.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.live.marquee.spannable_string.BroadCastString;
import com.welnotix.android.widget.live.marquee.spannable_string.MarqueeString;

public class MobileGiftMarqueeView extends LinearLayout implements OnDataChangeObserver, MarqueeLayout.OnChildViewBuildListener {
    private MarqueeLayout marqueeLayout;

    private int giftIconRes;
    private int broadcastIconRes;

    private final String fishTag = "fish";
    private final String niuniuTag = "niuniu";
    private final String marqueeRecommendKey = "room_recommend.marquee";
    /**
     * Cleared while clean-screen mode is on; both queueing branches check it, so messages that
     * arrive in that mode are dropped rather than kept for later.
     */
    private boolean marqueeEnabled = true;
    /**
     * Read in onDataChanged to decide which room styles replace the strip's background.
     */
    private boolean useDefaultBackground = true;

    public MobileGiftMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated children must contain a MarqueeLayout with id marquee; it is initialised
        // before its listeners are attached, and this view becomes its row builder.
        marqueeLayout = (MarqueeLayout) findViewById(R.id.marquee);
        marqueeLayout.init();
        marqueeLayout.setOnChildViewBuildListener(this);
        marqueeLayout.setOnScrollCompletedListener(new MarqueeLayout.OnScrollCompletedListener() {
            @Override
            public void onScrollCompleted() {
                // GONE rather than INVISIBLE, so the strip gives up its layout space once the
                // layout reports that scrolling is done.
                setVisibility(View.GONE);
            }
        });
        marqueeLayout.getContainerWidth();
        giftIconRes = R.drawable.icon_gift_marquee_mobile;
        broadcastIconRes = R.drawable.icon_broadcast_mobile;

        // These are static fields on MarqueeString, so the colours set here apply to every
        // MarqueeString in the process, not just to this view's rows.
        MarqueeString.nameColor = getResources().getColor(R.color.marquee_yellow);
        MarqueeString.textColor = getResources().getColor(R.color.white);
        MarqueeString.normalColor = getResources().getColor(R.color.white);
        MarqueeString.highlightColor = getResources().getColor(R.color.white);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDataChanged tells these six keys apart by key, and the detach path removes this
        // observer with a single call.
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_TEMPLATE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.LIVE_ACTIVITY_RESUME, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.UPDATE_STYLE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // setBackground exists only from API 16. This block runs for every observed key before the
        // key dispatch below, so each event also refreshes the background for the current room
        // style.
        if (Build.VERSION.SDK_INT >= 16) {
            if((LiveCommonData.getRoomStyle() == RoomStyleType.NIGHT)) {
                if(!useDefaultBackground) {
                    setBackground(getResources().getDrawable(R.drawable.marquee_mobile_bg_shape));
                }
            } else {
                // With useDefaultBackground true, WHITE rooms get the white drawable and every
                // other non-night style gets the default shape.
                if(useDefaultBackground) {
                    if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE) {
                        setBackground(getResources().getDrawable(R.drawable.marqueue_bg_white));
                    } else {
                        setBackground(getResources().getDrawable(R.drawable.marquee_bg_shape));
                    }
                }
            }
        }
        // The value is cast without a type check, so anything else posted under MESSAGE_TEMPLATE
        // would throw ClassCastException. Only templates with type 1 and style 0 are queued; all
        // others are ignored.
        if (IssueKey.MESSAGE_TEMPLATE.equals(key) && LiveCommonData.isShowGiftMarquee()) {
            MessageTemplate message = (MessageTemplate) value;
            if (marqueeEnabled && message.getType() == 1 && message.getStyle() == 0) {
                marqueeLayout.addMessage(value);
                setVisibility(VISIBLE);
            }

        } else if (IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY.equals(key) && LiveCommonData.isShowBroadcastMarquee()) {
            // Broadcast values are queued as they are; onChildViewBuild later picks the rendering
            // from their runtime class.
            if (marqueeEnabled) {
                marqueeLayout.addMessage(value);
                setVisibility(VISIBLE);
            }

        } else if (IssueKey.LIVE_ACTIVITY_RESUME.equals(key) && LiveCommonData.isShowGiftMarquee()) {
            // Only visibility changes here; nothing in this branch touches the layout's queue.
            if(getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {

            setVisibility(View.GONE);
            marqueeEnabled = false;
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
            // Reappears only if the layout is still scrolling a message; otherwise it stays hidden
            // until the next queued message sets it visible.
            if (marqueeLayout.isRunning) {
                setVisibility(View.VISIBLE);
            }
            marqueeEnabled = true;
        }
    }

    @Override
    public View onChildViewBuild(final Object msg, View rootView) {
        GiftTextEffectViewHolder holder = null;
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.layout_mobile_marquee_item, null);
            holder = new GiftTextEffectViewHolder(rootView);
            rootView.setTag(holder);
        }
        holder = (GiftTextEffectViewHolder) rootView.getTag();
        holder.subText.setText("");
        holder.giftBadge.setVisibility(GONE);
        // Default icon. It switches to the broadcast icon for template source 6 and for
        // BroadCastModel, while WeekStarMarquee rows keep the gift icon.
        int iconRes = giftIconRes;
        if (msg instanceof MessageTemplate) {
            final MessageTemplate template = (MessageTemplate) msg;

            // getContent is read straight after render, and that same builder is both the text
            // shown and the text later passed to the room dialog.
            MessageUtils.getInstance().render(getContext(), holder.marqueeText, template, DisplayUtils.dpToPx(20));
            final SpannableStringBuilder content = MessageUtils.getInstance().getContent();
            holder.marqueeText.setText(content);

            if (template.getSource() == 6) {
                iconRes = broadcastIconRes;
            } else {
                iconRes = giftIconRes;
            }

            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String data = template.getHref();

                    // Clicks do nothing in live show mode or when the template carries no href.
                    if (LiveCommonData.isLiveShowMode() || StringUtils.isEmpty(data)) {
                        return;
                    }

                    // The href is split into a type and a value. An empty type means the value is
                    // a URL opened in BannerActivity with an empty title and sharing hidden. Type
                    // room means the value is a numeric room id, and any other type is ignored.
                    String imgType = MessageUtils.getInstance().getImgType(data);
                    String imgValue = MessageUtils.getInstance().getImgValue(data);

                    if (StringUtils.isEmpty(imgType)) {
                        // 我们要进入一个url界面
                        Intent intent = new Intent(getContext(), BannerActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("click_url", imgValue);
                        intent.putExtra("hide_share", true);
                        getContext().startActivity(intent);
                    } else if (StringUtils.equals(imgType, "room")) {
                        // 我们要切换到一个直播间
                        try {
                            // 从imgValue中取ROOM ID
                            long roomId = Long.parseLong(imgValue);
                            // If the value was not numeric, parseLong has already thrown, and the
                            // catch below skips the dialog so the click does nothing.
                            GoToLiveDialog dialog = new GoToLiveDialog(getContext(), content, roomId, RoomType.MOBILE, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        } else if (msg instanceof Message.WeekStarMarquee) {
            final Message.WeekStarMarquee message = (Message.WeekStarMarquee) msg;
            // The room id and span are captured when the row is built, so the click opens the room
            // of this message.
            final long roomId = message.getData().getStar().getRoomId();
            final SpannableStringBuilder span = new BroadCastString(getContext(), msg);
            int fontColor = getResources().getColor(R.color.white_color_80p);
            // Emoticons are loaded into the span with 80% white before it is set on the text view,
            // then loaded again with 80% black after it.
            EmoticonUtils.loadEmoticon(getContext(), holder.marqueeText, span, span.length(),
                    fontColor);
            holder.marqueeText.setText(span);
            fontColor = getResources().getColor(R.color.black_color_80p);
            EmoticonUtils.loadEmoticon(getContext(), holder.marqueeText, span, span.length(),
                    fontColor);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LiveCommonData.isLiveShowMode()) {
                        GoToLiveDialog dialog = new GoToLiveDialog(getContext(), span, roomId, RoomType.STAR, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK);
                        dialog.show();
                    }
                }
            });
        } else if (msg instanceof Message.BroadCastModel) {  //广播
            // Broadcast rows show the broadcast icon and open the room id and room type carried in
            // the message data, not a fixed room type.
            iconRes = broadcastIconRes;
            final Message.BroadCastModel.Data broadCastModel = ((Message.BroadCastModel)msg).getData();
            final SpannableStringBuilder span = new BroadCastString(getContext(), msg);
            int fontColor = getResources().getColor(R.color.white_color_80p);
            EmoticonUtils.loadEmoticon(getContext(), holder.marqueeText, span, span.length(),
                    fontColor);
            holder.marqueeText.setText(span);
            fontColor = getResources().getColor(R.color.black_color_80p);
            EmoticonUtils.loadEmoticon(getContext(), holder.marqueeText, span, span.length(),
                    fontColor);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!LiveCommonData.isLiveShowMode()) {
                        GoToLiveDialog dialog = new GoToLiveDialog(getContext(), span, broadCastModel.getRoomId(), broadCastModel.getRoomType(), SensorsConfig.VideoChannelType.MARQUEE_ONCLICK);
                        dialog.show();
                    }
                }
            });
        }
        // Set last, so the icon chosen for this message replaces whatever a recycled row was
        // showing.
        holder.giftIcon.setImageResource(iconRes);

        return rootView;
    }

    /**
     * Caches the four child views of a row so recycled rows skip the lookups; the constructor also
     * gives the icon the gift image as its starting state.
     */
    private class GiftTextEffectViewHolder {
        public GiftTextEffectViewHolder(View parent) {
            giftIcon = (ImageView) parent.findViewById(R.id.id_gift_item_icon);
            marqueeText = (TextView) parent.findViewById(R.id.txt_marquee_msg);
            giftBadge = (ImageView) parent.findViewById(R.id.id_gift_icon);
            subText = (TextView) parent.findViewById(R.id.txt_sub_msg);

            giftIcon.setImageResource(giftIconRes);
        }

        private ImageView giftIcon;
        private TextView marqueeText;
        private ImageView giftBadge;
        private TextView subText;
    }
}
