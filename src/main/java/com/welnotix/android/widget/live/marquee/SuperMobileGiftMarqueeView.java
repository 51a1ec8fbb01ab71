/*
 * Shows queued gift message templates one at a time in a horizontal marquee on a live screen.
 * Messages arrive as MESSAGE_TEMPLATE notifications and are queued. Whenever the view is hidden,
 * the oldest type-1, style-1 message slides in from the right. When the slide-in ends, the message
 * goes to the inner SuperMarqueeLayout; its scroll-completed callback slides the view out to the
 * left, resets and hides it, and starts the next message. Visibility doubles as the busy flag,
 * where GONE means idle, and other notifications hide the view, pause queuing during clean-screen
 * mode, or clear the queue when the star changes.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.dialog.GoToLiveDialog;

import java.util.LinkedList;
import java.util.List;

public class SuperMobileGiftMarqueeView extends LinearLayout implements OnDataChangeObserver, SuperMarqueeLayout.OnChildViewBuildListener {

    private Context context;
    private SuperMarqueeLayout marqueeLayout;
    /**
     * Cleared while clean-screen mode is on; while false, incoming MESSAGE_TEMPLATE notifications
     * are dropped rather than queued.
     */
    private boolean marqueeEnabled = true;
    /**
     * Read once at construction and used as the slide distance for both the slide-in from the
     * right and the slide-out to the left.
     */
    private int screenWidth;
    /**
     * True from the start of a slide-in until the slide-out ends, so leaving clean-screen mode can
     * bring back a message that was hidden mid-display.
     */
    private boolean marqueeShowing;
    private List<WaitObject> waitQueue;
    /**
     * Oldest entries are dropped beyond this size; the constructor sets Integer.MAX_VALUE, so the
     * queue is effectively unbounded.
     */
    private int maxQueueSize;

    public SuperMobileGiftMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.screenWidth = DisplayUtils.getScreenWidth();
        this.waitQueue = new LinkedList<WaitObject>();
        this.maxQueueSize = Integer.MAX_VALUE;
        marqueeShowing = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a SuperMarqueeLayout with id marquee, otherwise
        // marqueeLayout is null and the next call throws. This view registers itself as that
        // layout's child-view builder.
        marqueeLayout = (SuperMarqueeLayout) findViewById(R.id.marquee);
        marqueeLayout.setChildViewBuildListener(this);
        marqueeLayout.setScrollCompletedListener(new SuperMarqueeLayout.OnScrollCompletedListener() {

            @Override
            public final void onScrollCompleted() {
                // Once the layout finishes scrolling a message, the whole view slides left by one
                // screen width over 500 ms.
                TranslateAnimation animation = AnimationUtils.createTranslateAnimation(0,
                        -screenWidth, 0, 0, 500L);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Resetting, clearing the flag and hiding must come before
                        // showNextMessage, because showNextMessage does nothing while the view is
                        // still visible.
                        marqueeLayout.reset();
                        marqueeShowing = false;
                        setVisibility(GONE);
                        showNextMessage();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                SuperMobileGiftMarqueeView.this.startAnimation(animation);
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops anything left from an earlier attachment before listening again.
        clearQueue();
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_TEMPLATE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.LIVE_ACTIVITY_RESUME, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters this view so the notifier stops calling it after detach; pending messages
        // are then discarded.
        DataChangeNotification.getInstance().removeObserver(this);
        clearQueue();
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        if (IssueKey.MESSAGE_TEMPLATE.equals(key)) {
            // A message is queued only when LiveCommonData.isShowGiftMarquee() holds and
            // clean-screen mode is off; showNextMessage starts it at once if the view is idle,
            // otherwise it waits for the current slide-out to finish.
            if (LiveCommonData.isShowGiftMarquee()) {
                if (marqueeEnabled) {
                    enqueue(value);
                    showNextMessage();
                }
            }
        } else if (IssueKey.LIVE_ACTIVITY_RESUME.equals(key)) {
            if (LiveCommonData.isShowGiftMarquee()) {
                // Hides a visible marquee when the live activity resumes; marqueeShowing and the
                // queue are left as they are.
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {
            // Hides the marquee and stops new messages from being queued until clean-screen mode
            // closes.
            setVisibility(View.GONE);
            marqueeEnabled = false;
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
            // Restores visibility only if a message was mid-display when clean-screen mode began.
            if (marqueeShowing) {
                setVisibility(View.VISIBLE);
            }
            marqueeEnabled = true;
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // Only pending messages are dropped; a message already on screen runs to the end of
            // its animations.
            clearQueue();
        }
    }

    /**
     * Starts the next message only while the view is not visible, which means no message is in
     * flight. A dequeued message that is not type 1 and style 1 is discarded, and the next queued
     * message is tried at once.
     */
    private void showNextMessage() {
        if (getVisibility() != View.VISIBLE) {
            final MessageTemplate message = (MessageTemplate) dequeue();
            if (message == null) {
                return;
            }

            if (message.getType() != 1 || message.getStyle() != 1) {
                showNextMessage();
                return;
            }
            // Slides in from one screen width to the right to its resting place over 500 ms.
            TranslateAnimation animation = AnimationUtils.createTranslateAnimation(screenWidth, 0, 0, 0,
                    500L);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is also set before the slide-in is started, so a call made
                    // before or during the slide-in sees VISIBLE and waits.
                    marqueeShowing = true;
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The message reaches the marquee layout only after the slide-in ends; the
                    // layout's scroll-completed callback then starts the slide-out set up in
                    // onFinishInflate.
                    marqueeLayout.showMessage(message);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            setVisibility(View.VISIBLE);
            startAnimation(animation);
        }
    }


    /**
     * Appends to the tail; enqueue and dequeue are synchronized on this view so they never see the
     * list mid-change.
     */
    private synchronized void enqueue(Object object) {
        waitQueue.add(new WaitObject(object));
        if (waitQueue.size() > maxQueueSize) {
            waitQueue.remove(0);
        }
    }

    private synchronized Object dequeue() {
        // Returns the oldest payload, or null when the queue is empty, which ends the
        // showNextMessage chain.
        return !waitQueue.isEmpty() ? waitQueue.remove(0).payload : null;
    }

    private void clearQueue() {
        if (waitQueue != null) {
            waitQueue.clear();
        }
    }

    @Override
    public final View buildChildView(Object data) {
        // Builds one marquee item: a fresh layout with its holder stored as the tag, the
        // sub-message cleared and the gift icon hidden. Only a MessageTemplate fills it in, and
        // any other data yields this blank item.
        final View view = View.inflate(getContext(), R.layout.layout_super_mobile_marquee_item, null);
        view.setTag(new GiftTextEffectViewHolder(view));
        GiftTextEffectViewHolder holder = (GiftTextEffectViewHolder) view.getTag();
        holder.subMsg.setText("");
        holder.giftIcon.setVisibility(View.GONE);
        if (data instanceof MessageTemplate) {
            final MessageTemplate m = (MessageTemplate) data;
            // Renders the template into the message TextView with a 30 dp value converted to
            // pixels, then reads the styled text and the user avatar URLs back from the same
            // shared MessageUtils instance.
            MessageUtils.getInstance().render(context, holder.marqueeMsg, m, DisplayUtils.dpToPx(30));
            final SpannableStringBuilder sb = MessageUtils.getInstance().getContent();
            holder.marqueeMsg.setText(sb);
            List<String> avatarUrls = MessageUtils.getInstance().getUserAvatars();
            // Only the first avatar is shown, loaded at 22 x 22 dp with icon_gift as the
            // placeholder; with no avatars the icon keeps its layout default.
            if(avatarUrls.size() > 0) {
                ImageUtils.loadImageNoFade(holder.giftItemIcon, avatarUrls.get(0),
                        DisplayUtils.dpToPx(22),DisplayUtils.dpToPx(22), R.drawable.icon_gift);
            }
            // Opens the link as a web page, or offers to go to the room for room links
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String href = m.getHref();
                    // Clicks do nothing in live-show mode or when the template has no link.
                    if (LiveCommonData.isLiveShowMode() || StringUtils.isEmpty(href)) {
                        return;
                    }
                    String imgType = MessageUtils.getInstance().getImgType(href);
                    String imgValue = MessageUtils.getInstance().getImgValue(href);
                    // An empty link type sends the link value to BannerActivity as click_url, with
                    // an empty title and sharing hidden.
                    if (StringUtils.isEmpty(imgType)) {
                        Intent bannerActivity = new Intent(getContext(), BannerActivity.class);
                        bannerActivity.putExtra("title", "");
                        bannerActivity.putExtra("click_url", imgValue);
                        bannerActivity.putExtra("hide_share", true);
                        getContext().startActivity(bannerActivity);
                    } else if (StringUtils.equals(imgType, "room")) {
                        try {
                            long roomId = Long.parseLong(imgValue);
                            GoToLiveDialog dialog = new GoToLiveDialog(getContext(), sb, roomId, RoomType.MOBILE, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Wraps each queued payload; dequeue unwraps it.
     */
    private final class WaitObject {
        private WaitObject(Object payload) {
            this.payload = payload;
        }

        private Object payload;
    }

    /**
     * Holds the four child views of one marquee item, looked up once when the item is built.
     */
    private class GiftTextEffectViewHolder {

        private ImageView giftItemIcon;
        private TextView marqueeMsg;
        private ImageView giftIcon;
        private TextView subMsg;

        public GiftTextEffectViewHolder(View rootView) {
            giftItemIcon = (ImageView) rootView.findViewById(R.id.id_gift_item_icon);
            marqueeMsg = (TextView) rootView.findViewById(R.id.txt_marquee_msg);
            giftIcon = (ImageView) rootView.findViewById(R.id.id_gift_icon);
            subMsg = (TextView) rootView.findViewById(R.id.txt_sub_msg);
        }
    }

}
