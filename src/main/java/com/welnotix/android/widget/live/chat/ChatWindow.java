/*
 * Shows live-room chat as a scrolling list: each addMessage call wraps a payload in a
 * ChatItemModel, appends it to the list that ChatWindowAdapter renders, and refreshes the rows.
 * The view also listens on the app-wide DataChangeNotification hub. It jumps to the newest row
 * when the chat page changes or the input method closes, and it drops all of its subscriptions
 * when it is detached from the window.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息展示区域
 */
public class ChatWindow extends ListView implements OnDataChangeObserver
{
	private ChatWindowAdapter adapter;
	/**
	 * The constructor hands this same list instance to the adapter, so rows update by changing the
	 * list here and then calling notifyDataSetChanged.
	 */
	private List<ChatItemModel> messages = new ArrayList<ChatItemModel>(50);
	private boolean nickVisible = false;

	public ChatWindow(Context context)
	{
		this(context, null);
	}

	public ChatWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setCacheColorHint(0);
		setSelector(R.drawable.transparent);
		setDivider(getResources().getDrawable(R.drawable.divider_color));
		setDividerHeight((int) DisplayUtils.dpToPx(0.5f));
		setFadingEdgeLength(0);
		setVerticalScrollBarEnabled(false);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		int padding = DisplayUtils.dpToPx(4);
		setPadding(padding, 0, padding, 0);
		// In normal transcript mode, the list scrolls to new rows only if the last row is already
		// visible, so a user reading older messages is not pulled down.
		setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		setBackgroundColor(0xFFFBFBFB);

		adapter = new ChatWindowAdapter(context);
		adapter.setItems(messages);
		setAdapter(adapter);
		
		DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);

	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The subscriptions are added again here because onDetachedFromWindow removes them all, so
		// a view that is detached and then attached again still gets notifications.
		DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_PRIVATE_MESSAGE, this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		DataChangeNotification.getInstance().removeObserver(this);

	}

	public final void setNickVisible(boolean nickVisible)
	{
		this.nickVisible = nickVisible;
		adapter.setNickVisible(nickVisible);
	}

	public final void addMessage(Object msg)
	{
		// Trace: once the list holds 51 entries, the oldest is removed before each append, so the
		// list settles at 51 messages.
		if (this.messages.size() > 50)
		{
			this.messages.remove(0);
		}
        ChatItemModel model = new ChatItemModel();
        model.setPayload(msg);
		this.messages.add(model);
		adapter.notifyDataSetChanged();
	}

	public final void clearMessages()
	{
		if (this.messages != null)
		{
			this.messages.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataChanged(IssueKey key, Object value)
	{

		if (IssueKey.INPUT_METHOD_CLOSED.equals(key))
		{
			// Moves to the last row. The CHAT_PAGE_CHANGE branch below does the same, and every
			// other key, including SWITCH_STAR_IN_LIVE and CLEAR_PRIVATE_MESSAGE, does nothing
			// here.
			this.setSelection(adapter.getCount() - 1);
		}
		else if (!IssueKey.SWITCH_STAR_IN_LIVE.equals(key) && IssueKey.CHAT_PAGE_CHANGE.equals(key))
		{
			this.setSelection(adapter.getCount() - 1);
		}
	}
}
