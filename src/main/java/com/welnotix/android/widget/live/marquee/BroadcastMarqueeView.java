/*
 * Shows broadcast and week-star messages from the data-change notification bus in a scrolling
 * MarqueeLayout, and hides itself when a scroll completes. Observers are registered on attach and
 * all removed on detach. In mobile rooms it also follows clean-screen mode, which hides the view
 * and drops incoming broadcasts until the mode is closed. The marquee calls onChildViewBuild for
 * each message to fill a reused item view, capturing that message's room so a tap opens a
 * GoToLiveDialog for it, at most once per 2 s.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.text.SpannableStringBuilder;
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
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.live.marquee.spannable_string.BroadCastString;

public class BroadcastMarqueeView extends LinearLayout implements OnDataChangeObserver, MarqueeLayout.OnChildViewBuildListener {
	private MarqueeLayout marqueeLayout;
	/**
	 * Shared by all item views, so the 2 s throttle covers the whole marquee, not each item.
	 */
	private long lastClickTime;
	private SpannableStringBuilder content;
	/**
	 * False while clean-screen mode is on; new broadcasts are then skipped.
	 */
	private boolean broadcastEnabled = true;

	/**
	 * Overwritten only for week-star and broadcast models, and a week-star model leaves roomType
	 * as the previous message set it.
	 */
	private long roomId;
    private RoomType roomType;

	public BroadcastMarqueeView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The marquee child exists only once inflation has finished, so setup happens here rather
		// than in the constructor.
		marqueeLayout = (MarqueeLayout)findViewById(R.id.broadcast);
		marqueeLayout.init();
		marqueeLayout.setOnChildViewBuildListener(this);
		marqueeLayout.setOnScrollCompletedListener(new MarqueeLayout.OnScrollCompletedListener() {
			@Override
			public void onScrollCompleted() {
                BroadcastMarqueeView.this.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.LIVE_ACTIVITY_RESUME, this);
		// Clean-screen events are observed only in mobile rooms, so elsewhere those two branches
		// never fire.
		if(LiveCommonData.isMobileRoom()){
			DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE,this);
			DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes every key this view registered for, so a detached view stops receiving events.
		DataChangeNotification.getInstance().removeObserver(this);
	}

	@Override
	public void onDataChanged(IssueKey key, Object value) {
		if(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY.equals(key) && LiveCommonData.isShowBroadcastMarquee()) {
			if(broadcastEnabled) {
                marqueeLayout.addMessage(value);
                this.setVisibility(View.VISIBLE);
            }
		} else if(IssueKey.LIVE_ACTIVITY_RESUME.equals(key) && LiveCommonData.isShowBroadcastMarquee()) {
			// Returning to the live activity hides a marquee that was showing.
			if(getVisibility() == View.VISIBLE) {
                this.setVisibility(GONE);
            }
		} else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {
            this.setVisibility(View.GONE);
            broadcastEnabled = false;
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
            // Leaving clean-screen mode reshows the view only if the marquee is still scrolling.
            if(marqueeLayout.isRunning) {
                this.setVisibility(View.VISIBLE);
            }
            broadcastEnabled = true;
		}
	}

	@Override
	public View onChildViewBuild(Object model, View convertView) {
		// A null convertView means no view to reuse, so a new item is inflated and given a holder;
		// reused views keep theirs.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.layout_broadcast_item, null);
            convertView.setTag(new ViewHolder(convertView));
		}

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        if (model instanceof Message.WeekStarMarquee) {
            roomId = ((Message.WeekStarMarquee) model).getData().getStar().getRoomId();
        } else if (model instanceof Message.BroadCastModel) {
            final Message.BroadCastModel.Data broadCastData = ((Message.BroadCastModel) model).getData();
            roomId = broadCastData.getRoomId();
            roomType = broadCastData.getRoomType();
        }

		// The display text is built from the message model, then emoticons are loaded into it for
		// the item's text view.
		content = new BroadCastString(this.getContext(), model);
		EmoticonUtils.loadEmoticon(this.getContext(), holder.textView, content, content.length(), getResources().getColor(R.color.black_color_80p));

		// The room, type and text are copied into finals so each item's click uses its own
		// message; the fields change on the next build.
		final long clickRoomId = roomId;
		final RoomType clickRoomType = roomType;
		holder.textView.setText(content);
		final SpannableStringBuilder clickContent = content;
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore clicks within 2 seconds of the previous one
				if(clickRoomId > 0 && !LiveCommonData.isLiveShowMode() && System.currentTimeMillis() - lastClickTime > 2000) {
					lastClickTime = System.currentTimeMillis();
					GoToLiveDialog dialog = new GoToLiveDialog(BroadcastMarqueeView.this.getContext(), clickContent, clickRoomId, clickRoomType, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK);
					dialog.show();
				}
			}

		});

		return convertView;
	}

	private class ViewHolder {
        private TextView textView;
        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.broadcast);
        }
    }
}
