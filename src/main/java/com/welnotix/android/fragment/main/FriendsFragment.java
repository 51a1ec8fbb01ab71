/*
 * Shows the logged-in user's friends in two groups, stars and ordinary users, with a text filter
 * over them. A refresh sends a REQUEST_FRIEND_LIST command, and the reply comes back through the
 * command map to onRequestFriendListSuccess. That path splits, sorts and stores the users in
 * mStarList and mUserList, then notifyAdapter switches between the search bar and the no-data
 * view. The search box filters those stored lists without changing them. Login, data-change
 * notices and the refresh helper interfaces all lead into onRefresh, which does nothing while a
 * refresh or load-more is running.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FriendListAdapter;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends BaseFragment implements OnDataChangeObserver, PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData, Updatable {
    private static final String TAG = FriendsFragment.class.getSimpleName();

    private View mRootView;
    private RelativeLayout mNodataView, mSearchView;
    private EditText mSearchText;

    /**
     * Full, sorted lists from the last successful response and the source that search filters.
     * They are cleared and refilled in place, so the list objects given to the adapter at creation
     * stay the same objects.
     */
    private List<FriendListResult.User> mStarList = new ArrayList<>(), mUserList = new ArrayList<>();
    private FriendListAdapter mAdapter;
    private UltimateRecyclerView mUltimateRecyclerView;
    /**
     * Set once refreshDelayWithoutData has fired its single refresh. onLogout clears it so the
     * next session can fire another.
     */
    private boolean mHasRefreshWithNodata = false;

    public static Fragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for two family notices, but onDataChanged acts only on
        // FAMILY_NEW_COMMENT_REPLY. The observers are removed in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this, ObserverGroup.getFamilyGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreations. Only the first pass wires up the list
        // and starts the initial load. Later passes detach the cached root from its old parent
        // before returning it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_friend_layout, null);
            mNodataView = (RelativeLayout) mRootView.findViewById(R.id.nodata_view);
            mSearchView = (RelativeLayout) mRootView.findViewById(R.id.id_friend_top_layout);

            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.id_friend_list_view);
            mUltimateRecyclerView.mRecyclerView.setBackgroundColor(getResources().getColor(R.color.main_bg));
            mUltimateRecyclerView.setLoadMoreEnabled(false);
            setHeaderView();

            // The adapter is built before the layout manager because BasicGridLayoutManager is
            // given the adapter.
            mAdapter = new FriendListAdapter(getActivity(), mStarList, mUserList);
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.setRefreshEnabled(true);

            // Initial load, which sends nothing unless a user is logged in.
            onRefresh();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    private void setHeaderView(){
        mSearchText = (EditText) mRootView.findViewById(R.id.id_friend_top_searchview);
        // Filtering runs after every edit, so each keystroke rebuilds the filtered lists from the
        // full ones.
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = mSearchText.getText().toString();
                search(str);
            }
        });
    }

    /**
     * Stars and users go into separate result lists. A user matches when the query is a
     * case-sensitive substring of the nickname or of the id written in decimal; for example, "12"
     * matches id 3120 and nickname "a12b". When StringUtils.isEmpty reports the query empty, the
     * full lists are handed back instead.
     */
    private void search(String str) {
        if (StringUtils.isEmpty(str)) {
            mAdapter.setUsers(mStarList, mUserList);
        } else {
            List<FriendListResult.User> starResultList = new ArrayList<>(), userResultList = new ArrayList<>();
            for (FriendListResult.User user : mStarList) {
                boolean isFindByNick = user.getNickName().indexOf(str) != -1;
                // Concatenating with a string turns the numeric id into its decimal text so it can
                // be substring-matched.
                boolean isFindById = ("" + user.getId()).indexOf(str) != -1;
                if (isFindByNick || isFindById) {
                    starResultList.add(user);
                }
            }
            for (FriendListResult.User user : mUserList) {
                boolean isFindByNick = user.getNickName().indexOf(str) != -1;
                boolean isFindById = ("" + user.getId()).indexOf(str) != -1;
                if (isFindByNick || isFindById) {
                    userResultList.add(user);
                }
            }
            mAdapter.setUsers(starResultList, userResultList);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Handlers are bound by their name strings, so renaming any of the three public methods
        // below requires changing the matching string here.
        CommandMapBuilder
                .of(this, map)
                .register(CommandID.REQUEST_FRIEND_LIST_FINISHED, "onRequestFriendListSuccess")
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    public void onRequestFriendListSuccess(CommonResult commonResult) {
        updateFriendList(commonResult);
    }

    public void updateFriendList(CommonResult commonResult) {
        // A null or failed result leaves the lists and the adapter untouched, but stops the spinner.
        if (commonResult == null || commonResult.getResultCode() != ResultCode.SUCCESS) {
            mUltimateRecyclerView.refreshComplete();
            return;
        }
        // The payload is cast to FriendListResult. A null users list clears both groups and leads
        // to the no-data view.
        FriendListResult friendListResult = (FriendListResult) commonResult.getData();
        List<FriendListResult.User> userList = friendListResult.getData().getUsersList();

        if (userList != null) {
            List<FriendListResult.User> starList = new ArrayList<FriendListResult.User>();
            List<FriendListResult.User> usersList = new ArrayList<FriendListResult.User>();
            // Users with role UserRole.STAR go to the star group and everyone else to the user
            // group, each group keeping response order until sorted.
            for (int i = 0; i < userList.size(); i++) {
                FriendListResult.User user = userList.get(i);
                if (user.getRole() == UserRole.STAR) {
                    starList.add(user);
                } else {
                    usersList.add(user);
                }
            }

            // Stars sorted by bean level, highest first
            Collections.sort(starList, new Comparator<FriendListResult.User>() {
                @Override
                public int compare(FriendListResult.User lhs, FriendListResult.User rhs) {
                    // Levels come from the total bean count. For example, levels 5 and 3 return
                    // -1, which puts the level-5 star first. Equal levels return 0, and
                    // Collections.sort is stable, so tied stars keep response order.
                    int lhsLevel = (int) LevelUtils.beanLevelOf(lhs.getFinance().getBeanCountTotal()).getLevel();
                    int rhsLevel = (int) LevelUtils.beanLevelOf(rhs.getFinance().getBeanCountTotal()).getLevel();
                    if (lhsLevel == rhsLevel) {
                        return 0;
                    }
                    return lhsLevel > rhsLevel ? -1 : 1;
                }
            });

            // Users sorted by spending level, highest first
            Collections.sort(usersList, new Comparator<FriendListResult.User>() {
                @Override
                public int compare(FriendListResult.User lhs, FriendListResult.User rhs) {
                    // Same ordering, using the level derived from total coins spent.
                    int lhsLevel = (int) LevelUtils.userLevelOf(lhs.getFinance().getCoinSpendTotal()).getLevel();
                    int rhsLevel = (int) LevelUtils.userLevelOf(rhs.getFinance().getCoinSpendTotal()).getLevel();
                    if (lhsLevel == rhsLevel) {
                        return 0;
                    }
                    return lhsLevel > rhsLevel ? -1 : 1;
                }
            });
            // The fields are refilled rather than reassigned, keeping the list objects the adapter
            // was created with.
            mStarList.clear();
            mStarList.addAll(starList);
            mUserList.clear();
            mUserList.addAll(usersList);
        } else {
            mStarList.clear();
            mUserList.clear();
        }

        notifyAdapter();
    }

    /**
     * Stops the pull spinner and redraws the list. The search bar shows only when at least one
     * friend exists; otherwise the no-data view takes its place.
     */
    private void notifyAdapter(){
        mUltimateRecyclerView.refreshComplete();
        mAdapter.notifyDataSetChanged();

        if (mStarList.size() + mUserList.size() > 0) {
            mSearchView.setVisibility(View.VISIBLE);
            mNodataView.setVisibility(View.GONE);
        } else {
            mSearchView.setVisibility(View.GONE);
            mNodataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        // Only comment-reply notices lead to a refresh, and update() also requires the fragment to
        // be visible.
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            this.update();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        LogUtils.log(TAG, "refreshDelayWithoutData");
        // Refreshes at most once until onLogout resets the flag, and only while the fragment is
        // visible.
        if (isVisible()) {
            if(!mHasRefreshWithNodata) {
                onRefresh();
                mHasRefreshWithNodata = true;
            }
        }
    }

    @Override
    public void update() {
        if (isVisible()) {
            onRefresh();
        }
    }

    public void onLoginFinish(CommonResult commonResult) {
        // Refreshes only when the login result code is SUCCESS.
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            onRefresh();
        }
    }

    public void onLogout() {
        // Resets the one-shot flag and switches the screen to the no-data view.
        mHasRefreshWithNodata = false;
        mSearchView.setVisibility(View.GONE);
        mNodataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Prevents a second request while one is outstanding. The spinner set below stays on until
        // updateFriendList calls refreshComplete.
        if (mUltimateRecyclerView.isRefreshing() || mUltimateRecyclerView.isLoadingMore()) {
            return;
        }
        mUltimateRecyclerView.scrollToPosition(0);
        // The spinner is started and a request is sent only for a logged-in user.
        if (UserUtils.isLoggedIn()) {
            mUltimateRecyclerView.setRefreshing(true);
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));
        }
    }
}
