/*
 * Drives the control layer laid over a mobile live room: it inflates one layout, wires the chat
 * windows, title bar, bottom bar, red-packet view and gift-effect area, then reacts to the 33
 * notification keys it subscribes to in onCreate. Each incoming notification is routed into the
 * public or private chat list, a dialog, a badge or a follow-up command. Two handlers carry timed
 * work: mUpdateHandler ticks the recharge-notice list once a second and fires the first admin-list
 * fetch, while mMessageHandler holds the delayed quick-speak prompt and the foreground check.
 * Shared flags, chiefly mIsLiveShowMode (streamer rather than viewer) and the once-only welcome
 * flags, decide which branches run. Hosts call playRoom, onNewIntent and release when switching or
 * leaving rooms, and onDestroyView removes the observers and the command registration.
 */
package com.welnotix.android.fragment.live.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.android.sdk.GtDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.mobile.show.AudienceListActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.activity.user.account.TelephonePrefixCodeActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.IM;
import com.welnotix.android.cloudapi.data.Message.BroadCastModel;
import com.welnotix.android.cloudapi.data.Message.DrawRedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.DrawRedPacketSuccessMessage;
import com.welnotix.android.cloudapi.data.Message.ForceCloseModel;
import com.welnotix.android.cloudapi.data.Message.Gift;
import com.welnotix.android.cloudapi.data.Message.GuardBuyModel;
import com.welnotix.android.cloudapi.data.Message.JoinGroupTipString;
import com.welnotix.android.cloudapi.data.Message.LoveGroupTaskMessage;
import com.welnotix.android.cloudapi.data.Message.MobileAuth;
import com.welnotix.android.cloudapi.data.Message.PkProgressNotifyMessage;
import com.welnotix.android.cloudapi.data.Message.PrivateMessageFromStarToUser;
import com.welnotix.android.cloudapi.data.Message.ReceiveModel;
import com.welnotix.android.cloudapi.data.Message.RedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.SendGiftForPKMessage;
import com.welnotix.android.cloudapi.data.Message.SendGiftModel;
import com.welnotix.android.cloudapi.data.Message.SendRedPacketFromSomeoneMessage;
import com.welnotix.android.cloudapi.data.Message.ShareAwards;
import com.welnotix.android.cloudapi.data.Message.SparkMessage;
import com.welnotix.android.cloudapi.data.Message.Spoof;
import com.welnotix.android.cloudapi.data.Message.SystemMessageModel;
import com.welnotix.android.cloudapi.data.ShareAwardsData;
import com.welnotix.android.cloudapi.data.SwfInfo;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.cloudapi.result.FreeGiftResult;
import com.welnotix.android.cloudapi.result.GeeTestInfoResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.fragment.live.GiftEffectFragment;
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.TimerUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.NotificationUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.GtDialogWrap;
import com.welnotix.android.widget.dialog.FastSpeakDialog;
import com.welnotix.android.widget.dialog.MessageDialog;
import com.welnotix.android.widget.dialog.UserRechargeNotifyDlg;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.live.bottom.GiftComboQueueLayout;
import com.welnotix.android.widget.live.bottom.MobileLiveBottomArea;
import com.welnotix.android.widget.live.chat.LargeChatView;
import com.welnotix.android.widget.live.chat.MobileChatView;
import com.welnotix.android.widget.live.chat.MobilePrivateChatView;
import com.welnotix.android.widget.live.game.redpacket.RedPacketView;
import com.welnotix.android.widget.live.gift.ShowFreeGiftDialog;
import com.welnotix.android.widget.live.title.MobileLiveTitleView;
import com.welnotix.android.widget.qmeng.QMengGiftView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the bottom-bar, title-close and chat-view callback interfaces itself, so the child
 * views wired in onCreateView call straight back into this fragment for closing the room, toggling
 * full-window mode, opening links and filling the enlarged chat view.
 */
@SuppressWarnings("ALL")
public class MobileOperPanelFragment extends BaseFragment implements View.OnClickListener, OnDataChangeObserver,
        LiveGuideHelper.OnCloseLiveRequestedListener, MobileLiveBottomArea.MobileLiveListener, MobileChatView.ChatViewCallListener {

    /**
     * True while the current user is the one broadcasting. It is set only through the two
     * setLiveShowMode overloads and cleared in closeLive. It decides whether red packets appear,
     * whether warnings become dialogs, whether recharge notices are collected and whether closing
     * asks for confirmation.
     */
    private boolean mIsLiveShowMode;
    /**
     * Each flag keeps one welcome notice to a single showing per fragment instance, although
     * insertMessage runs on every onResume.
     */
    private boolean mIsLoginNoticeAlreadyShow, mIsRechargeNoticeAlreadyShow;
    private MobilePrivateChatView mPrivateChatView;
    private RelativeLayout mGiftEffectLayout;
    private GiftEffectFragment mGiftEffectFragment;
    private MobileChatView mIntegratedChatWindow;
    private GiftComboQueueLayout mGiftComboQueueLayout;
    /**
     * Auth id from the latest mobile-auth message. It is stored when the user confirms the prompt,
     * sent with the validate request, and reset to 0 whether that request succeeds or fails.
     */
    private long mAuthId;
    /**
     * When true, the next star-info success posts the star welcome message and the recommend card,
     * then clears itself. playRoom and onNewIntent set it back to true, so each room shows them
     * once.
     */
    private boolean mShowStarWelcomeMsg = true;
    private RedPacketView mRedPacketView;
    private MobileLiveBottomArea mMobileLiveBottomArea;
    private LargeChatView mLargeChatView;
    /**
     * Limits the not-logged-in private notice from the star to the first time the login notice is
     * added.
     */
    private boolean mIsFirstFromStarToUserFlag = true;
    private FastSpeakDialog mFastSpeakDialog;
    private MobileLiveTitleView mMobileLiveTitleView;
    private RelativeLayout mGuardButton;
    private TextView mGuardWaterDrop;
    private UserRechargeNotifyDlg mUserRechargeNotifyDlg;
    private TextView mUserRechargeWaterDrop;
    private RelativeLayout mUserRechargeNotifyBtn;
    /**
     * Pending recharge notices. The same list instance is handed to the recharge dialog, so
     * pruning it here changes what the dialog shows after refreshList. Inserts stop at four
     * entries, and the update handler removes expired ones once a second.
     */
    private List<IM.UserRechargeNotifyMessage.Data> mUserRechargeMessageList = new ArrayList<>();
    /**
     * What-codes for mUpdateHandler. UPDATE_MESSAGE drives the per-second recharge countdown and
     * reposts itself; UPDATE_AUDIENCE_LIST triggers one admin-list request.
     */
    private static final int UPDATE_MESSAGE = 1;//刷新消息显示
    private static final int UPDATE_AUDIENCE_LIST = 2;//刷新观众列表

    /**
     * Root of the inflated panel. hiddenSelf toggles its visibility and the gift notice branch
     * looks up the overlay view through it.
     */
    private View mRootView;

    @Override
    public void onStop() {
        super.onStop();

        // Collapses input mode, the barrage menu and the target selector whenever the fragment
        // stops.
        closeInputAera();
    }

    /**
     * The null check covers onStop running before onCreateView has assigned the bottom area.
     */
    private void closeInputAera() {
        if (mMobileLiveBottomArea != null) {
            mMobileLiveBottomArea.switchInputMode(false);
            mMobileLiveBottomArea.dismissBarrageMenu();
            mMobileLiveBottomArea.dismissTargetSelector();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Almost every child is looked up inside mMobileLiveBottomArea rather than the root, so
        // the layout must nest the title, chats, red packet, guard button, recharge button and
        // gift-effect area under that bottom area.
        mRootView = inflater.inflate(R.layout.mobile_fragment_oper_panel, container, false);

        mMobileLiveBottomArea = (MobileLiveBottomArea) mRootView.findViewById(R.id.mobile_live_bottom_area);
        mMobileLiveTitleView = (MobileLiveTitleView) mMobileLiveBottomArea.findViewById(R.id.id_live_title);

        mMobileLiveBottomArea.onPrefixCodeResult(new VerifyMobileDialog.PrefixCodeResult() {
            @Override
            public void onPrefixCodeRequested() {
                // Request code 1000 opens the phone-prefix picker. onActivityResult passes every
                // result back to the bottom area, which completes the verify dialog.
                startActivityForResult(new Intent(getActivity(), TelephonePrefixCodeActivity.class), 1000);
            }
        });

        mMobileLiveBottomArea.setOnTouchInputListener(new MobileLiveBottomArea.OnTouchInputListener() {
            @Override
            public void onInput() {
                // Touching the input cancels the pending quick-speak prompt, so it cannot pop up
                // after the user has started typing.
                stopFastSpeakTask();
            }
        });

        // Starts in viewer mode with this fragment as the listener; the host moves to streamer
        // mode later through setLiveShowMode.
        mMobileLiveBottomArea.setLiveShowMode(false, this);


        mRedPacketView = (RedPacketView) mMobileLiveBottomArea.findViewById(R.id.id_red_packet);

        mMobileLiveTitleView.findViewById(R.id.id_live_top_back).setOnClickListener(this);
        mIntegratedChatWindow = (MobileChatView) mMobileLiveBottomArea.findViewById(R.id.id_live_chat_view);
        mIntegratedChatWindow.setCallListener(this);
        mPrivateChatView = (MobilePrivateChatView) mMobileLiveBottomArea.findViewById(R.id.id_live_private_chat_view);
        mPrivateChatView.setCallListener(this);
        mLargeChatView = (LargeChatView) mMobileLiveBottomArea.findViewById(R.id.id_large_chat_view);

        mMobileLiveTitleView = (MobileLiveTitleView) mMobileLiveBottomArea.findViewById(R.id.id_live_title);
        mMobileLiveTitleView.setLiveCloseListener(this);


        mGiftComboQueueLayout = (GiftComboQueueLayout) mMobileLiveBottomArea.findViewById(R.id.gift_hammer);

        mGuardButton = (RelativeLayout) mMobileLiveBottomArea.findViewById(R.id.id_mobile_guard_bt);
        mGuardButton.setOnClickListener(this);

        mUserRechargeNotifyBtn = (RelativeLayout) mMobileLiveBottomArea.findViewById(R.id.id_user_recharge_notify_list);
        mUserRechargeNotifyBtn.setOnClickListener(this);
        mUserRechargeWaterDrop = (TextView) mMobileLiveBottomArea.findViewById(R.id.water_drop_user_recharge_list_count);
        mGuardWaterDrop = (TextView) mMobileLiveBottomArea.findViewById(R.id.water_drop_guard_count);

        mGiftEffectLayout = (RelativeLayout) mMobileLiveBottomArea.findViewById(R.id.mobile_gift_effect_layout);
        // Taken from the child fragment manager, so it may be null if the layout lacks that
        // fragment; setFlashViewParams checks for this before use.
        mGiftEffectFragment = (GiftEffectFragment) getChildFragmentManager().findFragmentById(R.id.mobile_fragment_gift_effect);

        // The red-packet view stays hidden until a red-packet notification arrives; the request
        // below asks for the room's current red-packet state.
        mRedPacketView.hide();
        getRedPacketInfo();

        // Must run after mIntegratedChatWindow is assigned, because init attaches the scroll
        // listener to it.
        init();
        // 获取监护list
        CommandCenter.getInstance().send(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
        return mRootView;
    }

    /**
     * Called once per UPDATE_MESSAGE tick, so each expiry counter is in seconds. The method checks
     * the counter before decrementing, so an entry with 2 goes 2 to 1 to 0 over two ticks and is
     * removed on the third. An entry created with 300 lasts about 300 ticks.
     */
    private void updateUserRechargeListData() {
        Iterator<IM.UserRechargeNotifyMessage.Data> iterator = mUserRechargeMessageList.iterator();
        while (iterator.hasNext()) {
            IM.UserRechargeNotifyMessage.Data data = iterator.next();
            long exprirebasetime = data.getExpiresedTime();
            if (exprirebasetime <= 0) {
                iterator.remove();
            }
            data.setExpiresedTime(exprirebasetime - 1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Command results are dispatched to methods by name through reflection, so each string
     * registered here must match a public method name and its CommonResult parameter exactly.
     */
    @Override
    protected void onLoadCommandMap(
            Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.of(this, map)
                .register(CommandID.LOGIN_FINISHED, "onLoginFinished")
                .register(CommandID.REQUEST_ROOM_GUARDS_SUCCESS, "onRequestRoomGuardsSuccess");
    }

    /**
     * Subscribes before the view exists. A key takes effect only if onDataChanged has a branch for
     * it. The single removeObserver call in onDestroyView drops all of these subscriptions at
     * once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_LIVE_FREE_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_MOBILE_AUTH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_SHARE_AWARDS_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_MEMEDA_INFO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_ADD_ADMIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_DEL_ADMIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ORANTATION_SWITCH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOOT_WIN_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SLOT_WIN_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SHUTUP_ROOM_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.RECOVER_SHUT_UP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ROOM_ILLEGAL_FORCE_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_USER_RECHARGE_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_OPER_PANL_HIDDEN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHAT_WINDOW_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SPOOF_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_TEMPLATE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_RECONNECT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Schedules the quick-speak prompt once the host activity exists, then announces
        // ISSUE_SET_LIVE_MODE to other listeners.
        startFastSpeakTask();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SET_LIVE_MODE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After one second the recharge-list button is shown, but only if the host has switched to
        // streamer mode by then; viewers never get it from this path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLiveShowMode && mUserRechargeNotifyBtn != null) {
                    mUserRechargeNotifyBtn.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: cancel the quick-speak runnable, close its dialog, unsubscribe,
        // unregister commands, then stop the recharge ticker.
        this.stopFastSpeakTask();

        if ((mFastSpeakDialog != null) && mFastSpeakDialog.isShowing()) {
            mFastSpeakDialog.dismiss();
        }

        DataChangeNotification.getInstance().removeObserver(this);

        CommandCenter.getInstance().unregister(this);
        if (mUpdateHandler != null) {
            mUpdateHandler.removeMessages(UPDATE_MESSAGE);
            // Nulling the handler also ends the ticker loop, because handleMessage checks for null
            // before posting the next tick. The recharge dialog is dismissed only inside this
            // block.
            mUpdateHandler = null;
            if (mUserRechargeNotifyDlg != null && mUserRechargeNotifyDlg.isShowing()) {
                mUserRechargeNotifyDlg.dismiss();
                mUserRechargeNotifyDlg = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the panel visible again after any hiddenSelf(true) and adds the welcome notices,
        // which insertMessage only adds once per login state.
        hiddenSelf(false);
        insertMessage();
    }

    /**
     * Picks the recharge notice for logged-in users and the login notice otherwise. The two flags
     * are independent, so a user who saw the login notice and then logged in still gets the
     * recharge notice on the next resume.
     */
    private void insertMessage() {
        if (UserUtils.isLoggedIn()) {
            if (!mIsRechargeNoticeAlreadyShow) {
                mIsRechargeNoticeAlreadyShow = true;
                mIntegratedChatWindow.addMessage(getActivity().getString(R.string.welcome_notice_recharge) + getActivity().getString(R.string.welcome_message_line_two));
                if (Cache.contains(ObjectCacheID.RECHARGE_AWARD)) {
                    PublicInformResult informResult = Cache.getRechargeAward();
                    if (informResult != null) {
                        // Appends at most the first two cached recharge-award entries. With five
                        // entries only indices 0 and 1 are added; with one entry only index 0.
                        for (int i = 0; i < informResult.getDataList().size() && i < 2; i++) {
                            mIntegratedChatWindow.addMessage(informResult.getDataList().get(i));
                        }
                    }
                }
            }
        } else {
            if (!mIsLoginNoticeAlreadyShow) {
                mIsLoginNoticeAlreadyShow = true;
                // The star's not-logged-in private note and the private-chat badge appear only the
                // first time this branch runs.
                if (mIsFirstFromStarToUserFlag) {
                    mPrivateChatView.addMessage(new PrivateMessageFromStarToUser(getActivity().getString(R.string.private_notice_not_login_first)));
                    mMobileLiveBottomArea.showPrivateChatNotice();
                    mIsFirstFromStarToUserFlag = false;
                }
                mIntegratedChatWindow.addMessage(getActivity().getString(R.string.welcome_notice_login) + getActivity().getString(R.string.welcome_message_line_two));
                if (Cache.contains(ObjectCacheID.RECHARGE_AWARD)) {
                    PublicInformResult informResult = Cache.getRechargeAward();
                    if (informResult != null) {
                        for (int i = 0; i < informResult.getDataList().size() && i < 2; i++) {
                            mIntegratedChatWindow.addMessage(informResult.getDataList().get(i));
                        }
                    }
                }
            }
        }
    }

    private void test() {
        IM.UserRechargeNotifyMessage.Data data = new IM.UserRechargeNotifyMessage.Data();
        data.setNickName("示例客户");

        data.setUserID(17853858);
        data.setUserID(1300753);

        data.setPic("http://img.example/34/2/17853858_0.jpg?v=1479064887203");

        data.setExpiresedTime(300);

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_USER_RECHARGE_MSG, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back buttons first close the enlarged chat view if it is open; only a press
            // while it is hidden leads to the close request.
            case R.id.id_live_back:
                if (mLargeChatView.getVisibility() == View.VISIBLE) {
                    mLargeChatView.setVisibility(View.GONE);
                } else {
                    onLiveCloseRequested(false);
                }
                break;
            case R.id.id_live_top_back:
                if (mLargeChatView.getVisibility() == View.VISIBLE) {
                    mLargeChatView.setVisibility(View.GONE);
                } else {
                    onLiveCloseRequested(false);
                }
                break;

            case R.id.id_mobile_guard_bt:
                // Opens the audience list with the "from" extra set to "guard_type".
                Intent intent = new Intent(getActivity(), AudienceListActivity.class);
                intent.putExtra("from", "guard_type");
                startActivity(intent);
                break;

            case R.id.id_user_recharge_notify_list:
                // Only the streamer gets the recharge dialog. It is created once and then reused.
                // The first creation also starts the countdown ticker if one is not already
                // queued, so stale notices expire while the dialog is open.
                if (mIsLiveShowMode) {
                    if (mUserRechargeNotifyDlg == null) {
                        if (!mUpdateHandler.hasMessages(UPDATE_MESSAGE)) {
                            mUpdateHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, 1000);
                        }
                        createUserRechargeNotifyDlg();
                    }
                    mUserRechargeNotifyDlg.show();
                }
                break;
        }
    }

    /**
     * Reads the shared guard list from LiveCommonData, not from the command result. The badge
     * shows last champions plus current guards: one champion and three guards shows 4, and a total
     * of 0 hides the badge.
     */
    @SuppressWarnings("unused, unchecked")
    public void onRequestRoomGuardsSuccess(CommonResult result) {
        GuardListResult guardListResult = LiveCommonData.getGuardListResult();
        if (guardListResult != null) {
            if (guardListResult.getData() != null) {
                int total = guardListResult.getData().getLastChampionList().size() + guardListResult.getData().getCurrentGuardList().size();
                if (total > 0) {
                    mGuardWaterDrop.setVisibility(View.VISIBLE);
                    mGuardWaterDrop.setText(String.valueOf(total));
                } else {
                    mGuardWaterDrop.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onLoginFinished(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            stopFastSpeakTask();
            CommandCenter.getInstance().send(new Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getRoomId(), true));
            startFastSpeakTask();
            CommandCenter.getInstance().send(new Command(CommandID.REQUEST_LIVE_FESTIVAL_INFO, UserUtils.getAccessToken()));
            CommandCenter.getInstance().send(new Command(CommandID.SHOW_STAR_WELCOME_MSG, getContext()));

            // Resets the stay timer, the friend state shown by message dialogs and the per-user
            // timer, then refreshes the free-gift button for the logged-in account.
            LiveCommonData.markStartTime();
            MessageDialog.friendState = 0;

            TimerUtils.getInstance().updateTimer(UserUtils.getUserId());
            mMobileLiveTitleView.upFreeGiftButton();
        }
    }

    private void getShareAwardsState() {
        if (UserUtils.isLoggedIn()) {
            String accesstoken = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(accesstoken)) {
                PublicAPI.getShareAwardsToday(accesstoken).enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        ShareAwardsData data = (ShareAwardsData) result;
                        if (data != null) {
                            data.getData();
                        }
                    }
                });
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. The same instance serves the
     * recharge countdown and the delayed admin-list request.
     */
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick prunes the list, refreshes the dialog if it is visible, and reposts itself
            // one second later while entries remain. The loop stops by itself once the list is
            // empty and starts again from the recharge branch of onDataChanged or from onClick.
            if (msg.what == UPDATE_MESSAGE) {
                updateUserRechargeListData();

                if (mUserRechargeNotifyDlg != null && mUserRechargeNotifyDlg.isShowing()) {
                    mUserRechargeNotifyDlg.refreshList();
                }

                if (mUpdateHandler != null && mUserRechargeMessageList.size() > 0) {
                    mUpdateHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, 1000);
                }
            } else if (msg.what == UPDATE_AUDIENCE_LIST) {
                requestAudienceList();
            }
        }
    };

    /**
     * Attaches the chat auto-scroll listener and schedules the first admin-list fetch one second
     * after the view is built.
     */
    public void init() {
        setNewMessageHint();
        mUpdateHandler.sendEmptyMessageDelayed(UPDATE_AUDIENCE_LIST, 1000);
    }

    /**
     * Foreground poll code and its 500 ms interval for mMessageHandler.
     */
    private static final int MSG_CHECK_FOREGROUND = 5;
    private static final int MSG_CHECK_FOREGROUND_INTERVAL = 500;
    /**
     * While the app stays in the foreground, the check reposts itself every 500 ms. Once the app
     * is not in the foreground it either posts ISSUE_MOBILE_STOP_STREAM (when isHuntingAppOnTop
     * reports true) or shows the live notification, and polling ends. The same handler also holds
     * the quick-speak runnable.
     */
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_FOREGROUND:
                    if (!AppUtils.isAppInForeground()) {
                        if (AppUtils.isHuntingAppOnTop(getActivity())) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_STOP_STREAM);
                        } else {
                            NotificationUtils.showLiveNotification(getActivity(), MobileLiveActivity.class);
                        }
                    } else {
                        mMessageHandler.sendEmptyMessageDelayed(MSG_CHECK_FOREGROUND, MSG_CHECK_FOREGROUND_INTERVAL);
                    }
                    break;
            }
        }
    };

    /**
     * Runs only when a dialog was prepared and is not already showing. Today's date is stored
     * before showing, so the prompt does not come back the same day. A chat event with the trigger
     * label is reported, with the user id added only when it is positive; JSON errors are only
     * logged.
     */
    private Runnable fastSpeakTask = new Runnable() {
        @Override
        public void run() {
            if ((mFastSpeakDialog != null) && !mFastSpeakDialog.isShowing()) {
                setFastSpeakFlag();
                mFastSpeakDialog.show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (UserUtils.getUserId() > 0) {
                        jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    }
                    jsonObject.put("first_chat", SensorsConfig.QuickSpeechType.QUICK_SPEECH_TRIGGER.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("chat", jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * enableFastSpeak builds the dialog as a side effect, so it must return true before the
     * runnable is posted. The prompt then appears 30 000 ms later.
     */
    public void startFastSpeakTask() {
        if (enableFastSpeak()) {
            mMessageHandler.postDelayed(fastSpeakTask, 1000 * 30);
        }
    }

    /**
     * Removing the callback is harmless when nothing is queued, so this is called freely before
     * rescheduling.
     */
    private void stopFastSpeakTask() {
        if (fastSpeakTask != null) {
            mMessageHandler.removeCallbacks(fastSpeakTask);
        }
    }

    /**
     * Sets only the flag; the overload below also pushes the mode to the bottom area and title
     * view.
     */
    public void setLiveShowMode(boolean mode) {
        mIsLiveShowMode = mode;
    }

    /**
     * Each view is updated only if it has been created, so calling this before onCreateView
     * changes just the flag.
     */
    public void setLiveShowMode(boolean mode, MobileLiveBottomArea.MobileLiveListener l) {
        mIsLiveShowMode = mode;

        if (mMobileLiveBottomArea != null) {
            mMobileLiveBottomArea.setLiveShowMode(mode, l);
        }

        if (mMobileLiveTitleView != null) {
            mMobileLiveTitleView.setLiveShowMode(mode);
        }
    }

    @Override
    public boolean getVideoPhoneState() {
        // The panel never reports a video call in progress to the bottom area.
        return false;
    }

    /**
     * Only the float alpha is applied; the int argument is ignored.
     */
    @Override
    public void setTitleShowAlpha(int alpha, float alphaf) {
        mMobileLiveTitleView.setAlpha(alphaf);
    }

    /**
     * Toggles FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS through add
     * or clear, and returns the requested state unchanged.
     */
    @Override
    public boolean fullWindow(boolean enable) {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (enable) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        return enable;
    }

    @Override
    public void setLargeChatView(SpannableStringBuilder builder) {
        if (mLargeChatView != null) {
            mLargeChatView.showMessage(builder);
        }
    }

    /**
     * Returns true only when it actually hid the enlarged chat, so a caller can treat the back
     * press as consumed.
     */
    public boolean setLargeChatViewHidden() {
        if (mLargeChatView != null && mLargeChatView.getVisibility() == View.VISIBLE) {
            mLargeChatView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void sendHeart() {
    }

    @Override
    public void messageArrived() {
    }

    @Override
    public void clickLink(String url) {
        Intent intent = new Intent(getActivity(), BannerActivity.class);
        intent.putExtra("title", "示例直播");
        intent.putExtra("click_url", url);
        startActivity(intent);
    }

    private void setNewMessageHint() {
        // The mode is decided only when the scroll state changes. With 100 items the threshold is
        // 95: a last visible position of 95 or more keeps always-scroll, while 94 disables it so
        // new messages do not pull a reader who has scrolled up.
        mIntegratedChatWindow.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //转换为自动模式 当最后一条可见条目与最大条目距离小于5时，设为自动滚动模式。
                if (view.getLastVisiblePosition() >= view.getCount() - 5) {
                    mIntegratedChatWindow.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    mIntegratedChatWindow.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Returns true only for a logged-in user with no bound mobile number who is not this room's
     * star, when the remote config enables the feature and the stored date is not today. A true
     * result leaves a fresh FastSpeakDialog in mFastSpeakDialog.
     */
    private boolean enableFastSpeak() {

        if (UserUtils.isLoggedIn()) {
            List<String> messages = getFastMessages();
            if (messages == null) {
                return false;
            }

            UserInfo userInfo = UserUtils.getUserInfo().getData();

            if (StringUtils.isEmpty(userInfo.getDetailInfo().getMobile()) && (userInfo.getId() != LiveCommonData.getStarId())) {
                // Same per-user key that setFastSpeakFlag writes; comparing the formatted dates
                // limits the prompt to once per day.
                String date = Preferences.getStringPref("user_fast_speak_date_" + userInfo.getId(), "");
                String today = DateUtils.formatNow(0);

                if (!today.equals(date)) {
                    mFastSpeakDialog = new FastSpeakDialog(getContext(), messages);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the message_guide property as JSON. Gson turns numbers in an Object map into doubles,
     * which is why open is compared with both "1.0" and "1". Returns null when the property is
     * missing, parses to null, or open holds any other value.
     */
    private List<String> getFastMessages() {
        String string = Cache.getPropertiesList().get("message_guide");
        List<String> messages;

        if (string != null) {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Gson gson = new Gson();
            Map<String, Object> map = (Map<String, Object>) gson.fromJson(string, type);
            if (map != null) {
                messages = (List<String>) map.get("content");
                String open = String.valueOf(map.get("open"));
                boolean enbleFastSpeakConfig = "1.0".equals(open) || "1".equals(open);
                if (enbleFastSpeakConfig) {
                    return messages;
                }
            }
        }

        return null;
    }

    /**
     * Writes today's date under the per-user key with a synchronous commit, skipping the write
     * when it is already stored.
     */
    private void setFastSpeakFlag() {
        String flag = "user_fast_speak_date_" + UserUtils.getUserId();
        String date = Preferences.getStringPref(flag, "");
        String today = DateUtils.formatNow(0);

        if (!today.equals(date)) {
            Preferences.edit().putString(flag, today).commit();
        }
    }

    /**
     * 设置飞屏显示区域大小
     */
    private void setFlashViewParams() {
        // In portrait the width is screenWidth squared over screenHeight and the height is
        // screenWidth, with the area hidden. For example, 1080 by 1920 gives 1080/1920 times 1080,
        // about 607 wide and 1080 high. In landscape it is a visible screenWidth square. The
        // orientation codes 2 and 1 follow the same split.
        if (mGiftEffectFragment != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGiftEffectLayout.getLayoutParams();
            if (!mMobileLiveBottomArea.isLandscape()) {
                layoutParams.width = (int) ((float) DisplayUtils.getScreenWidth() / DisplayUtils.getScreenHeight() * DisplayUtils.getScreenWidth());
                layoutParams.height = DisplayUtils.getScreenWidth();
                mGiftEffectLayout.setLayoutParams(layoutParams);
                mGiftEffectLayout.setVisibility(View.GONE);
                mGiftEffectFragment.setOrientation(2);
            } else {
                layoutParams.width = DisplayUtils.getScreenWidth();
                layoutParams.height = DisplayUtils.getScreenWidth();
                mGiftEffectLayout.setLayoutParams(layoutParams);
                mGiftEffectLayout.setVisibility(View.VISIBLE);
                mGiftEffectFragment.setOrientation(1);
            }
        }
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        if (IssueKey.ISSUE_RED_PACKET_NOTIFY.equals(key)) {
            // Only logged-in viewers see the red-packet pop-up; the streamer never does. The price
            // field is passed as the duration argument.
            if (value instanceof RedPacketGiftInfoResult) {
                RedPacketGiftInfoResult result = (RedPacketGiftInfoResult) value;
                long count = result.getCount();
                long endTime = result.getExpireTime();
                long startTime = result.getTimeStamp();
                long duration = result.getPrice();
                String icon = result.getData().getFromUser().getUserPic();
                if (UserUtils.isLoggedIn() && !mIsLiveShowMode) {
                    mRedPacketView.show(endTime, count, startTime, duration, icon);
                }

            }
        } else if (IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY.equals(key)) {
            // Updates the remaining packet count and names the drawer in chat, replacing the
            // nickname with "您" when the drawer is the current user.
            if (value instanceof DrawRedPacketGiftInfo && ((DrawRedPacketGiftInfo) value).getData() != null) {
                DrawRedPacketGiftInfo redPacketInfo = (DrawRedPacketGiftInfo) value;
                mRedPacketView.updateCount(redPacketInfo.getData().getCount());
                String nick = redPacketInfo.getData().getNickName();
                if (redPacketInfo.getData() != null && redPacketInfo.getData().getUserId() == UserUtils.getUserId()) {
                    nick = "您";
                }
                mIntegratedChatWindow.addMessage(new DrawRedPacketSuccessMessage(nick));
            }
        } else if (IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY.equals(key)) {
            if (value instanceof RedPacketGiftInfo) {
                RedPacketGiftInfo redPacketGiftInfo = (RedPacketGiftInfo) value;
                From from = redPacketGiftInfo.getData().getFrom();
                long price = redPacketGiftInfo.getData().getPrice();
                long count = redPacketGiftInfo.getData().getCount();
                // The name defaults to "红包" and is replaced by the cached gift whose id matches;
                // if several match, the last one wins. Afterwards the room's red-packet info is
                // fetched again.
                String name = "红包";
                java.util.List<RedPacketListResult.Gift> result = GiftUtils.getRedPacketListCache().getListData();
                if (result != null) {
                    for (RedPacketListResult.Gift gift : result) {
                        if (gift.getId() == redPacketGiftInfo.getData().getGiftId()) {
                            name = gift.getName();
                        }
                    }
                }
                mIntegratedChatWindow.addMessage(new SendRedPacketFromSomeoneMessage(from, count, price, name));
                getRedPacketInfo();
            }
        } else if (IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE.equals(key)) {
            ReceiveModel receiveModel = (ReceiveModel) value;
            // A warning sent to the streamer becomes a dialog instead of a chat line. Otherwise
            // the message is shown, and the sender's own messages also trigger the first-talk
            // toast and the love-group check.
            if (receiveModel.isWarn() && mIsLiveShowMode) {
                showSingleButtonDialog(receiveModel.getContent());
            } else {
                mIntegratedChatWindow.addMessage(value);
                if (UserUtils.getUserId() == receiveModel.getFrom().getId()) {
                    GroupToastUtil.getInstance().triggerFirstTalkToast(LiveCommonData.getStarId());
                }
                sendGroupFirstGroupIfNeed(receiveModel);
            }
        } else if (IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE.equals(key)) {
            ReceiveModel receiveModel = (ReceiveModel) value;
            // Private-flagged messages also appear in the public window. The badge shows only when
            // the current user is the recipient, and every message lands in the private chat view.
            if (receiveModel.getTo().getPrivate()) {
                mIntegratedChatWindow.addMessage(value);
            }
            if (UserUtils.getUserId() == receiveModel.getTo().getId()) {
                mMobileLiveBottomArea.showPrivateChatNotice();
            }
            mPrivateChatView.addMessage(value);

        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // Switching into a mobile room leaves everything as is. Any other value, including the
            // null that playRoom and onNewIntent post, clears both chats, resets the chat mode,
            // refreshes the top audience and drops the combo views.
            if (value != null && ((RoomType) value).equals(RoomType.MOBILE)) {
            } else {
                mIntegratedChatWindow.clearMessages();
                mPrivateChatView.clearMessages();
                mMobileLiveBottomArea.setChatMode(false, true);

                if (mMobileLiveTitleView != null) {
                    mMobileLiveTitleView.refreshTopAudienceList();
                }
                mGiftComboQueueLayout.removeAllViews();
            }

        } else if (IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE.equals(key)) {
            if (value instanceof SystemMessageModel) {
                if (mIsLiveShowMode) {
                    mIntegratedChatWindow.addMessage(value);
                }
            } else if (value instanceof CardWinResult.Data) {
                CardWinResult.Data data = (CardWinResult.Data) value;
                String starNickName = data.getUser().getNickName();
                String txt = getString(R.string.card_win_txt);
                // With no coin award, only the winner sees a rose notice, and only if roses exceed
                // zero. Otherwise everyone sees the multiplier and coin total.
                if (data.getAwardCoins() == 0) {
                    if (UserUtils.getUserId() == data.getUser().getId() && data.getRoseCount() > 0) {
                        String rose = data.getRoseCount() + "个玫瑰";
                        String systemNotice = "恭喜  " + starNickName + "  " + txt + rose;
                        mIntegratedChatWindow.addMessage(systemNotice);
                    }
                } else {
                    String coins = data.getRatio() + "倍返奖 共" + data.getAwardCoins() + "柠檬";
                    String systemNotice = "恭喜  " + starNickName + "  " + txt + coins;
                    mIntegratedChatWindow.addMessage(systemNotice);
                }
            } else if (value instanceof LoveGroupTaskMessage) {
                // Love-group task messages are added five seconds late.
                mIntegratedChatWindow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIntegratedChatWindow.addMessage(value);
                    }
                }, 5000);
            } else if (value instanceof SparkMessage) {
                mIntegratedChatWindow.addMessage(value);
            } else {
                // Any other payload is added as is, except that gift models get their gift id set
                // to -1 first and a guard purchase triggers a guard-list refresh for the badge.
                if (value instanceof SendGiftModel) {
                    ((SendGiftModel) value).getData().getGift().setId(-1L);
                } else if (value instanceof GuardBuyModel) {
                    CommandCenter.getInstance().send(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
                }

                mIntegratedChatWindow.addMessage(value);
            }
        } else if (IssueKey.ISSUE_ORANTATION_SWITCH.equals(key)) {

            // Recomputes the gift-effect area for the new orientation.
            setFlashViewParams();
        } else if (key.equals(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY)) {
            if (value instanceof SendGiftModel) {
                SendGiftModel sendGiftModel = (SendGiftModel) value;
                if (mMobileLiveTitleView != null) {
                    mMobileLiveTitleView.userSendGift(sendGiftModel);
                }

                // Queues the gift's animation file download before deciding whether the gift also
                // goes to chat.
                startGiftFlash(sendGiftModel);

                // Win coins are summed into one element: [10, 20, 5] becomes [35], and a zero sum
                // leaves the array unchanged. Gifts with neither win coins nor award gifts are not
                // added to chat from this branch.
                if (sendGiftModel.getData().getWinCoin() != null && sendGiftModel.getData().getWinCoin().length > 0) {
                    SendGiftModel sendGiftModelTemp = (SendGiftModel) value;
                    int[] winCoins = sendGiftModelTemp.getData().getWinCoin();
                    int winCoin = 0;
                    if (winCoins != null) {
                        for (int coin : winCoins) {
                            winCoin += coin;
                        }
                    }

                    if (winCoin > 0) {
                        sendGiftModelTemp.getData().setWinCoin(new int[]{winCoin});
                    }
                    mIntegratedChatWindow.addMessage(value);
                } else if (sendGiftModel.getData().getAwardGift() != null && sendGiftModel.getData().getAwardGift().size() > 0) {
                    mIntegratedChatWindow.addMessage(value);
                }

                // 判断是否送出喷喷
                if (sendGiftModel.getData().getGift().getName().equals(getResources().getString(R.string.penpen_gift_name))) {
                    // The overlay is made visible before show() plays it.
                    mRootView.findViewById(R.id.qmeng_gift).setVisibility(View.VISIBLE);
                    ((QMengGiftView) mRootView.findViewById(R.id.qmeng_gift)).show();
                }
            }

        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {
            // Clean-screen mode stops the running gift effect, blocks new ones through showSwitch
            // and hides the guard button while keeping its space. The closing key undoes the last
            // two.
            mGiftEffectFragment.stopGift();
            mGiftEffectFragment.showSwitch = false;
            mGuardButton.setVisibility(View.INVISIBLE);
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
            mGiftEffectFragment.showSwitch = true;
            mGuardButton.setVisibility(View.VISIBLE);
        } else if (IssueKey.IM_SHARE_AWARDS_MSG.equals(key)) {

            // A notice is added only when the share earned a positive value and the nickname is
            // not empty.
            ShareAwards awards = (ShareAwards) value;
            String nickname = awards.getData().getName();
            int exp = awards.getData().getExp();
            if (exp > 0 && !TextUtils.isEmpty(nickname)) {
                String systemNotice = "恭喜  " + nickname + "  分享直播间获得" + exp + "富豪值";
                mIntegratedChatWindow.addMessage(systemNotice);
            }
        } else if (IssueKey.SLOT_WIN_ROOM.equals(key)) {
            SlotWinResult.Data data = (SlotWinResult.Data) value;
            // Returns early when the winner name or reward text is empty. A winning current user
            // also gets a bag-gift refresh.
            String name = data.getUser().getNickName();
            String textOne = getString(R.string.slot_win, Enums.HammerType.getNameByThreshold(data.getCost()));
            String textTwo = Enums.HammerType.getRewardDescriptions().get(data.getRewardKey());
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(textTwo)) {
                return;
            }
            String systemNotice = "恭喜  " + name + "  " + textOne + textTwo;
            mIntegratedChatWindow.addMessage(systemNotice);
            if (data.getUser() != null && data.getUser().getId() == UserUtils.getUserId()) {
                CommandCenter.getInstance().send(new Command(CommandID.REQUEST_BAG_GIFTS));
            }

        } else if (IssueKey.SHOOT_WIN_ROOM.equals(key)) {
            ShootGameWinResult.Data data = (ShootGameWinResult.Data) value;
            // Same flow as the slot branch: the notice is built first but is dropped when the name
            // or reward text is empty.
            String name = data.getUser().getNickName();
            String textOne = getString(R.string.shoot_game_win, Enums.ShootGame.getTeamName(data.getCost()));
            String textTwo = Enums.ShootGame.getRewardDesc(data.getGiftName());
            String systemNotice = "恭喜  " + name + "  " + textOne + textTwo;
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(textTwo)) {
                return;
            }
            mIntegratedChatWindow.addMessage(systemNotice);
            if (data.getUser() != null && data.getUser().getId() == UserUtils.getUserId()) {
                CommandCenter.getInstance().send(new Command(CommandID.REQUEST_BAG_GIFTS));
            }
        } else if (IssueKey.ISSUE_MOBILE_LIVE_FREE_GIFT.equals(key)) {
            final FreeGiftResult setMessage = (FreeGiftResult) value;
            // Always added to chat. The fly-in dialog appears only for the receiving user in this
            // same room, animated from the gift button's screen position to the meme image. Any
            // exception while showing it is ignored.
            mIntegratedChatWindow.addMessage(setMessage);

            if (UserUtils.getUserId() == setMessage.getData().getUser().getId() && LiveCommonData.getRoomId() == (setMessage.getData().getRoomId())) {
                View viewBag = mMobileLiveBottomArea.findViewById(R.id.id_gift_button);
                int[] bagLocation = new int[2];
                viewBag.getLocationOnScreen(bagLocation);
                View viewFavorate = mMobileLiveBottomArea.findViewById(R.id.id_user_meme_img);
                int[] favorateLocation = new int[2];
                viewFavorate.getLocationOnScreen(favorateLocation);
                try {
                    ShowFreeGiftDialog giftDialog = new ShowFreeGiftDialog(getActivity());
                    giftDialog.setGift(setMessage.getData().getGift());
                    giftDialog.setBagViewSize(viewBag.getWidth(), viewBag.getHeight());
                    giftDialog.setBagPosition(bagLocation[0], bagLocation[1]);
                    giftDialog.setMemePosition(favorateLocation[0], favorateLocation[1]);
                    giftDialog.show();
                } catch (Exception e) {
                }
                CommandCenter.getInstance().send(new Command(CommandID.REQUEST_BAG_GIFTS));
            }
        } else if (IssueKey.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE.equals(key)) {
            // 财神来啦 更新一次用户信息
            RequestUtils.refreshUserInfo(getActivity(), false, false, false, false);
        } else if (IssueKey.ISSUE_MOBILE_MOBILE_AUTH.equals(key)) {
            // Falls back to a default message when the text is empty. The dialog cannot be
            // cancelled. Confirming shows a loading prompt, stores the auth id and starts
            // verification, which later dismisses that prompt.
            final MobileAuth authMessage = (MobileAuth) value;
            String msg = authMessage.getData().getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.mobile_auth_dialog_default_message);
            }
            StandardPromptDialog dialog = new StandardPromptDialog(getActivity(), new StandardPromptDialog.OnPositiveButtonClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    PromptUtils.showLoading(getActivity(), getString(R.string.requesting));
                    mAuthId = authMessage.getData().getAuthId();
                    startGeeTestAuth();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setSureButtonText(getString(R.string.just_know_about_text));
            dialog.setBuyingPrompt(msg);
            try {
                dialog.show();
            } catch (Exception e) {
            }

        } else if (IssueKey.ISSUE_MOBILE_MEMEDA_INFO.equals(key)) {
            mIntegratedChatWindow.addMessage(value);
        } else if (IssueKey.MESSAGE_PARSE_ADD_ADMIN.equals(key)) {
            // Admin changes are shown in chat and refresh the cached admin list.
            mIntegratedChatWindow.addMessage(value);

            requestAudienceList();
        } else if (IssueKey.MESSAGE_PARSE_DEL_ADMIN.equals(key)) {
            mIntegratedChatWindow.addMessage(value);

            requestAudienceList();
        } else if (IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY.equals(key) && LiveCommonData.isShowBroadcastMarquee()) {
            BroadCastModel broadCastModel = (BroadCastModel) value;
            if (!mIsLiveShowMode || (broadCastModel.getData().getRoomId() == LiveCommonData.getRoomId())) {
                mIntegratedChatWindow.addMessage(value);
            }
        } else if (IssueKey.IM_USER_RECHARGE_MSG.equals(key)) {
            // Collected only for the streamer while LiveShowInBeautyFaceFragment reports showing.
            // At most four notices are kept, so a fifth arriving while four are pending is
            // dropped. Each accepted notice shows the dialog, starts the ticker if needed and
            // updates the badge.
            if (mIsLiveShowMode && LiveShowInBeautyFaceFragment.isShowing() && value != null) {
                IM.UserRechargeNotifyMessage.Data data = (IM.UserRechargeNotifyMessage.Data) value;
                if (mUserRechargeMessageList.size() < 4) {
                    mUserRechargeMessageList.add(data);

                    if (mUserRechargeNotifyDlg == null) {
                        createUserRechargeNotifyDlg();
                        mUserRechargeNotifyDlg.show();
                    } else {
                        if (!mUserRechargeNotifyDlg.isShowing()) {
                            mUserRechargeNotifyDlg.show();
                        }
                    }

                    if (mUserRechargeMessageList.size() > 0) {
                        if (!mUpdateHandler.hasMessages(UPDATE_MESSAGE)) {
                            mUpdateHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, 1000);
                        }
                    }

                    updateUserRechargeWaterDrop();
                }
            }
        } else if (IssueKey.ISSUE_MOBILE_OPER_PANL_HIDDEN.equals(key)) {
            // Hides the whole panel until the next onResume or hiddenSelf(false).
            hiddenSelf(true);
        } else if (IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY.equals(key)) {
            if (value instanceof PkProgressNotifyMessage) {
                PkProgressNotifyMessage pkProgressNotifyMessage = (PkProgressNotifyMessage) value;
                String nickName = pkProgressNotifyMessage.getData().getNickName();
                long incJuice = pkProgressNotifyMessage.getData().getIncJuice();
                // Reported only when the increase goes to this room's star and is positive.
                if (pkProgressNotifyMessage.getData().getIncStarId() == LiveCommonData.getStarId() && incJuice > 0) {
                    mIntegratedChatWindow.addMessage(new SendGiftForPKMessage(nickName, incJuice));
                }
            }
        } else if (IssueKey.ISSUE_CHAT_WINDOW_MESSAGE.equals(key)) {
            mIntegratedChatWindow.addMessage(value);
        } else if (IssueKey.ISSUE_SPOOF_VIEW.equals(key)) {
            if (value instanceof Spoof) {
                // A live spoof notice always states the full five minutes; a spoof info result
                // computes the remaining time from server time.
                Spoof spoof = (Spoof) value;
                String spoofName = spoof.getData().getName();
                String systemNotice = spoofName + " 吞噬了" + LiveCommonData.getStarNickName() + "，主播的直播界面将被遮盖05分00秒";
                mIntegratedChatWindow.addMessage(systemNotice);
            } else if (value instanceof SpoofInfoResult) {
                addSpoofMessage((SpoofInfoResult) value);
            }
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            if (mShowStarWelcomeMsg) {
                // Runs once per room. A recommend card is built only when the recommend id and TTL
                // are both positive: it is a gift model with the "room_recommend.notify" action, a
                // sender copied from the recommend data and the recommended room id.
                CommandCenter.getInstance().send(new Command(CommandID.SHOW_STAR_WELCOME_MSG, getActivity()));

                RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
                if (data.getRecommend().getId() > 0 && data.getRecommend().getTTL() > 0) {
                    SendGiftModel model = new SendGiftModel();
                    model.setAction("room_recommend.notify");
                    From from = new From();
                    from.setNickName(data.getRecommend().getNickName());
                    from.setPic(data.getRecommend().getPic());
                    from.setFinance(data.getRecommend().getFinance());
                    from.setCuteNum(data.getRecommend().getCuteNum());
                    from.setIsGuard(data.getRecommend().isGuard());
                    from.setHidden(data.getRecommend().isHidden());
                    from.setMVip(data.getRecommend().getMVip());
                    from.setMedalList(data.getRecommend().getMedalList());
                    from.setMvipIconId(data.getRecommend().getMvipIconId());
                    from.setType(0);

                    model.getData().setFrom(from);
                    model.getData().setRoomId(data.getRecommend().getId());
                    mIntegratedChatWindow.addMessage(model);
                }
                mShowStarWelcomeMsg = false;
            }
        } else if (IssueKey.MESSAGE_TEMPLATE.equals(key)) {
            final com.welnotix.android.cloudapi.data.MessageTemplate template = (com.welnotix.android.cloudapi.data.MessageTemplate) value;
            // Only type 0 templates are shown; source 11 is delayed five seconds like love-group
            // tasks.
            if (template.getType() == 0) {
                if (template.getSource() == 11) {
                    mIntegratedChatWindow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIntegratedChatWindow.addMessage(template);
                        }
                    }, 5000);
                } else {
                    mIntegratedChatWindow.addMessage(template);
                }
            }
        } else if (IssueKey.WEB_SOCKET_RECONNECT.equals(key)) {
            mIntegratedChatWindow.addMessage(value);
        } else if (IssueKey.SHUTUP_ROOM_MESSAGE.equals(key)) {
            mIntegratedChatWindow.addMessage(value);
        } else if (IssueKey.RECOVER_SHUT_UP.equals(key)) {
            // Restoring speech shows a fixed local prompt; the value is not used.
            mIntegratedChatWindow.addMessage(getString(R.string.recover_prompt));
        } else if (IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP.equals(key)) {
            mIntegratedChatWindow.addMessage(new JoinGroupTipString(getString(R.string.love_group_chat_tip)));
        } else if (IssueKey.ROOM_ILLEGAL_FORCE_CLOSE.equals(key)) {
            ForceCloseModel forceCloseModel = (ForceCloseModel) value;
            // Closes the live only when the message's user id equals this room id.
            if (forceCloseModel != null && forceCloseModel.getData().getUserId() == LiveCommonData.getRoomId()) {
                closeLive();
            }
        }
    }

    private void sendGroupFirstGroupIfNeed(ReceiveModel receiveModel) {
        // Only the current user's own message counts. The first-talk task request ignores its
        // result, and the love-group flag is turned off at once, so the request goes out once
        // until something re-enables the flag.
        if (LiveCommonData.canShowLoveGroup() && receiveModel.getFrom().getId() == UserUtils.getUserId()) {
            LoveGroupApi.getFirstTalkTask(LiveCommonData.getRoomId(), new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResult result) {
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                }
            });
            LiveCommonData.setLoveGroupEnabled(false);
        }
    }

    private void addSpoofMessage(final SpoofInfoResult value) {
        PublicAPI.getTimeStamp().enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                TimeStampResult timeExtra = (TimeStampResult) result;
                // Server time arrives as hex seconds; it is converted to milliseconds plus one
                // second. A hex value of 64 (100 s) becomes 101 000 ms.
                long currentTimeStamp = Long.parseLong(timeExtra.getHexTimeStamp(), 16) * 1000 + 1000;

                // Remaining cover time is end time minus now. Colons become "分" and "秒" is
                // appended, so a formatted 04:30 reads 04分30秒.
                String time = TimeUtils.formatDuration(value.getData().getTime() - currentTimeStamp);
                time = time.replace(":", "分");
                String systemNotice = value.getData().getName() + " 吞噬了" + LiveCommonData.getStarNickName() + "，主播的直播界面将被遮盖" + time + "秒";
                mIntegratedChatWindow.addMessage(systemNotice);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    /**
     * The dialog shares mUserRechargeMessageList. Dismissing it recounts the badge, and tapping an
     * item hides this panel.
     */
    private void createUserRechargeNotifyDlg() {
        mUserRechargeNotifyDlg = new UserRechargeNotifyDlg(getActivity(), mUserRechargeMessageList);
        mUserRechargeNotifyDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateUserRechargeWaterDrop();
            }
        });
        mUserRechargeNotifyDlg.setOnItemClickListener(new UserRechargeNotifyDlg.OnItemClickListener() {
            @Override
            public void onItemClick() {
                hiddenSelf(true);
            }
        });
    }

    /**
     * Counts only entries still flagged new: three pending with one new shows 1, and zero clears
     * the text and hides the badge.
     */
    private void updateUserRechargeWaterDrop() {
        int total = 0;
        for (IM.UserRechargeNotifyMessage.Data data : mUserRechargeMessageList) {
            if (data.isNewFlag()) {
                total++;
            }
        }

        if (total > 0) {
            mUserRechargeWaterDrop.setVisibility(View.VISIBLE);
            mUserRechargeWaterDrop.setText(String.format(Locale.getDefault(), "%d", total));
        } else {
            mUserRechargeWaterDrop.setText("");
            mUserRechargeWaterDrop.setVisibility(View.GONE);
        }

    }

    /**
     * INVISIBLE keeps the layout space. Showing again also forces the title visible, since
     * closeLive may have hidden it.
     */
    private void hiddenSelf(boolean hide) {
        if (hide) {
            mRootView.setVisibility(View.INVISIBLE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            mMobileLiveTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the room admins into LiveCommonData for other views; failures are ignored.
     */
    public void requestAudienceList() {
        LiveAPI.getRoomAdmins(LiveCommonData.getRoomId()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                AudienceListResult listResult = (AudienceListResult) result;
                LiveCommonData.setAudienceListResult(listResult);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    /**
     * Builds the verification dialog. A verified result is parsed into three fields and sent with
     * the star id and mAuthId. A failed validation shows the error code in a dialog, and a parse
     * error shows a toast.
     */
    private void openGtTest(Context context, String gt, String challenge, boolean success) {
        GtDialogWrap gtDialogWrap = new GtDialogWrap(context, gt, challenge, success);
        gtDialogWrap.setCanceledOnTouchOutside(false);

        // 设置gt事件监听
        gtDialogWrap.setGtListener(new GtDialog.GtListener() {
            @Override
            public void gtResult(boolean verified, String result) {
                // 如果使用成功返回
                if (verified) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("geetest_challenge", jsonObject.getString("geetest_challenge"));
                        dataMap.put("geetest_validate", jsonObject.getString("geetest_validate"));
                        dataMap.put("geetest_seccode", jsonObject.getString("geetest_seccode"));

                        PromptUtils.showLoading(getActivity(), getString(R.string.requesting));
                        UserSystemAPI.validateUser(UserUtils.getAccessToken(), LiveCommonData.getStarId(), mAuthId, dataMap).enqueue(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                PromptUtils.dismissLoading();
                                mAuthId = 0;
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                PromptUtils.dismissLoading();
                                mAuthId = 0;
                                try {
                                    StandardPromptDialog dialog = new StandardPromptDialog(getActivity(), null);
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setBuyingPrompt(String.format("验证失败，错误码:%d", result.getCode()));
                                    dialog.setSureButtonText(getString(R.string.just_know_about_text));
                                    dialog.show();
                                } catch (Exception e) {

                                }
                            }
                        });
                    } catch (Exception e) {
                        PromptUtils.showLongToast("验证信息处理失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void gtCallClose() {

            }

            @Override
            public void gtCallReady(Boolean ready) {
                PromptUtils.dismissLoading();
                if (!ready) {
                    PromptUtils.showLongToast("验证加载超时，请重试");
                }
            }
        });
    }

    /**
     * Parsing sits inside try, so any missing piece leaves parseFlag false. The dialog opens only
     * when verification is open and both gt and challenge are non-empty, with success true only
     * for code 1. On every other path the loading prompt is dismissed here.
     */
    private void startGeeTestAuth() {
        UserSystemAPI.getGeeTestInfoForRoom(UserUtils.getAccessToken(), LiveCommonData.getStarId()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                GeeTestInfoResult geeTestInfoResult = (GeeTestInfoResult) result;
                boolean open = false;
                boolean success = false;
                String gt = null;
                String challenge = null;

                boolean parseFlag = false;
                try {
                    open = geeTestInfoResult.getData().isOpen();
                    challenge = geeTestInfoResult.getChallenge();
                    gt = geeTestInfoResult.getGt();
                    success = geeTestInfoResult.getSuccess() == 1;
                    parseFlag = !TextUtils.isEmpty(challenge) && !TextUtils.isEmpty(gt);
                } catch (Exception e) {
                }

                if (parseFlag && open) {
                    openGtTest(getActivity(), gt, challenge, success);
                } else {
                    PromptUtils.showLongToast("获取验证信息无效");
                    PromptUtils.dismissLoading();
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.showLongToast(String.format("获取验证码信息失败(%d)", result.getCode()));
                PromptUtils.dismissLoading();
            }
        });
    }

    /**
     * Compares the sent gift's id with each cached mobile gift. A match with a usable URL
     * downloads its animation into the cache directory under the URL's file name. Nothing happens
     * if the gift list is not cached.
     */
    public void startGiftFlash(SendGiftModel sendGiftModel) {
        if (Cache.getMobileGiftList() != null) {
            List<MobileGiftListResult.MobileGift> mobileList = Cache.getMobileGiftList().getData().getMobileList();
            Gift gift = sendGiftModel.getData().getGift();
            for (int i = 0; i < mobileList.size(); i++) {
                MobileGiftListResult.MobileGift mobileGift = mobileList.get(i);
                long oldGiftId = mobileGift.getId();
                long newGiftId = gift.getId();
                if (oldGiftId == newGiftId) {
                    String swfUrl = mobileGift.getSwfUrl();
                    if (!StringUtils.isEmpty(swfUrl)) {
                        final String urlName = UrlUtils.getFileName(swfUrl);
                        if (!StringUtils.isEmpty(urlName)) {
                            String path = ShowConfig.getSwfCacheDir() + File.separator + urlName;
                            SwfInfo swfInfo = new SwfInfo(swfUrl, path, SwfInfo.TAG_GIFT);

                            DownloadManager.getInstance().download(swfUrl, path, swfInfo);
                        }
                    }
                }
            }

        }


    }

    /**
     * Any exception while building or showing the dialog is ignored.
     */
    public void showSingleButtonDialog(String text) {
        try {
            StandardPromptDialog dialog = new StandardPromptDialog(getActivity(), null);
            dialog.setBuyingPrompt(text);
            dialog.setSureButtonText(getString(R.string.just_know_about_text));
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLiveCloseRequested(boolean toInput) {
        if (toInput) {
            if (LiveCommonData.isInputShowing() && InputMethodUtils.isSoftInputEnabled()) {
                InputMethodUtils.hideSoftInput(mMobileLiveBottomArea.findViewById(R.id.input_box));
            }
        } else if (mIsLiveShowMode) {
            showCloseConfirmDialog();
        } else {
            getActivity().finish();
            MobclickAgent.onEvent(getActivity(), "手机直播间", "退出直播间");
        }
    }

    /**
     * Confirming always calls closeLive. The activity is finished only when getmLived() is false;
     * when it is true, closeLive has already switched the screen to the closed-state view.
     */
    private void showCloseConfirmDialog() {
        final StandardDialog dialog = new StandardDialog(getActivity());
        dialog.setMainContentText(R.string.stop_live_dialog_title);
        dialog.setViceContentText(R.string.stop_live_dialog_content);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLive();
                if (!LiveShowInBeautyFaceFragment.getmLived()) {
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }

    public void closeLive() {
        // Announces the video-call close and sends the stop request with no callback, so its
        // result is not checked. LiveCommonData is reset last on every path, and anything reading
        // it afterwards sees the reset state.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_CLOSE_VIDEO_PHONE);

        LiveAPI.stopLive(UserUtils.getAccessToken(), UserUtils.getUserId()).enqueue((RequestCallback) null);
        MobclickAgent.onEvent(getActivity(),
                "进行手机直播", "结束直播");
        if (mIsLiveShowMode) {
            if (LiveShowInBeautyFaceFragment.getmLived()) {
                // A streamer who went live gets the closed-state view. The bottom area, live
                // controls, star panel and title are hidden, and both live flags are cleared so
                // later closes take the viewer path.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_CLOSED_STATE_VIEW);

                mMobileLiveBottomArea.hideBottomArea();
                mMobileLiveBottomArea.findViewById(R.id.live_show_layout).setVisibility(View.INVISIBLE);

                // 星星管家面板
                ((Activity) mMobileLiveBottomArea.getContext()).findViewById(R.id.star_panel).setVisibility(View.INVISIBLE);

                mMobileLiveTitleView.setVisibility(View.INVISIBLE);//隐藏房间信息

                LiveShowInBeautyFaceFragment.setIsShowing(false);
                mIsLiveShowMode = false;
            }
        }
        LiveCommonData.reset();
    }

    private void getRedPacketInfo() {
        // Asks for the room's current red-packet state; the room red-packet branch also calls this
        // after each new packet.
        RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getRoomId());
    }

    /**
     * These title wrappers check for null, so they are safe to call before onCreateView.
     */
    private void restoreToDefault() {
        if (mMobileLiveTitleView != null) {
            mMobileLiveTitleView.restoreToDefault();
        }
    }

    private void sendStarInfoRequest() {
        if (mMobileLiveTitleView != null) {
            mMobileLiveTitleView.sendStarInfoRequest();
        }
    }

    private void refreshTopAudienceList() {
        if (mMobileLiveTitleView != null) {
            mMobileLiveTitleView.refreshTopAudienceList();
        }
    }

    public void setTitleShowAlpha(float alpha) {
        if (mMobileLiveTitleView != null) {

            mMobileLiveTitleView.setAlpha(alpha);
        }
    }

    private void clearAllMessage() {
        if (mIntegratedChatWindow != null) {
            mIntegratedChatWindow.clearMessages();
        }
        if (mPrivateChatView != null) {
            mPrivateChatView.clearMessages();
        }
    }

    private void removeGiftComboQueueView() {
        if (mGiftComboQueueLayout != null) {
            mGiftComboQueueLayout.removeAllViews();
        }
    }

    /**
     * Leaves private chat only when the touch Y is above the chat's top edge, returning true so
     * the caller can consume the touch.
     */
    public boolean checkBottomAreaSwitchChatMode(float lastY) {
        if ((mMobileLiveBottomArea != null) && (mMobileLiveBottomArea.isPrivateChatMode()) && (lastY < mMobileLiveBottomArea.getLiveChatTop())) {

            mMobileLiveBottomArea.setChatMode(false, false);
            return true;
        }
        return false;
    }

    /**
     * Leaves private chat regardless of touch position; returns false when not in private mode.
     */
    public boolean checkBottomAreaSwitchChatMode() {
        if ((mMobileLiveBottomArea != null) && (mMobileLiveBottomArea.isPrivateChatMode())) {

            mMobileLiveBottomArea.setChatMode(false, false);
            return true;
        }
        return false;
    }

    public void setBottomAreaSwitchChatMode(boolean privateChatMode, boolean scroll) {
        if (mMobileLiveBottomArea != null) {
            mMobileLiveBottomArea.setChatMode(privateChatMode, scroll);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the bottom area, which acts on the prefix-picker request code.
        if (mMobileLiveBottomArea != null) {
            mMobileLiveBottomArea.onVerifyActivityResult(requestCode, data);
        }
    }

    /**
     * Returns true when the expression panel was open and got collapsed, after announcing
     * CUSTOM_INPUT_METHOD_CLOSED, so the activity can skip its own back handling.
     */
    public boolean requestActivityBackKeyPress() {
        if (mMobileLiveBottomArea != null) {
            boolean isInputMethodShown = mMobileLiveBottomArea.collapseExpressionPanel();
            if (isInputMethodShown) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CUSTOM_INPUT_METHOD_CLOSED);
            }

            return isInputMethodShown;
        }

        return false;
    }

    /**
     * Resets the panel for a new room. The quick-speak task is stopped before it is restarted, so
     * only one prompt is queued. The SWITCH_STAR_IN_LIVE notice carries no value, so this
     * fragment's own handler clears the chats again. The guard badge is refreshed last.
     */
    public void playRoom(int playMode) {
        if (mMobileLiveBottomArea != null) {
            mMobileLiveBottomArea.resetChatMode();
        }

        if (mGiftEffectFragment != null) {
            mGiftEffectFragment.stopGift();
        }

        if (mMobileLiveBottomArea != null) {
            mMobileLiveBottomArea.hideStarPkViews();
        }

        mShowStarWelcomeMsg = true;
        clearAllMessage();
        removeGiftComboQueueView();
        stopFastSpeakTask();
        requestAudienceList();
        restoreToDefault();
        sendStarInfoRequest();
        refreshTopAudienceList();
        startFastSpeakTask();
        if (mMobileLiveTitleView != null) {
            mMobileLiveTitleView.upFreeGiftButton();
            mMobileLiveTitleView.removeFavGuideMessage();
            mMobileLiveTitleView.hideGroupGuide();
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SWITCH_STAR_IN_LIVE);
        CommandCenter.getInstance().send(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
    }

    /**
     * Like playRoom but keeps the gift effect and quick-speak timer, forces public chat with
     * scrolling, and leaves the group guide alone.
     */
    public void onNewIntent() {
        if (mMobileLiveBottomArea != null) {
            mMobileLiveBottomArea.hideStarPkViews();
        }

        mShowStarWelcomeMsg = true;
        clearAllMessage();
        setBottomAreaSwitchChatMode(false, true);
        removeGiftComboQueueView();
        requestAudienceList();
        restoreToDefault();
        sendStarInfoRequest();
        if (mMobileLiveTitleView != null) {
            mMobileLiveTitleView.upFreeGiftButton();
            mMobileLiveTitleView.removeFavGuideMessage();
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SWITCH_STAR_IN_LIVE);

        CommandCenter.getInstance().send(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
    }

    /**
     * Clears chats, cancels the quick-speak prompt, stops gift effects and releases the title
     * view; observers remain until onDestroyView.
     */
    public void release() {
        clearAllMessage();
        stopFastSpeakTask();

        if (mGiftEffectFragment != null) {
            mGiftEffectFragment.stopGift();
        }
        if (mMobileLiveTitleView != null) {
            mMobileLiveTitleView.release();
        }
    }

    /**
     * Returns 0 when the bottom area does not exist yet.
     */
    public float getChatViewBottom() {
        return mMobileLiveBottomArea != null ? mMobileLiveBottomArea.getLiveChatBottom() : 0.f;
    }

}
