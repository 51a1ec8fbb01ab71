/*
 * Runs a one-to-one chat screen with a single partner. It loads stored history page by page from
 * AppDataManager into mMessageList, shows it through ConversationListAdapter, and sends typed text
 * and recorded audio. Sends go requestSendMessage → doSendMessage: a server time offset is fetched
 * first if none is known, the row is stored locally, and an IM command goes out only while
 * mIsMyFriend holds. Incoming IM events, audio download completions and friend acceptance arrive
 * through onDataChanged, which appends rows and refreshes the adapter. onCreate sets IMUtils to
 * this partner and subscribes to notifications; finish resets that id and clears the unread count,
 * and onDestroy unsubscribes and releases the player and recorder.
 */
package com.welnotix.android.activity.friend;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarController;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.ImageAction;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.ConversationListAdapter;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.IM;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.LocalMessageResult;
import com.welnotix.android.cloudapi.result.ShieldStarLiveNoticeResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.abatis.OnAppDataProvider;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.upyun.SyncUploadUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.IMUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.DetectSoftInputEventFrameLayout;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.AudioRecorderUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.friend.ConversationMenuPopWindow;
import com.welnotix.android.widget.friend.FriendOptionsMenuItem;
import com.welnotix.android.widget.group.GroupBottomToolbar;
import com.welnotix.android.widget.group.RecordButton;
import com.welnotix.android.widget.group.RecordingPopupView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself for every listener it implements: back and menu clicks, adapter resend
 * requests, data-change notifications, AppDataManager load callbacks, pull-to-refresh and
 * options-menu selection. All of them feed the same message list and adapter.
 */
public class ConversationActivity extends BaseSlideClosableActivity implements View.OnClickListener,
        OnActionClickListener, ConversationListAdapter.ResendMsgListener, OnDataChangeObserver, OnAppDataProvider, PullRefreshLayout.OnRefreshListener ,OnValueSelectListener<FriendOptionsMenuItem> {

    /**
     * Intent extra key; when present its boolean is read into mStartFromLeiDaDlgFlag in onCreate.
     */
    public static final String START_FROM_LEIDA = "star_from_leida";
    /**
     * Intent extra key for a tracking id; a positive value makes the first text send report once
     * through reportDagunaForFirstChat.
     */
    public static final String TRACK_ID = "track_id";
    private static final int DELAY_TIME_VALUE = 250;
    private static final int MAX_MSG_TXT_LENGTH = 50;
    /**
     * Page size for history loads. A returned page shorter than this is taken as the oldest one,
     * and pull-to-refresh is then turned off.
     */
    private static final int LOAD_MESSAGE_COUNT = 10;

    private UltimateRecyclerView mUltimateRecyclerView;
    private ConversationListAdapter mMsgAdapter;
    private GroupBottomToolbar mBottomToolBar;
    private RecordingPopupView mRecordingPopupView;
    /**
     * mStartRecordingTime is set when recording starts and read on release to work out the clip
     * length in whole seconds.
     */
    private long mFriendId, mStartRecordingTime;
    private String mFriendName;
    private String mFriendPicUrl;
    private long mUserId;
    /**
     * Holds the latest content given to requestSendMessage, so the timestamp failure callback can
     * still send it after the request returns.
     */
    private String mSendMessageContent;
    private AudioRecorderUtils mAudioRecorderUtils;
    private String mAudioPath;
    private MediaPlayer mMediaPlayer;

    /**
     * Partner role from the intent; written into a newly created Conversation row and passed to
     * the options menu.
     */
    private int mRoleType;

    private AppDataManager mAppDataManager;
    private boolean mStartFromLeiDaDlgFlag = false;
    /**
     * Partner coin-spend total from the intent, stored only when a new Conversation row is
     * created.
     */
    private long mCoinSpend;

    /**
     * Rows shown by the list. It is handed to the adapter at construction, and every change to it
     * is followed by notifyDataSetChanged. Older pages are inserted at index 0 and new rows are
     * appended at the end.
     */
    private List<LocalMessageResult> mMessageList = new ArrayList<LocalMessageResult>();
    /**
     * Value set through setOtherTag on the locally built prompt that invites the user into the
     * partner's live room.
     */
    public static final int SYS_LOCAL_GENERATE_MSG_FOR_ENTER_ROOM = 258;

    /**
     * -1 means no share was requested. Any other value makes the first history load send a share
     * message, and it also forms the first part of recorded audio file names.
     */
    private long mShareStarId = -1;
    /**
     * 0 selects the star-room share text; any other value selects the box-room text, and
     * getMessage then returns null.
     */
    private int mShareRoomType = 0;
    private String mShareStarName;
    private int mAudienceSize;
    /**
     * Decides whether IM send commands go out. onCreate forces it to true, and it is set true
     * again on a successful friend-list request or when the partner accepts.
     */
    private boolean mIsMyFriend = false;
    /**
     * false only when a share room id came with the intent; it is set to true once
     * sendShareMessage has run after the first history load.
     */
    private boolean mAlreadySendShareMessage = true;

    /**
     * Created lazily on the first tap of the more action and reused afterwards.
     */
    private ConversationMenuPopWindow mConversationMenuPopWindow;

    /**
     * 上报打谷运营数据
     *
     * @param starId
     * @param userId
     */
    private void reportDagunaForFirstChat(long starId, long userId) {
        // The request is enqueued with a null callback, so nothing here waits for or reacts to its
        // outcome.
        PublicAPI.reportStarReplay(starId, userId).enqueue((RequestCallback) null);
    }

    /**
     * Uploads the recorded file off the main thread, then sends the returned string as message
     * content, with size as its duration in seconds. The loading prompt from onRecordRelease is
     * dismissed here when the upload fails, and at the end of doSendMessage when it succeeds.
     */
    private void uploadAudio(final String path, final int size) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs on the background thread; the access token is read here and passed to the
                // upload call.
                String accessToken = UserUtils.getAccessToken();
                return SyncUploadUtils.uploadAudioNest(accessToken, path);
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty result counts as a failed upload. Nothing is sent, and the recorded
                // file is left where it is.
                if (StringUtils.isEmpty(result)) {
                    PromptUtils.dismissLoading();
                    PromptUtils.showToast(R.string.recorder_file_upload_failure);
                } else {
                    requestSendMessage(result, size);
                }
            }
        }.execute();
    }

    /**
     * Counts of messages received from and sent to a non-friend partner. They are saved under keys
     * that end in the partner id, so they survive leaving the screen; the entry-room prompt needs
     * both to pass 1.
     */
    private int mConversationRecvStatistics = 0;
    private int mConversationSendStatistics = 0;
    /**
     * true until the entry-room prompt has been shown once for this partner; saved under a
     * per-partner key.
     */
    private boolean mIsShowEntryRoom = false;
    /**
     * -1 means there is nothing to report; see TRACK_ID.
     */
    private long mTrackId = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        mUserId = UserUtils.getUserId();

        Intent intent = getIntent();
        if (intent != null) {
            // The partner id defaults to 0 when the extra is missing; every later query and
            // message uses this id.
            mFriendId = intent.getLongExtra("from_user_id", 0);
            mShareStarId = intent.getLongExtra("share_star_room_id", -1);
            mShareRoomType = intent.getIntExtra("share_box_room_id", 0);
            mShareStarName = intent.getStringExtra("shar_star_nick_name");
            mAudienceSize = intent.getIntExtra("shar_star_audience_size", 0);
            mFriendName = intent.getStringExtra("from_user_name");
            mFriendPicUrl = intent.getStringExtra("from_user_pic_url");
            mRoleType = intent.getIntExtra("from_user_role_type", 0);
            mCoinSpend = intent.getLongExtra("from_user_coin_spend_total", 0);
            mStartFromLeiDaDlgFlag = intent.getBooleanExtra(START_FROM_LEIDA, false);
            mTrackId = intent.getLongExtra(TRACK_ID, -1);
            /**
             *  读取进入主播房间提示的统计记录
             */
            if(!UserUtils.isFriend(mFriendId)){
                mConversationRecvStatistics = Preferences.getIntPref("entry_live_room_star_cont_"+mFriendId, 0);
                mConversationSendStatistics = Preferences.getIntPref("entry_live_room_user_cont_"+mFriendId, 0);
                mIsShowEntryRoom = Preferences.getBooleanPref("entry_live_room_show_"+mFriendId,true);
            }
        }
        // true (nothing to share) when no share room id came in. false defers sendShareMessage
        // until the first history page arrives in onGetMessageDataSuc.
        mAlreadySendShareMessage = !(mShareStarId != -1);
        mIsMyFriend = true;

        mAppDataManager = AppDataManager.getInstance(this);
        // Must come after mIsMyFriend is set, because the lookup only runs while that flag is
        // true. It must also come before initViews, which hands the picture URL to the adapter.
        syncFriendHeadWhenNeed();

        ActionBarController actionBarController = getActionBarController();
        ImageAction moreAction = actionBarController.addImageAction(R.drawable.icon_more_menu);
        if (!TextUtils.isEmpty(mFriendName)) {
            actionBarController.setTitle(Html.fromHtml(mFriendName));
        }

        // initViews also starts the first history load, and its callback may send the share
        // message.
        initViews();

        // 系统消息自己的不需要设置更多
        if (mFriendId == 100 || mFriendId == 101) {
            moreAction.setShown(false);
            findViewById(R.id.layout_group_bottom_toolbar).setVisibility(View.GONE);
        } else {
            moreAction.setOnActionClickListener(this);
        }
        getActionBarController().getBackButton().setOnClickListener(this);
        // Marks this partner as the open conversation; finish resets it to 0.
        IMUtils.setUserId(mFriendId);
        setIsDetectInputMethodEvent(false);
        InputMethodUtils.addSoftInputDetector(this);

        // mListener is already set here because field initializers run when the object is
        // constructed, before onCreate.
        mAudioRecorderUtils = new AudioRecorderUtils(mListener);
        mRecordingPopupView = (RecordingPopupView) findViewById(R.id.popup_view_group_recording);
        mBottomToolBar = (GroupBottomToolbar) findViewById(R.id.layout_group_bottom_toolbar);
        mBottomToolBar.setSendInputListener(mSendInputListener);
        mBottomToolBar.setRecordStateListener(mStateChangeListener);
        mBottomToolBar.setVisibility((mFriendId == 100 || mFriendId == 101) ? View.GONE : View.VISIBLE);

        // All five subscriptions are removed together in onDestroy through removeObserver(this).
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_GET_UNRECEIVE_MSG_LIST, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_FRIEND_DEL_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_FRIEND_ACCEPT_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_COMPLETED, this);

        // The outcome comes back through onRequestFriendListSuccess, which onLoadCommandMap wires
        // up.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_OPER_PANL_HIDDEN);
    }

    /**
     * Fills in a missing picture URL from the cached friend list. The first user whose id matches
     * wins; when nothing matches, or there is no cache, the URL stays empty.
     */
    private void syncFriendHeadWhenNeed() {
        if (mIsMyFriend && StringUtils.isEmpty(mFriendPicUrl)) {
            FriendListResult friendListResult = Cache.getFriendList();
            if (friendListResult != null) {
                List<FriendListResult.User> users = friendListResult.getData().getUsersList();
                if (users.size() > 0) {
                    for (FriendListResult.User user : users) {
                        long id = user.getId();
                        if (id == mFriendId) {
                            mFriendPicUrl = user.getPic();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Stays 0 when the action bar is hidden, so the keyboard threshold becomes the layout's
        // bottom edge.
        int actionBarHeight = 0;
        if (getActionBarController().isActionBarShown()) {
            actionBarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height);
        }
        final DetectSoftInputEventFrameLayout inputLayout = (DetectSoftInputEventFrameLayout) findViewById(R.id.layout_detect_input);
        inputLayout.setHideInputOnTouch(false);
        final int finalActionBarHeight = actionBarHeight;
        inputLayout.setDispatchTouchEventListener(new DetectSoftInputEventFrameLayout.OnDispatchTouchEventListener() {
            @Override
            public void onDispatchTouch(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    float y = ev.getY();
                    if (InputMethodUtils.isSoftInputEnabled()) {
                        // With the keyboard open, any touch whose y lies above the layout bottom
                        // minus the action bar height hides the keyboard.
                        if (y < (inputLayout.getBottom() - finalActionBarHeight)) {
                            InputMethodUtils.hideSoftInput(ConversationActivity.this);
                        }
                    } else {
                        int[] location = new int[2];
                        mBottomToolBar.getLocationOnScreen(location);
                        // Example: y = 300, toolbar top at 900 on screen, status bar 60 gives 300
                        // - 900 + 60 = -540. That is ≤ 0, so the touch counts as above the toolbar
                        // and an open expression panel is closed.
                        float margin = y - location[1] + DisplayUtils.getStatusBarHeight();
                        if (margin <= 0) {
                            if (mBottomToolBar.isExpressionPanelVisible()) {
                                mBottomToolBar.toggleExpressionPanel();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        IMUtils.setUserId(0);
        final AppDataManager appDataManager = AppDataManager.getInstance(this);
        appDataManager.clearConversationUnreadCount(mUserId, mFriendId);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The player is released and nulled, and the recorder is released. The observer removal
        // matters because the notification center would otherwise keep calling this activity.
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mAudioRecorderUtils.release();
    }

    /**
     * Returns the tracking id, or -1 once the first send has reported it.
     */
    public long getmTrackId() {
        return mTrackId;
    }

    /**
     * Builds the list with a one-column grid manager. Load-more is off, and older history is paged
     * in by pull-to-refresh instead. The first getListMessage call runs with offset 0, because the
     * list is still empty.
     */
    private void initViews() {
        mMsgAdapter = new ConversationListAdapter(this, mMessageList, this);
        mMsgAdapter.setFromUserInfo(mFriendId, mFriendName, mFriendPicUrl);
        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setLoadMoreEnabled(false);
        mUltimateRecyclerView.setRecyclerBackgroundColor(getResources().getColor(R.color.main_bg));
        BasicGridLayoutManager basicGridLayoutManager = new BasicGridLayoutManager(this, 1, mMsgAdapter);
        mUltimateRecyclerView.setLayoutManager(basicGridLayoutManager);
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_DISPLAY_MODE, UltimateRecyclerView.EMPTY_VIEW_CLEAR_MODE);
        View headerView = View.inflate(this, R.layout.layout_refresh_footer, null);
        mUltimateRecyclerView.setLoadMoreView(headerView);
        mUltimateRecyclerView.setAdapter(mMsgAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.enablePullRefresh();
        getListMessage();
    }


    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.of(this, map).register(CommandID.REQUEST_FRIEND_LIST_FINISHED, "onRequestFriendListSuccess");
    }

    /**
     * Only a success changes the flag; a failure leaves it as it was.
     */
    public void onRequestFriendListSuccess(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            mIsMyFriend = true;
        }
    }

    /**
     * @Title: sendShareMessage
     * @Description: 向好友发送明星埋点分享的消息
     */
    private void sendShareMessage() {
        String message = getMessage();
        if (TextUtils.isEmpty(message)) {
            String content;
            if (mShareRoomType == 0) {
                content = getResources().getString(R.string.meme_friends_share_star_content_text, mShareStarName);
            } else {
                content = getResources().getString(R.string.meme_friends_share_box_content_text, mShareStarName);
            }
            content = new StringBuilder(content).append("\n").append("http://www.share-host.example/").append(mShareStarId).toString();
            requestSendMessage(content, mFriendId);
        } else {
            requestSendMessage(message, mFriendId);
        }
    }

    /**
     * Reads the "share" property as JSON and takes live_room_share.mm_friend.content as a format
     * string. That string is filled with the star name, audience size and share link, in that
     * order. Only room type 0 is handled. Any other type, empty text or a missing property returns
     * null, and a missing nested object throws inside the try, which also ends in null.
     */
    private String getMessage() {
        Map properties = Cache.getPropertiesList();
        if (properties != null) {
            String shareProperty = (String) properties.get("share");
            if (!StringUtils.isEmpty(shareProperty)) {
                try {
                    JSONObject shareJson = new JSONObject(shareProperty);
                    if (mShareRoomType == 0) {
                        JSONObject shareStar = shareJson.optJSONObject("live_room_share");
                        String shareContent = shareStar.optJSONObject("mm_friend").optString("content");

                        if (!TextUtils.isEmpty(shareContent)) {
                            shareContent = String.format(shareContent, mShareStarName, mAudienceSize, "http://www.share-host.example/" + mShareStarId);
                            return shareContent;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    @Override
    public void onBackPressed() {
        if (mBottomToolBar.isExpressionPanelVisible()) {
            mBottomToolBar.toggleExpressionPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        if (IssueKey.IM_RECEIVE_MSG.equals(key)) {
            if (value instanceof IM.ReceiveMessage) {
                IM.ReceiveMessage.Data data = ((IM.ReceiveMessage) value).getData();
                // 0 when the sender is missing.
                long fromUserId = (data != null && data.getFrom() != null) ? data.getFrom().getId() : 0;
                // Shows messages from the current partner, and also any message flagged anonymous,
                // whoever sent it.
                if ((data != null && fromUserId == mFriendId) || (data != null && data.isAnonymousMsgFlag())) {
                    LocalMessageResult result = new LocalMessageResult();
                    result.setMessage(data.getMessage());
                    result.setUid(mUserId);
                    result.setFid(fromUserId);
                    result.setFromName(data.getFrom() != null ? data.getFrom().getNickName() : null);
                    // Send status 0 is used for received and system rows; doSendMessage uses 1 for
                    // sent and -1 for failed offline.
                    result.setSendStatus(0);
                    result.setTimeStamp(data.getTimeStamp());
                    mMessageList.add(result);
                    mMsgAdapter.notifyDataSetChanged();
                }

                // The counter goes up for each ReceiveMessage event that reaches here, appended or
                // not, and is saved only for non-friends.
                mConversationRecvStatistics++;
                if(!UserUtils.isFriend(mFriendId)){
                    Preferences.edit().putInt("entry_live_room_star_cont_"+mFriendId, mConversationRecvStatistics).commit();
                }
                // 非主播且收发消息均超过一条时，只提示一次进入直播间
                if(!UserUtils.isStar() && !UserUtils.isFriend(mFriendId) && mConversationRecvStatistics > 1 && mConversationSendStatistics > 1 && mIsShowEntryRoom){
                    mIsShowEntryRoom = false;
                    Preferences.edit().putBoolean("entry_live_room_show_"+mFriendId, mIsShowEntryRoom).commit();
                    // Cover, link and title come from a freshly constructed NotifySysMessage. If
                    // its data is null nothing is appended, even though the flag has already been
                    // saved as false.
                    IM.NotifySysMessage entryMsg = new IM.NotifySysMessage();
                    IM.NotifySysMessage.Data entryData = entryMsg.getData();
                    if(entryData != null){
                        LocalMessageResult msg = new LocalMessageResult();
                        msg.setOtherTag(SYS_LOCAL_GENERATE_MSG_FOR_ENTER_ROOM);
                        msg.setFid(fromUserId);
                        msg.setUid(mUserId);
                        msg.setCover(entryData.getImgUrl());
                        msg.setLinkUrl(entryData.getLink());
                        msg.setTitle(entryData.getTitle());
                        mMessageList.add(msg);
                        mMsgAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (IssueKey.IM_FRIEND_ACCEPT_MSG.equals(key)) {
            if (value instanceof IM.FriendAcceptMessage) {
                IM.FriendAcceptMessage fam = (IM.FriendAcceptMessage) value;
                // The partner accepted: sends are enabled and a local agreement note is appended,
                // stamped with the partner's time.
                if (fam.getData().getId() == mFriendId) {
                    mIsMyFriend = true;
                    LocalMessageResult result = new LocalMessageResult();
                    result.setMessage(getString(R.string.friend_agree_msg));
                    result.setUid(mUserId);
                    result.setFid(fam.getData().getId());
                    result.setFromName(fam.getData().getNickName());
                    result.setSendStatus(0);
                    result.setTimeStamp(fam.getData().getTimeStamp());
                    mMessageList.add(result);
                    mMsgAdapter.notifyDataSetChanged();
                }
            }
        } else if (IssueKey.DOWNLOAD_COMPLETED.equals(key)) {
            // The value is expected to be {file id, local path}; arrays shorter than two are
            // ignored.
            Object[] result = (Object[]) value;

            if (result != null && result.length > 1) {
                final String fileId = (String) result[0];
                String downloadFilePath = (String) result[1];
                if (FileUtils.exists(downloadFilePath)) {
                    // Only .aac files play. Any earlier player is released first, so only one clip
                    // plays at a time.
                    if (downloadFilePath.endsWith(".aac")) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                        try {
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(downloadFilePath);
                            // When playback ends, the playing marker is cleared so the adapter no
                            // longer shows that row as playing.
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mMsgAdapter.setCurrentPlayingMessage(null);
                                    mMsgAdapter.notifyDataSetChanged();
                                }
                            });
                            // prepare runs synchronously. On IOException the error is printed,
                            // nothing plays, and the playing marker is not set.
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                            setAudioMessageReadStatus(fileId);
                            mMsgAdapter.setCurrentPlayingMessage(fileId);
                            mMsgAdapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (IssueKey.IM_NOTIFY_SYS_MSG.equals(key)) {
            if (value instanceof IM.NotifySysMessage) {
                IM.NotifySysMessage msg = (IM.NotifySysMessage) value;
                // 系统消息
                IM.NotifySysMessage.Data data = msg.getData();
                if (data != null) {
                    LocalMessageResult result = new LocalMessageResult();
                    // Tags tell row kinds apart: 8 here for system notices, 9 for activity notices
                    // and 2 for live-open notices.
                    result.setTag(8);
                    result.setSendStatus(0);
                    result.setCover(data.getImgUrl());
                    result.setLinkUrl(data.getLink());
                    result.setTitle(data.getTitle());
                    result.setMessage(data.getContent());
                    result.setTimeStamp(data.getTimeStamp());
                    mMessageList.add(result);
                    mMsgAdapter.notifyDataSetChanged();
                }
            }
        } else if (IssueKey.IM_NOTIFY_SYS_OPERATION.equals(key)) {
            if (value instanceof IM.NotifySysMessage) {
                IM.NotifySysMessage msg = (IM.NotifySysMessage) value;
                // 系统活动消息
                IM.NotifySysMessage.Data data = msg.getData();
                if (data != null) {
                    LocalMessageResult result = new LocalMessageResult();
                    result.setTag(9);
                    result.setSendStatus(0);
                    result.setCover(data.getImgUrl());
                    // Activity notices keep their link through setUrl, while system notices use
                    // setLinkUrl.
                    result.setUrl(data.getLink());
                    result.setTitle(data.getTitle());
                    result.setMessage(data.getContent());
                    result.setTimeStamp(data.getTimeStamp());
                    mMessageList.add(result);
                    mMsgAdapter.notifyDataSetChanged();
                }
            }
        } else if (IssueKey.IM_SYS_LIVE_OPEN_MSG.equals(key)) {
            if (value instanceof IM.SysLiveOpenMessage) {
                IM.SysLiveOpenMessage msg = (IM.SysLiveOpenMessage) value;
                // 开播消息
                IM.SysLiveOpenMessage.Data data = msg.getData();
                if (data != null) {
                    LocalMessageResult result = new LocalMessageResult();
                    // Live-open rows carry the star role value and take the star's nickname as
                    // sender name.
                    result.setType(UserRole.STAR.getValue());
                    result.setTag(2);
                    result.setSendStatus(0);
                    result.setCover(data.getCover());
                    result.setFromName(data.getStar().getNickName());
                    result.setTitle(data.getTitle());
                    result.setTimeStamp(data.getTimeStamp());
                    mMessageList.add(result);
                    mMsgAdapter.notifyDataSetChanged();
                }
            }
        }
        scrollListViewToBottom(true);
    }

    private void setAudioMessageReadStatus(String fileId) {
        for (LocalMessageResult single : mMessageList) {
            if (single.getMessage().endsWith("aac")) {
                if (single.getMessage().equals(fileId)) {
                    break;
                }
            }
        }
    }

    private synchronized void sendMessage(String contentString) {
        // Emoticons are filtered by user level. If nothing is left after filtering, nothing is
        // sent and the input is kept.
        String content = EmoticonUtils.filterByUserLevel(contentString);
        if (!StringUtils.isEmpty(content)) {
            requestSendMessage(content, mFriendId);
            mBottomToolBar.getInputEditText().setText("");
        }
    }

    /**
     * Resolves a timestamp, then hands off to doSendMessage. A server time offset of 0 means it is
     * not yet known, so server time is fetched first. The second argument is read by doSendMessage
     * only for audio content.
     */
    private synchronized void requestSendMessage(final String content, final long duration) {
        // Saved so the failure callback below can still reach the content.
        mSendMessageContent = content;
        if (ShowConfig.getServerTimeOffset() == 0) {
            PublicAPI.getTimeStamp().enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult b) {
                    AppDataManager manager = AppDataManager.getInstance(ConversationActivity.this);
                    // Fallback time is the latest stored message time for this pair plus 1 ms, so
                    // the new row sorts after it. With no stored message (≤ 0), the server time
                    // plus 1 is used.
                    long messageTime = manager.getLatestMessageTime(mUserId, mFriendId);
                    if (!StringUtils.isEmpty(mSendMessageContent)) {
                        if (messageTime <= 0) {
                            messageTime = ShowConfig.getServerTime();
                        }
                        doSendMessage(mSendMessageContent, duration, messageTime + 1L);
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    TimeStampResult timeStampResult = (TimeStampResult) result;
                    // The server returns seconds in hex: "3E8" is 1000 s, which is 1,000,000 ms.
                    // The offset is local ms minus that. Once it is nonzero, later sends skip this
                    // request.
                    ShowConfig.setServerTimeOffset(System.currentTimeMillis() - Long.parseLong(timeStampResult.getHexTimeStamp(), 16) * 1000L);
                    doSendMessage(content, duration, ShowConfig.getServerTime());
                }
            });
        } else {
            doSendMessage(content, duration, ShowConfig.getServerTime());
        }
    }

    /**
     * Builds the outgoing row and sets its status from network availability. An IM command goes
     * out only for friends. A non-friend send only appends a local notice; otherwise the row is
     * stored and the conversation summary is created or updated. The loading prompt is always
     * dismissed at the end.
     */
    private void doSendMessage(final String content, final long duration, final long currentTime) {
        LocalMessageResult message = new LocalMessageResult();
        message.setMessage(content);
        message.setUid(mUserId);
        message.setFid(mFriendId);
        int seconds = 0;
        String fileName = FileUtils.getFileName(content);
        if (!StringUtils.isEmpty(fileName)) {
            // duration becomes the row's seconds only when the file name derived from content
            // contains "aac"; otherwise seconds stays 0.
            if (fileName.contains("aac")) {
                seconds = (int) duration;
                message.setSeconds(seconds);
            }
        }

        message.setTimeStamp(currentTime);

        // Network is checked once at send time. Offline rows get -1 and are still stored and
        // shown, so the adapter's resend path can retry them.
        if (EnvironmentUtils.Network.isAvailable()) {
            if (mIsMyFriend) {
                CommandCenter.getInstance().execute(new Command(CommandID.SEND_IM_MESSAGE, JSONUtils.toJson(new IM.SendMessage(content, mFriendId, seconds))));
            }

            message.setSendStatus(1);

        } else {
            message.setSendStatus(-1);
            PromptUtils.showToast(R.string.fail_to_send_message);
        }
        // For a non-friend with network available, the user's own row is neither stored nor
        // listed. Only the friend_del_msg notice, timed 1 ms later, is appended.
        if (!mIsMyFriend && message.getSendStatus() == 1) {
            LocalMessageResult msg = new LocalMessageResult();
            msg.setMessage(getString(R.string.friend_del_msg));
            msg.setUid(UserUtils.getUserId());
            msg.setFid(mFriendId);
            msg.setSendStatus(1);
            msg.setTimeStamp(currentTime + 1L);
            mMessageList.add(msg);
            mMsgAdapter.notifyDataSetChanged();
            scrollListViewToBottom(false);
        } else {
            // The id comes from the data manager before the row is listed and inserted, so the
            // list and storage share it.
            message.setId(mAppDataManager.getMessageId(message));
            mMessageList.add(message);
            mMsgAdapter.notifyDataSetChanged();
            scrollListViewToBottom(true);
            mAppDataManager.insertMessage(message);

            // Summary row: on the first message it is created with tag 1 and unread count 0; after
            // that, only its content and time are updated.
            Conversation conversation = AppDataManager.getInstance(BaseApplication.getInstance()).getConversation(UserUtils.getUserId(), mFriendId);
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setCid(mFriendId);
                conversation.setUid(UserUtils.getUserId());
                conversation.setFid(mFriendId);
                conversation.setTag(1);
                conversation.setType(mRoleType);
                conversation.setFromName(mFriendName);
                conversation.setMessage(content);
                conversation.setPic(mFriendPicUrl);
                conversation.setTimeStamp(currentTime);
                conversation.setUnReadCount(0);
                conversation.setSpendCoin(mCoinSpend);
                final AppDataManager appDataManager = AppDataManager.getInstance(BaseApplication.getInstance());
                appDataManager.insertConversation(conversation);
            } else {
                AppDataManager.getInstance(BaseApplication.getInstance()).updateConversationContent(UserUtils.getUserId(), mFriendId, content, currentTime);
            }
        }
        PromptUtils.dismissLoading();
    }

    private void reSendMessage(LocalMessageResult message) {
        // Retries a row the adapter picked. It is sent without seconds, its status is written back
        // as 1, and for a non-friend a notice is appended in memory only. Offline, only a toast is
        // shown and the row stays unchanged.
        if (EnvironmentUtils.Network.isAvailable()) {
            if (mIsMyFriend) {
                CommandCenter.getInstance().execute(new Command(CommandID.SEND_IM_MESSAGE, JSONUtils.toJson(new IM.SendMessage(message.getMessage(), mFriendId))));
            }
            message.setSendStatus(1);
            mAppDataManager.updateMessageStatus(message);
            mMsgAdapter.notifyDataSetChanged();
            if (!mIsMyFriend) {
                LocalMessageResult msg = new LocalMessageResult();
                msg.setMessage(getString(R.string.friend_del_msg));
                msg.setUid(UserUtils.getUserId());
                msg.setFid(mFriendId);
                msg.setTimeStamp(message.getTimeStamp() + 1L);
                mMessageList.add(msg);
                mMsgAdapter.notifyDataSetChanged();
            }
        } else {
            PromptUtils.showToast(R.string.fail_to_send_message);
        }
    }

    private void scrollListViewToBottom(boolean scrollSmooth) {
        // Only true scrolls; calls with false leave the list where it is.
        if (scrollSmooth) {
            mUltimateRecyclerView.scrollToPosition(mMessageList.size() - 1);
        }
    }

    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int listIndex, String hint, String text, long value, FriendOptionsMenuItem selected) {
        switch (selected) {
            case ENTRY_ZONE: {
                Intent zoneIntent = new Intent(this, UserZoneActivity.class);
                zoneIntent.putExtra("from_user_name", mFriendName);
                zoneIntent.putExtra("from_user_id", mFriendId);
                zoneIntent.putExtra("from_user_pic_url", mFriendPicUrl);
                startActivity(zoneIntent);
                break;
            }
            case FAV_STAR: {
                // Sends the partner id and name with fixed empty, zero and false values and a new
                // Finance.
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, this, mFriendId, mFriendName, "", "", 0, 0, false, new Finance()));
                break;
            }
            case SHIELD_STAR_LIVE_MESSAGE: {
                // SHIELD passes false to turn live notices off; OPEN passes true to turn them back
                // on.
                switchShieldStarLiveNotice(false);
                break;
            }
            case OPEN_STAR_LIVE_MESSAGE: {
                switchShieldStarLiveNotice(true);
                break;
            }
            case CLEAR_MESSAGE: {
                StandardDialog standardDialog = new StandardDialog(this);
                standardDialog.setMainContentText(getResources().getString(R.string.confirm_to_delete_all_history_record, mFriendName));
                standardDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, stored messages and the latest-message record for this pair
                        // are deleted, the list is emptied, and the empty view is shown.
                        mAppDataManager.deleteMessages(mUserId, mFriendId);
                        mAppDataManager.clearLatestMessage(mUserId, mFriendId);
                        mMessageList.clear();
                        mMsgAdapter.notifyDataSetChanged();
                        mUltimateRecyclerView.showEmptyView();
                        PromptUtils.showToast(R.string.delete_history_record_suc);
                    }
                });
                standardDialog.show();

                break;
            }
            case ADD_FRIENDSHIP: {
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_FRIEND, mFriendId, ""));
                break;
            }
            case REMOVE_FRIENDSHIP: {
                StandardDialog standardDialog = new StandardDialog(this);
                standardDialog.setMainContentText(getResources().getString(R.string.confirm_to_relive_friendship_hint, mFriendName));
                standardDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doRemoveFriendShip();
                    }
                });
                standardDialog.show();
                break;
            }
            case ADD_TO_BLACK_LIST:
                StandardDialog standardDialog = new StandardDialog(this);
                standardDialog.setMainContentText(R.string.im_apply_add_black_title);
                standardDialog.setViceContentText(R.string.im_apply_add_black_hint);
                standardDialog.setConfirmText(R.string.ok);
                standardDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拉黑
                        if (UserUtils.hasAccessToken()) {
                            FriendAPI.addToBlackList(UserUtils.getAccessToken(), mFriendId).enqueue(new RequestCallback<BaseResult>() {
                                @Override
                                public void onRequestSuccess(BaseResult result) {
                                    // On success the partner is removed locally and the screen
                                    // closes, which also clears the unread count through finish.
                                    UserUtils.removeFriend(mFriendId);
                                    PromptUtils.showToast(getString(R.string.add_friend_to_black_list_success, mFriendName));
                                    finish();
                                }

                                @Override
                                public void onRequestFailure(BaseResult b) {
                                    PromptUtils.showToast(R.string.add_friend_to_black_list_fail);
                                }
                            });

                        }
                    }
                });
                standardDialog.show();

                break;
        }
    }

    private void switchShieldStarLiveNotice(final boolean on) {
        // Failure is ignored with no feedback. On success with a non-null result, a status note is
        // appended to the list and also inserted into storage.
        UserSystemAPI.setStarLiveNotice(UserUtils.getAccessToken(), mFriendId, on).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult b) {
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                ShieldStarLiveNoticeResult shieldStarLiveNoticeResult = (ShieldStarLiveNoticeResult) result;
                if (shieldStarLiveNoticeResult != null) {
                    LocalMessageResult msg = new LocalMessageResult();
                    msg.setMessage(on ? getString(R.string.already_open_star_open_live_notice) : getString(R.string.already_shield_star_open_live_notice));
                    msg.setUid(mUserId);
                    msg.setFid(mFriendId);
                    msg.setSendStatus(1);
                    // This note takes the device clock, not ShowConfig server time.
                    msg.setTimeStamp(System.currentTimeMillis());
                    mMessageList.add(msg);
                    mMsgAdapter.notifyDataSetChanged();
                    scrollListViewToBottom(false);

                    final AppDataManager appDataManager = AppDataManager.getInstance(BaseApplication.getInstance());
                    appDataManager.insertMessage(msg);
                }
            }
        });
    }

    private void doRemoveFriendShip() {
        // Without an access token nothing is requested. On success, other observers get
        // IM_FRIEND_DEL_MSG with the partner id before the screen closes.
        if (UserUtils.hasAccessToken()) {
            FriendAPI.removeFriendship(UserUtils.getAccessToken(), mFriendId).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    UserUtils.removeFriend(mFriendId);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_FRIEND_DEL_MSG, mFriendId);
                    PromptUtils.showToast(R.string.success_to_relive_friendship);
                    finish();
                }

                @Override
                public void onRequestFailure(BaseResult b) {
                    PromptUtils.showToast(R.string.fail_to_relive_friendship);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action bar back image is handled; it goes through onBackPressed so an open
        // expression panel closes first.
        if (v.getId() == R.id.img_abc_back) {
            onBackPressed();
        }
    }


    @Override
    public void onClick(Action action) {
        // Builds the menu once, then reopens it on each tap, anchored to the action's view with
        // the partner id and role. The selection listener is set again every time.
        if (mConversationMenuPopWindow == null) {
            mConversationMenuPopWindow = new ConversationMenuPopWindow(this);
        }
        mConversationMenuPopWindow.openMenuFor(action.getView(), mFriendId, mRoleType);
        mConversationMenuPopWindow.getController().setValueSelectListener(this);
    }

    @Override
    public void onGetMessageDataSuc(List<?> messageList) {
        if (messageList != null && messageList.size() > 0) {
            Collections.reverse(messageList);
            mMessageList.addAll(0, (List<LocalMessageResult>) messageList);
            mUltimateRecyclerView.scrollToPosition(messageList.size() - 1);
        }
        mMsgAdapter.notifyDataSetChanged();
        // The share message goes out once, after the first page, so it lands below the loaded
        // history.
        if (!mAlreadySendShareMessage) {
            sendShareMessage();
            mAlreadySendShareMessage = true;
        }
        //全部加载完毕
        if (messageList == null || messageList.size() < LOAD_MESSAGE_COUNT) {
            if (mUltimateRecyclerView.refreshLayout != null) {
                mUltimateRecyclerView.refreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onGetMessageDataFailed() {
        // Only stops the refresh spinner; the list is left as it was.
        mUltimateRecyclerView.setRefreshing(false);
    }

    @Override
    public void onGetConversationListSuccess(List<Conversation> conversationList) {

    }

    @Override
    public void onGetConversationListFailed() {

    }

    public void onClearStrangersConversationSuccess() {

    }

    @Override
    public void sendMsg(LocalMessageResult msg) {
        reSendMessage(msg);
    }

    @Override
    public void onRefresh() {
        // The guard prevents overlapping loads; each refresh fetches the next older page.
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoadingMore()) {
            mUltimateRecyclerView.setRefreshing(true);
            getListMessage();
        }
    }

    private void getListMessage() {
        // The offset is the current list size, which counts every row shown, including rows
        // appended since the screen opened.
        mAppDataManager.loadMessages(mUserId, mFriendId, mMessageList.size(), ConversationActivity.this);
    }

    /**
     * 回调
     */
    private GroupBottomToolbar.OnSendInputListener mSendInputListener = new GroupBottomToolbar.OnSendInputListener() {
        @Override
        public void onSendInput(String content) {
            // Empty input only shows a toast; nothing is sent and the counters stay the same.
            if (StringUtils.isEmpty(content)) {
                PromptUtils.showToast("发送信息不能为空");
            } else {
                String filteredContent = EmoticonUtils.filterByUserLevel(content);
                requestSendMessage(filteredContent, mFriendId);
                mBottomToolBar.getInputEditText().setText("");
                //发送统计
                mConversationSendStatistics++;
                if(!UserUtils.isFriend(mFriendId)){
                    Preferences.edit().putInt("entry_live_room_user_cont_"+mFriendId, mConversationSendStatistics).commit();
                }
                // Reports once, then sets the id to -1 so later sends skip the report.
                if(mTrackId > 0){
                    reportDagunaForFirstChat(mFriendId, UserUtils.getUserId());
                    mTrackId = -1;
                }
            }
        }
    };

    private RecordButton.OnStateChangeListener mStateChangeListener = new RecordButton.OnStateChangeListener() {
        @Override
        public void onRecordStart() {
            mStartRecordingTime = System.currentTimeMillis();
            mRecordingPopupView.setVisibility(View.VISIBLE);
            mRecordingPopupView.showNormalState();
            // The file name is <shareStarId>_<userId>_<ms>.aac in the audio cache dir; with no
            // share id it starts with -1, as in -1_42_<ms>.aac.
            mAudioPath = ShowConfig.getAudioCacheDir() + File.separator + mShareStarId + "_" + mUserId + "_" + System.currentTimeMillis() + ".aac";
            mAudioRecorderUtils.startRecording(mAudioPath);
        }

        @Override
        public void onEnterCancelZone() {
            mRecordingPopupView.setVisibility(View.VISIBLE);
            mRecordingPopupView.showCancelState();
        }

        @Override
        public void onReleaseCancel() {
            // A cancelled recording is stopped and its file deleted; nothing is uploaded.
            mRecordingPopupView.setVisibility(View.INVISIBLE);
            mAudioRecorderUtils.stopRecording();
            FileUtils.deleteFile(mAudioPath);
        }

        @Override
        public void onShortPress() {
            // Too-short presses are handled like a cancel, plus a toast.
            mRecordingPopupView.setVisibility(View.INVISIBLE);
            mAudioRecorderUtils.stopRecording();
            FileUtils.deleteFile(mAudioPath);
            PromptUtils.showToast(R.string.recording_duration_too_short);
        }

        @Override
        public void onRecordRelease() {
            mRecordingPopupView.setVisibility(View.INVISIBLE);
            mAudioRecorderUtils.stopRecording();
            // Truncates to whole seconds and adds 1: 2500 ms gives 2 + 1 = 3, and exactly 3000 ms
            // gives 4.
            int seconds = (int) ((System.currentTimeMillis() - mStartRecordingTime) / 1000 + 1);
            // The loading prompt stays up until uploadAudio fails or doSendMessage finishes.
            PromptUtils.showLoading(ConversationActivity.this, R.string.sending_audio_msg);
            uploadAudio(mAudioPath, seconds);
        }
    };

    /**
     * Only shows a prompt; this listener neither stops recording nor sends anything.
     */
    private AudioRecorderUtils.OnRecordMaxDurationListener mListener = new AudioRecorderUtils.OnRecordMaxDurationListener() {
        @Override
        public void onMaxDurationReached() {
            PromptUtils.showToast("录音时间超过最大时长，请松手发送！");
        }
    };
}
