/*
 * Shows the user's friends in a pull-to-refresh list with an A–Z side bar that jumps to the first
 * friend under a letter and briefly shows that letter in a floating window. The list starts from
 * the cached friend list, and each refresh start sends a REQUEST_FRIEND_LIST command. The reply
 * comes back through the command map to onRequestFriendListSuccess, which stores it and calls
 * notifyListDataChanged. The adapter, the letter index and the item-click handler all read
 * mFriendListResult, so notifyListDataChanged rebuilds the index and reloads the adapter together.
 * Tapping a friend either hands that friend back to the calling screen or opens the friend's zone
 * page.
 */
package com.welnotix.android.fragment.myinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.friend.AddFriendActivity;
import com.welnotix.android.activity.friend.FriendsAndFamilyActivity;
import com.welnotix.android.activity.friend.FriendsListActivity;
import com.welnotix.android.adapter.MyFriendListAdapter;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.widget.common.LetterListView;
import com.welnotix.android.widget.common.refresh.ZrcAdapterView;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The fragment is itself the listener for letter touches, refresh starts, delayed refreshes and
 * external update calls.
 */
public class MyFriendListFragment extends BaseFragment implements RefreshDelayWithoutData, Updatable, LetterListView.OnTouchingLetterChangedListener, ZrcListView.OnRefreshStartListener {

    /**
     * 好友列表控件显示Adapter.
     */
    private MyFriendListAdapter mFriendsListAdapter;
    /**
     * 用于本地保存的对象
     */
    private FriendListResult mFriendListResult;
    /**
     * 添加好友Item
     */
    private View mHeaderView;

    private LetterListView mLetterListView; // A-Z listview
    /**
     * Values are indexes into the user list, not list-view positions; onTouchingLetterChanged adds
     * the header count to them.
     */
    private HashMap<String, Integer> mAlphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * initOverlay replaces this handler, so the instance created here is not the one that later
     * gets callbacks.
     */
    private Handler mHandler = new Handler();
    private OverlayThread mOverlayThread; // 隐藏首字母提示框
    /**
     * Indexed by user position and filled only where the letter changes, e.g. pinyins
     * "an","bo","bi" give ["A","B",null].
     */
    private String[] mSections;// 存放存在的汉语拼音首字母
    private TextView mOverlay;
    /**
     * ListView列表
     */
    private ZrcListView mListView;

    public MyFriendListFragment() {
    }

    public static Fragment newInstance(){
        return new MyFriendListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_friends_list_view, null);
        mLetterListView = (LetterListView) rootView.findViewById(R.id.id_letter_list_view);
        mLetterListView.setOnTouchingLetterChangedListener(this);
        initOverlay();
        mListView = (ZrcListView) rootView.findViewById(R.id.friend_list_view);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnRefreshStartListener(this);
        mListView.getHintView().setLoadingText(getResources().getString(R.string.requesting_friends_list));
        TextView emptyTextView = mListView.getHintView().getNoDataTextView();
        emptyTextView.setText(getResources().getString(R.string.friends_list_empty));
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        TextView failTextView = mListView.getHintView().getRequestFailTextView();
        failTextView.setText(getResources().getString(R.string.requesting_friends_list_fail));
        failTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        // The add-friend header exists only in this host, so the header count differs by activity,
        // and click and jump code offset by getHeaderViewsCount().
        if (getActivity() instanceof FriendsAndFamilyActivity) {

            mHeaderView = inflater.inflate(R.layout.layout_add_friend_header_view, null);
            updateHeaderView();
            mHeaderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A logged-out user is sent to login instead of the add-friend screen.
                    if (UserUtils.isLoggedIn()) {
                        startActivity(new Intent(getActivity(), AddFriendActivity.class));
                    } else {
                        AppUtils.startLoginActivity(getActivity());
                    }
                }
            });

            mListView.addHeaderView(mHeaderView);
        }
        mFriendsListAdapter = new MyFriendListAdapter(getActivity());
        // The cached list fills the screen before any network refresh; it may be null, in which
        // case the adapter is given null data.
        mFriendListResult = Cache.getFriendList();
        notifyListDataChanged();
        mListView.setAdapter(mFriendsListAdapter);
        ((ZrcAdapterView)mListView).setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                int headerCount = parent.getHeaderViewsCount();
                int footerCount = parent.getFooterViewsCount();
                // Header and footer rows are ignored; e.g. with one header, position 0 is the
                // header and position 1 maps to user index 0.
                boolean invalidPosition = position < headerCount || position >= (parent.getAdapter().getCount() - footerCount);
                if (invalidPosition) {
                    return;
                }
                if(mFriendListResult != null) {
                    List<FriendListResult.User> userList = mFriendListResult.getData().getUsersList();
                    int index = position - parent.getHeaderViewsCount();
                    // Guards against the adapter count and the user list size disagreeing.
                    if (index < 0 || index >= userList.size()) {
                        return;
                    }
                    FriendListResult.User user = userList.get(index);
                    // Picker mode: the chosen friend is returned to the caller as the activity
                    // result rather than opening a page.
                    if (getActivity() instanceof FriendsListActivity) {
                        Intent data = new Intent();
                        data.putExtra("chat_type", 0);
                        data.putExtra("from_user_id", user.getId());
                        data.putExtra("from_user_name", user.getNickName());
                        data.putExtra("from_user_pic_url", user.getPic());
                        getActivity().setResult(Activity.RESULT_OK, data);
                        // The finish runs 3 s later, so the activity may already be gone and is
                        // checked again.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }, 3000L);
                    } else {
                        Intent intent = new Intent(getActivity(), UserZoneActivity.class);
                        intent.putExtra("from_user_name", user.getNickName());
                        intent.putExtra("from_user_id", user.getId());
                        intent.putExtra("from_user_pic_url", user.getPic());
                        startActivity(intent);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending hide so it cannot run after the fragment is destroyed.
        if (mOverlayThread != null && mHandler != null) {
            mHandler.removeCallbacks(mOverlayThread);
        }
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).removeView(mOverlay);
    }


    // 初始化汉语拼音首字母弹出提示框
    private void initOverlay() {
        // Recreated on every onCreateView, and any earlier overlay window is removed first so
        // repeated view creation does not stack windows.
        mAlphaIndexer = new HashMap<String, Integer>();
        mHandler = new Handler();
        mOverlayThread = new OverlayThread();
        if (mOverlay != null) {
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).removeView(mOverlay);
        }
        mOverlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup_letter, null);
        mOverlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the letter popup never takes touches from the list
        // beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // This window is removed in onDestroy and before re-adding in this method; each add needs
        // a matching remove.
        windowManager.addView(mOverlay, lp);
    }

    // 设置首字母
    private void setAlphaIndexes(int count) {

        // Rebuilt from scratch each time, so letters of removed friends do not linger.
        mAlphaIndexer = new HashMap<String, Integer>();
        mSections = new String[count];

        for (int i = 0; i < count; i++) {
            // count is the user list size as passed by notifyListDataChanged, so this check only
            // matters for other callers.
            if(i<mFriendListResult.getData().getUsersList().size()) {
                // 提取首字母
                String currentStr = getAlpha(mFriendListResult.getData().getUsersList().get(i).getPinyin());
                // 上一个首字母，如果不存在设为" "
                String previewStr = (i - 1) >= 0 ? getAlpha(mFriendListResult.getData().getUsersList().get(i - 1).getPinyin()) : " ";
                // A letter is recorded only where it differs from the previous user's, so a sorted
                // list maps each letter to its first user; index 0 is always recorded because
                // getAlpha never returns " ". In an unsorted list a letter that reappears
                // overwrites its earlier index, e.g. "A","B","A" maps A to 2.
                if (!previewStr.equals(currentStr)) {
                    mAlphaIndexer.put(currentStr, i);
                    mSections[i] = currentStr;
                }
            }
        }
    }

    /**
     * Returns the uppercased first non-blank character if it is an ASCII letter and "#" otherwise;
     * "zhang" gives "Z", " li" gives "L", "1ab", null or blank give "#".
     */
    private String getAlpha(String str) {
        String tempStr = "#";
        if (str == null || str.trim().length() == 0) {
            return tempStr;
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(String.valueOf(c)).matches()) {
            tempStr = String.valueOf(c).toUpperCase();
        }
        return tempStr;
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Handlers are registered by method name string, so renaming those public methods breaks
        // this registration.
        CommandMapBuilder.of(this, map)
                .register(CommandID.REQUEST_FRIEND_LIST_FINISHED, "onRequestFriendListSuccess")
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    /**
     * A successful login refreshes through update(), which does nothing while hidden or already
     * refreshing.
     */
    public void onLoginFinish(CommonResult result){
        if(result.getResultCode() == ResultCode.SUCCESS){
            update();
        }
    }

    /**
     * Clears both the cached copy and the in-memory list so a later cache read or refresh cannot
     * show the previous user's friends.
     */
    public void onLogout() {
        Cache.remove(ObjectCacheID.FRIEND_LIST);
        mFriendListResult = null;
        notifyListDataChanged();
    }

    /**
     * On success the spinner stops and the new list replaces the old; on failure the old data
     * stays and the list shows its fail state.
     */
    public void onRequestFriendListSuccess(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            FriendListResult friendListResult = (FriendListResult) result.getData();
            mListView.setRefreshSuccess();
            mFriendListResult = friendListResult;
            notifyListDataChanged();
        } else {
            mListView.setRefreshFail();
        }
    }

    /**
     * 页面可见、未在刷新且列表无数据时开始刷新
     */
    @Override
    public void refreshDelayWithoutData() {
        // An empty adapter here means no cached or fetched friends.
        if (this.isVisible() && !mListView.isRefreshing() && mFriendsListAdapter.getCount() == 0) {
            mListView.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike update(), this refreshes on every resume without checking visibility.
        if(!mListView.isRefreshing()){
            mListView.refresh();
        }
    }

    @Override
    public void update() {
        if (this.isVisible() && !mListView.isRefreshing()) {
            mListView.refresh();
        }
    }

    private void updateHeaderView() {
        // Called at creation and at each refresh start, so the header text follows login changes.
        if (getActivity() instanceof FriendsAndFamilyActivity) {
            ((TextView) mHeaderView.findViewById(R.id.add_friend_item_name)).setText(getString(UserUtils.isLoggedIn() ? R.string.add_friend_login_title_text
                    : R.string.add_friend_unlogin_title_text));
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        if (mAlphaIndexer.get(s) != null) {
            int position = mAlphaIndexer.get(s);
            // mAlphaIndexer holds user-list indexes, and the list position used here is that index
            // shifted by the header count.
            mListView.setSelection(position + mListView.getHeaderViewsCount());
            mFriendsListAdapter.notifyDataSetChanged();
            // mSections and mAlphaIndexer are filled at the same index, so this is the touched
            // letter.
            mOverlay.setText(mSections[position]);
            mOverlay.setVisibility(View.VISIBLE);
            // Cancelling first makes fast swipes across letters restart the hide timer instead of
            // hiding mid-swipe.
            mHandler.removeCallbacks(mOverlayThread);
            // 延迟一定的时间后mOverlay窗口消失
            mHandler.postDelayed(mOverlayThread, LETTER_CHANGED_DELAY);
        }
    }

    /**
     * A Runnable posted to the main-thread handler, not a thread; it hides the letter popup.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            if (mOverlay != null) {
                mOverlay.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Milliseconds the letter popup stays up after the last letter touch.
     */
    private final static long LETTER_CHANGED_DELAY = 1500L;

    private void notifyListDataChanged() {
        // With null data the letter index is not rebuilt, but the adapter still receives null and
        // redraws.
        if (mFriendListResult != null) {
            setAlphaIndexes(mFriendListResult.getData().getUsersList().size());
        }
        mFriendsListAdapter.setData(mFriendListResult);
        mFriendsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStart() {
        updateHeaderView();
        // When logged out no request is sent and the refresh is ended at once, leaving the current
        // data.
        if (UserUtils.isLoggedIn()){
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));
        } else {
            mListView.setRefreshSuccess();
        }
    }
}
