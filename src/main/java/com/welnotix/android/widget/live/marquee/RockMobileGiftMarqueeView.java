/*
 * Shows rocket event messages as a ticker strip. onDataChanged queues each incoming rocket message
 * on the inner MarqueeLayout, and the layout calls onChildViewBuild to fill a row with the
 * sender's nickname and level and make it open the sender's room. The strip becomes visible when a
 * message is queued, turns INVISIBLE when the layout reports its scroll finished, and is hidden
 * when clean-screen mode starts. marqueeEnabled is shared between the clean-screen events and the
 * queueing branch, and observers are registered on attach and removed on detach.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;

public class RockMobileGiftMarqueeView extends LinearLayout implements OnDataChangeObserver, MarqueeLayout.OnChildViewBuildListener {
    private MarqueeLayout marqueeLayout;
    private Context context;
    private boolean marqueeEnabled = true;

    public RockMobileGiftMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        marqueeLayout = (MarqueeLayout) findViewById(R.id.marquee);
        marqueeLayout.init();
        marqueeLayout.setOnChildViewBuildListener(this);
        marqueeLayout.setOnScrollCompletedListener(new MarqueeLayout.OnScrollCompletedListener() {
            @Override
            public void onScrollCompleted() {
                // INVISIBLE keeps the strip's layout space, so surrounding views do not shift when
                // a scroll ends.
                setVisibility(View.INVISIBLE);
            }
        });
        marqueeLayout.getContainerWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.LIVE_ACTIVITY_RESUME, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY.equals(key) && LiveCommonData.isShowGiftMarquee()) {
            // The clean-screen switch blocks queueing only in mobile rooms. In other room types,
            // messages are still queued during clean-screen mode, and the strip is made visible
            // again by the branch below.
            if (LiveCommonData.getRoomType() == RoomType.MOBILE && !marqueeEnabled) {
                return;
            }

            // The instanceof test already rejects null, so only rocket messages reach the queue;
            // other values under this key are ignored.
            if (value instanceof Message.QiXiValentine2017Rocket && (Message.QiXiValentine2017Rocket)value != null) {
                marqueeLayout.addMessage(value);
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            }

        } else if (IssueKey.LIVE_ACTIVITY_RESUME.equals(key) && !LiveCommonData.isShowGiftMarquee()) {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {
            setVisibility(View.GONE);
            marqueeEnabled = false;
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
            // Reappears only if the layout is still scrolling a message; otherwise it waits for
            // the next queued message.
            if (marqueeLayout.isRunning) {
                setVisibility(View.VISIBLE);
            }
            marqueeEnabled = true;
        }
    }

    @Override
    public View onChildViewBuild(Object msg, View rootView) {
        RocketViewHolder holder = null;
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.layout_rocket_mobile_marquee_item, null);
            holder = new RocketViewHolder(rootView);
            rootView.setTag(holder);
        }
        holder = (RocketViewHolder) rootView.getTag();
        //赋值
        if (msg instanceof Message.QiXiValentine2017Rocket) {
            final Message.QiXiValentine2017Rocket rocketMassage = (Message.QiXiValentine2017Rocket) msg;

            holder.nickName.setText(rocketMassage.getmData().getNickname());
            // The level number comes from the sender's finance value through LevelUtils, is cast
            // to int, and is drawn into starLevel at a 14dp text size.
            LevelSpanUtils.setLevelTextDefault(getContext(), holder.starLevel,
                    (int) LevelUtils.beanLevelOf(rocketMassage.getmData().getmFinance()).getLevel(),
                    DisplayUtils.dpToPx(14), 10);
            rootView.setOnClickListener(new OnClickListener() { //点击进入房间
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog title is the nickname followed by a string resource, with
                        // only the nickname's characters coloured. A null nickname throws at
                        // length(), and the catch below then skips the dialog.
                        SpannableStringBuilder name = new SpannableStringBuilder(rocketMassage.getmData().getNickname() + getResources().getString(R.string.qixiactivity));
                        name.setSpan(new ForegroundColorSpan(Color.parseColor("#f1601f")), 0, rocketMassage.getmData().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        GoToLiveDialog dialog = new GoToLiveDialog(getContext(), name, rocketMassage.getmData().getRoomId(), RoomType.MOBILE, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Holds the level and nickname views of one row so rebinding a recycled row needs no lookups.
     */
    private class RocketViewHolder {
        public RocketViewHolder(View parent) {
            starLevel = (TextView) parent.findViewById(R.id.star_level);
            nickName = (TextView) parent.findViewById(R.id.star_nick_name);
        }

        private TextView starLevel;
        private TextView nickName;
    }

}
