package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MessageListNewAdapter;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.result.ConversationListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.abatis.OnAppDataProvider;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.widget.friend.MessageCenterHeaderView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息 tab of MainActivity: the message centre rows (operation, system, friend apply) over the
 * private chats and star live notices stored for the current user, newest first. Conversations
 * are read from local storage on a worker thread and reloaded when a message arrives.
 */
public class MessageFragment extends BaseFragment implements OnDataChangeObserver, OnAppDataProvider,
        PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData, Updatable {

    private static final int MSG_LIST_LOADED = 0;

    private LinearLayout mRootView;
    private MessageCenterHeaderView mHeaderView;
    private UltimateRecyclerView mUltimateRecyclerView;
    private TextView mEmptyText;
    private MessageListNewAdapter mAdapter;
    private ConversationListResult mConversationResult;

    /**
     * Hands a loaded list to the adapter on the main thread. Results that arrive after the view
     * is gone are dropped.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_LIST_LOADED == msg.what && mAdapter != null) {
                mConversationResult = (ConversationListResult) msg.obj;
                mAdapter.setDataResult(mConversationResult);
                mAdapter.notifyDataSetChanged();
                mUltimateRecyclerView.setRefreshing(false);
                showEmptyReason();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_FRIEND_ACCEPT_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_SYS_LIVE_OPEN_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_ALL_UNREAD_MSG, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; a later call only detaches it from its old parent.
        if (mRootView == null) {
            mRootView = new LinearLayout(inflater.getContext());
            mRootView.setOrientation(LinearLayout.VERTICAL);
            mRootView.setBackgroundColor(getResources().getColor(R.color.main_bg));

            mHeaderView = new MessageCenterHeaderView(inflater.getContext());
            mRootView.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            mEmptyText = new TextView(inflater.getContext());
            mEmptyText.setGravity(Gravity.CENTER);
            mEmptyText.setPadding(0, DisplayUtils.dpToPx(40), 0, DisplayUtils.dpToPx(40));
            mRootView.addView(mEmptyText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            View listView = inflater.inflate(R.layout.refresh_recycler_view, null);
            mUltimateRecyclerView = (UltimateRecyclerView) listView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setLoadMoreEnabled(false);
            mAdapter = new MessageListNewAdapter();
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mRootView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

            showEmptyReason();
            loadConversations();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshHandler.removeCallbacksAndMessages(null);
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Says why the list is empty: no signed-in user, or no conversation stored yet.
     */
    private void showEmptyReason() {
        if (mEmptyText == null) {
            return;
        }
        if (!UserUtils.isLoggedIn()) {
            mEmptyText.setText("登录后可以查看私信和好友消息");
            mEmptyText.setVisibility(View.VISIBLE);
        } else if (mConversationResult == null || mConversationResult.getDataList().isEmpty()) {
            mEmptyText.setText("暂时没有消息");
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The stored list is read on a new thread; the result comes back through onGetConversationListSuccess.
     */
    private void loadConversations() {
        if (!UserUtils.isLoggedIn() || getActivity() == null) {
            mUltimateRecyclerView.setRefreshing(false);
            return;
        }
        final AppDataManager appDataManager = AppDataManager.getInstance(getActivity().getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                appDataManager.loadConversationList(UserUtils.getUserId(), MessageFragment.this);
            }
        }).start();
    }

    /**
     * Keeps private chats and star live notices (tags 1 and 2); the message centre rows show the
     * other kinds. The newest conversation comes first.
     */
    @Override
    public void onGetConversationListSuccess(List<Conversation> conversations) {
        List<Conversation> chats = new ArrayList<Conversation>();
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                if (conversation.getTag() == Conversation.TAG_FRIEND_CHAT || conversation.getTag() == Conversation.TAG_STAR_LIVE) {
                    chats.add(conversation);
                }
            }
        }
        Collections.sort(chats, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                return Long.compare(rhs.getTimeStamp(), lhs.getTimeStamp());
            }
        });
        ConversationListResult result = new ConversationListResult();
        result.setDataList(chats);
        mRefreshHandler.obtainMessage(MSG_LIST_LOADED, result).sendToTarget();
    }

    @Override
    public void onGetConversationListFailed() {
        mRefreshHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUltimateRecyclerView != null) {
                    mUltimateRecyclerView.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onGetMessageDataSuc(List<?> result) {
        // 会话列表不读取单条消息
    }

    @Override
    public void onGetMessageDataFailed() {
        // 会话列表不读取单条消息
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.IM_RECEIVE_MSG.equals(key) || IssueKey.IM_FRIEND_ACCEPT_MSG.equals(key) || IssueKey.IM_SYS_LIVE_OPEN_MSG.equals(key)) {
            if (mUltimateRecyclerView != null) {
                loadConversations();
            }
        } else if (mAdapter != null) {
            // Unread counts changed elsewhere; redraw the badges.
            mAdapter.notifyDataSetChanged();
            mHeaderView.refresh();
        }
    }

    @Override
    public void onRefresh() {
        mHeaderView.refresh();
        loadConversations();
        showEmptyReason();
    }

    @Override
    public void refreshDelayWithoutData() {
        if (mUltimateRecyclerView != null && mConversationResult == null) {
            loadConversations();
        }
    }

    @Override
    public void update() {
        if (mUltimateRecyclerView != null) {
            mHeaderView.refresh();
            loadConversations();
            showEmptyReason();
        }
    }
}
