/*
 * Shows the @-mention chat messages in a list with a fixed tip header on top, keeping at most 50
 * messages. The message list is shared with the adapter, so every add or clear must also update
 * the adapter's own view store. While the view is attached it listens for five notification keys,
 * which either jump to the last row or redraw the rows. Touches hide the soft keyboard, and a
 * release that stays within the touch slop counts as a tap and sends a heart through the listener.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.widget.live.chat.spannable_string.CommonData;

import java.util.ArrayList;
import java.util.List;

public class MobilePrivateChatView extends ListView implements OnDataChangeObserver {

    /**
     * 消息列表，最多保留50条
     */
    private List<Object> messages = new ArrayList<Object>(50);

    /**
     * Stays null until setCallListener is called, so onTouchEvent checks for null before using it.
     */
    private MobileChatView.ChatViewCallListener callListener;
    /**
     * Set on ACTION_DOWN and read on ACTION_UP to tell a tap from a drag.
     */
    private float downX;
    private float downY;
    /**
     * The platform's scaled slop distance in pixels; a release closer than this to the press point
     * counts as a tap.
     */
    private final float touchSlop;
    /**
     * Its item list is the same object as messages (see setItems below), so changes to messages
     * show through it.
     */
    private MobilePrivateChatAdapter adapter;

    public MobilePrivateChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setCacheColorHint(0);
        setSelector(R.drawable.transparent);
        setDivider(getResources().getDrawable(R.drawable.transparent));
        setDividerHeight((int) DisplayUtils.dpToPx(5.5f));
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        int horizontalPadding = DisplayUtils.dpToPx(2);
        int rightHorizontalPadding = DisplayUtils.dpToPx(8);
        setPadding(horizontalPadding, 0, rightHorizontalPadding, 0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        // Keeps the list scrolled to the bottom each time the data changes, so new messages stay
        // in view.
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
        TextView headerView = new TextView(context);
        headerView.setText("当前面板为@模式，@你的信息都在这里，点击对方昵称即可与其说话");
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        headerView.setTextColor(getResources().getColor(R.color.color_mobile_chat_view_tips));
        setPadding(horizontalPadding, 0, rightHorizontalPadding, 0);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The header is added before setAdapter, which older Android versions require.
        addHeaderView(headerView);
        adapter = new MobilePrivateChatAdapter(context);
        // The adapter is given this exact list, not a copy, so addMessage and clearMessages only
        // need to notify it.
        adapter.setItems(messages);
        setAdapter(adapter);
    }

    public MobilePrivateChatView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration happens on attach and is undone by the single unregister in
        // onDetachedFromWindow, so a view that is detached and attached again is registered just
        // once at a time.
        DataChangeNotification.getInstance().register(IssueKey.CHAT_PAGE_CHANGE, this);
        DataChangeNotification.getInstance().register(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().register(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE, this);
        DataChangeNotification.getInstance().register(IssueKey.UPDATE_STYLE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().unregister(this);
    }

    /**
     * 添加文本消息
     */
    public final void addMessage(Object model) {
        // Appends first and trims afterwards: with 50 messages, adding one makes 51, which is over
        // 50, so index 0 is dropped and the count returns to 50.
        messages.add(model);
        if (messages.size() > 50) {
            messages.remove(0);
            // Drops the adapter's first cached view together with the oldest message, so the
            // adapter's views stay aligned with the list.
            adapter.removeFirstView();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 清除所有消息
     */
    public final void clearMessages() {
        if (messages != null) {
            messages.clear();
            // Clears the adapter's cached views too, so none are left from the old messages.
            adapter.clearViews();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            // Position of the last row, counting headers: with one header and 10 messages this is
            // 1 + 10 - 1 = 10; with no messages it is 0, the header itself.
            setSelection(getHeaderViewsCount() + adapter.getCount() - 1);
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
        } else if (IssueKey.CHAT_PAGE_CHANGE.equals(key)) {
            setSelection(getHeaderViewsCount() + adapter.getCount() - 1);
        } else if (IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE.equals(key)) {
            // Rebinding the rows lets them pick up the new text size.
            adapter.notifyDataSetChanged();
        }else if (IssueKey.UPDATE_STYLE.equals(key)) {
            // The colours are refreshed before the rows are rebound, so the redraw uses the new
            // style.
            CommonData.refreshColors();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch that reaches the list while the soft keyboard is up hides it and announces the
        // close; the event still goes to super, so scrolling keeps working.
        if (InputMethodUtils.isSoftInputEnabled()) {
            InputMethodUtils.hideSoftInput(this);
            DataChangeNotification.getInstance().notifyObservers(IssueKey.CUSTOM_INPUT_METHOD_CLOSED);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getX();
            float upY = event.getY();
            // Straight-line distance between press and release: pressing at (0,0) and releasing at
            // (3,4) gives 5, which is a tap if touchSlop is above 5.
            boolean isDrag = Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY)) >= touchSlop;
            if (callListener != null && !isDrag) {
                callListener.sendHeart();
            }
        }
        // The event is always passed on, so a tap both sends a heart and keeps the list's normal
        // click and scroll handling.
        return super.onTouchEvent(event);
    }

    public final void setCallListener(MobileChatView.ChatViewCallListener listener) {
        this.callListener = listener;
        // The same listener is handed to the adapter so that rows can call it as well.
        adapter.setCallListener(listener);
    }

}
