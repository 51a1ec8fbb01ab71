/*
 * Runs the middle area of a live room as a four-page ViewPager: a star data card, an integrated
 * chat, a private chat and a fans list. A row of four tab views sits above it, and tab i belongs
 * to page i. onCreateView subscribes the fragment to many IssueKey notifications on the
 * DataChangeNotification singleton, and onDataChanged routes each payload into one or both
 * ChatWindows, sometimes after filtering, reshaping or a delay. Tab clicks and swipes both end in
 * setSelect, so the selected tab, the new-private-message badge and the fans list refresh stay in
 * step. onResume adds one-time welcome notices whose flags are re-armed when the star is switched,
 * and onDestroyView drops every subscription.
 */
package com.welnotix.android.widget.live.center;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.cloudapi.result.GodOfWealth;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.DispatchTouchEventLinearLayout;
import com.welnotix.android.widget.dialog.ShowUpgradeDialog;
import com.welnotix.android.widget.live.StarDataCardView;
import com.welnotix.android.widget.live.chat.ChatWindow;
import com.welnotix.android.widget.live.chat.UserTypeInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements page-change, click, data-change, touch-dispatch and star-card item callbacks, so this
 * one instance is the listener for the pager, the tab views, the notification bus, the root layout
 * and the data card.
 */
public class LiveCenterFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, OnDataChangeObserver, DispatchTouchEventLinearLayout.OnDispatchTouchEventListener,
        StarDataCardView.OnItemClickListener {

    /**
     * Page indices. They must match the order in which pages are added to pageList and tabs to
     * mViewList, because setSelect and onPageSelected compare these numbers directly against both.
     */
    public static final int PAGE_STAR_INFO = 0;
    public static final int PAGE_INTEGRATED_CHAT = 1;
    public static final int PAGE_PRIVATE_CHAT = 2;
    public static final int PAGE_FANS_LIST = 3;

    /**
     * Tab header views in page order. Index i is marked selected exactly when page i is current.
     */
    private ArrayList<View> mViewList = new ArrayList<View>(4);
    private ViewPager mViewPager;
    private StarDataCardView mStarDataCardViewPager;
    private ChatWindow mIntegratedChatWindow;
    private ChatWindow mPrivateChatWindow;
    private FansListViewPager mFansViewPager;
    /**
     * Set on view creation and on ROOM_RESET_STATUS. The first private message after that also
     * pushes the room recommendation and shut-up notices into the integrated chat, then clears the
     * flag.
     */
    private boolean mIsFirstInRoom;
    /**
     * One-shot guards for the onResume welcome notices. Both are reset to false on
     * SWITCH_STAR_IN_LIVE, so the notices appear again for the new star.
     */
    private boolean mIsLoginNoticeAlreadyShow;
    private boolean mIsRechargeNoticeAlreadyShow;

    /**
     * Makes SHOW_STAR_WELCOME_MSG run once per star. Repeated REQUEST_LIVE_STAR_INFO_SUCCESS
     * events are ignored until a star switch clears the flag.
     */
    private boolean mIsRequestStarInfoSuccess = false;
    /**
     * Never reset in this class. The not-logged-in private notice from the star is therefore added
     * at most once per fragment instance, even across star switches.
     */
    private boolean mIsFirstFromStarToUserFlag = true;

    /**
     * At most one upgrade dialog is tracked. ShowUpgradeDialogView dismisses the old one before
     * replacing it.
     */
    private ShowUpgradeDialog upgradeDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every key registered here is handled by a branch in onDataChanged or is ignored there.
        // Registration repeats on each onCreateView and is undone in one call in onDestroyView, so
        // the two must stay paired.
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, LiveCenterFragment.this);
        // 接收新私信通知
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, LiveCenterFragment.this);
        // 接收公聊消息
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, LiveCenterFragment.this);
        // 接收财神种子奖励信息
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE, LiveCenterFragment.this);
        // 接收拉霸类中奖通知
        DataChangeNotification.getInstance().addObserver(IssueKey.SLOT_WIN_ROOM, LiveCenterFragment.this);
        // 接收射击游戏中奖通知
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOOT_WIN_ROOM, LiveCenterFragment.this);
        // 接收羽毛通知
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_FEATHER_NOTIFY, LiveCenterFragment.this);
        // 接收礼物通知
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, LiveCenterFragment.this);
        // 接收开宝箱的系统公告通知
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_TREASURE_ROOM, LiveCenterFragment.this);
        // 观众榜人数变化
        DataChangeNotification.getInstance().addObserver(IssueKey.AUDIENCE_COUNT_CHANGE, LiveCenterFragment.this);
        //主播信息请求成功
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, LiveCenterFragment.this);
        // 用户升级
        DataChangeNotification.getInstance().addObserver(IssueKey.USER_UPGRADE, LiveCenterFragment.this);
        // 偶像升级了
        DataChangeNotification.getInstance().addObserver(IssueKey.STAR_UPGRADE, LiveCenterFragment.this);

        // WebSocket重连
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_RECONNECT, LiveCenterFragment.this);

        // 禁言
        DataChangeNotification.getInstance().addObserver(IssueKey.SHUT_UP, LiveCenterFragment.this);

        // 解除禁言
        DataChangeNotification.getInstance().addObserver(IssueKey.RECOVER_SHUT_UP, LiveCenterFragment.this);

        // 切换当前直播房间的偶像
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, LiveCenterFragment.this);

        // 切换到公聊页面
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE, LiveCenterFragment.this);

        // 切换到私聊页面
        DataChangeNotification.getInstance().addObserver(IssueKey.PRIVATE_MESSAGE, LiveCenterFragment.this);

        // 清空私聊消息
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_PRIVATE_MESSAGE, LiveCenterFragment.this);

        //通知socket路由切换
        DataChangeNotification.getInstance().addObserver(IssueKey.SOCKET_ROUTE_SWITCH, LiveCenterFragment.this);

        // 领取红包抽奖结果通知
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, LiveCenterFragment.this);
        // 房间红包通知
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, LiveCenterFragment.this);
        // 设置新管理员通知
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_ADD_ADMIN, LiveCenterFragment.this);
        // 删除管理员通知
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_DEL_ADMIN, LiveCenterFragment.this);
        // 房间PK进度提醒
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY, LiveCenterFragment.this);

        // 分享奖励通知
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_SHARE_AWARDS_MSG, LiveCenterFragment.this);
        //直播间禁言通知
        DataChangeNotification.getInstance().addObserver(IssueKey.SHUTUP_ROOM_MESSAGE, LiveCenterFragment.this);
        // 节日活动公聊通知和用户奖励通知
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_FESTIVAL_MESSAGE, LiveCenterFragment.this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_FESTIVAL_USER_AWARD, LiveCenterFragment.this);

        // Re-arms mIsFirstInRoom, so the next private message again brings in the recommendation
        // and shut-up notices.
        DataChangeNotification.getInstance().addObserver(IssueKey.ROOM_RESET_STATUS, LiveCenterFragment.this);
        // Payloads under this key are either a Message.Spoof or a SpoofInfoResult, and each takes
        // its own branch in onDataChanged.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SPOOF_VIEW, LiveCenterFragment.this);
        //加群提示
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP, LiveCenterFragment.this);

        // The root of this layout must be a DispatchTouchEventLinearLayout, because it is cast to
        // that type below.
        View rootView = inflater.inflate(
                R.layout.fragment_live_center, null);

        // The private-chat tab label is set in code rather than taken from the layout.
        TextView prView = (TextView) rootView.findViewById(R.id.id_private_message);
        prView.setText("@我");

        // Hooks touch dispatch on the root, so an ACTION_DOWN anywhere in this area posts
        // LIVE_CENTER_CLICK.
        DispatchTouchEventLinearLayout rootLayout = (DispatchTouchEventLinearLayout) rootView;
        rootLayout.setOnDispatchTouchEventListener(this);

        rootView.findViewById(R.id.id_data_card_channels).setOnClickListener(this);
        rootView.findViewById(R.id.id_integrated_channels).setOnClickListener(this);
        // Marks the integrated tab selected to match the starting page chosen with setCurrentItem
        // further down.
        rootView.findViewById(R.id.id_integrated_channels).setSelected(true);
        rootView.findViewById(R.id.id_private_chat).setOnClickListener(this);
        rootView.findViewById(R.id.id_audience_count).setOnClickListener(this);

        // mViewList is a field that survives view recreation. Clearing it stops a second
        // onCreateView from appending new tabs after stale ones, which would shift every index
        // away from its page.
        mViewList.clear();
        mViewList.add(rootView.findViewById(R.id.id_data_card_channels));
        mViewList.add(rootView.findViewById(R.id.id_integrated_channels));
        mViewList.add(rootView.findViewById(R.id.id_private_chat));
        mViewList.add(rootView.findViewById(R.id.id_audience_count));

        mViewPager = (ViewPager) rootView.findViewById(R.id.live_viewPager);

        // Each page is inflated on its own and handed to the adapter. The order of pageList below
        // fixes the page indices.
        View ivView = View.inflate(getActivity(), R.layout.data_card_view, null);
        mStarDataCardViewPager = (StarDataCardView) ivView.findViewById(R.id.layout_fn_view);
        mStarDataCardViewPager.setOnFnClickItem(this);

        View integratedView = View.inflate(getActivity(), R.layout.integrated_channels_chat_window, null);

        mIntegratedChatWindow = (ChatWindow) integratedView
                .findViewById(R.id.integrated_channels_chat_window);
        // The integrated window hides nicknames, while the private window shows them.
        mIntegratedChatWindow.setNickVisible(false);

        View privateView = View.inflate(getActivity(), R.layout.private_chat_window, null);
        mPrivateChatWindow = (ChatWindow) privateView.findViewById(R.id.private_chat_window);
        mPrivateChatWindow.setNickVisible(true);

        View fansView = View.inflate(getActivity(), R.layout.live_fans, null);
        mFansViewPager = (FansListViewPager) fansView.findViewById(R.id.live_fans);
        // The fans pages are bound to the room id that is current at creation time.
        mFansViewPager.setupPages(LiveCommonData.getRoomId());

        List<View> pageList = new ArrayList<View>();
        pageList.add(ivView);
        pageList.add(integratedView);
        pageList.add(privateView);
        pageList.add(fansView);

        // The adapter gets pages in the order star card, integrated chat, private chat, fans list,
        // which is 0 to 3 as in the PAGE_ constants.
        mViewPager.setAdapter(new ViewPagerAdapter<View>(pageList));

        // The listener is attached before the start page is chosen, so tab state and page state
        // share one code path.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(PAGE_INTEGRATED_CHAT);
        // A limit of 4 is above the three neighbours any page can have, so all pages stay
        // attached. Chat windows keep taking messages while off screen.
        mViewPager.setOffscreenPageLimit(4);
        mIsFirstInRoom = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters this fragment from every key at once. Without this, notifications would keep
        // reaching a fragment whose view is gone.
        super.onDestroyView();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab goes to its page. Only the audience tab switches the fans pager's audience
        // display on; the other tabs turn it off.
        switch (v.getId()) {
            case R.id.id_data_card_channels:
                this.setSelect(PAGE_STAR_INFO, true);
                mFansViewPager.updateAudienceVisible(false);
                break;
            case R.id.id_integrated_channels:
                this.setSelect(PAGE_INTEGRATED_CHAT, true);
                mFansViewPager.updateAudienceVisible(false);
                break;
            case R.id.id_private_chat:
                this.setSelect(PAGE_PRIVATE_CHAT, true);
                mFansViewPager.updateAudienceVisible(false);
                break;
            case R.id.id_audience_count:
                this.setSelect(PAGE_FANS_LIST, true);
                mFansViewPager.updateAudienceVisible(true);
                break;
            default:
                break;
        }

    }

    /**
     * Marks tab index as selected and every other tab as unselected, then optionally moves the
     * pager. For example, index 2 gives tab states false, false, true, false and hides the private
     * badge. onPageSelected passes false because the pager is already on that page.
     */
    private void setSelect(final int index, boolean isNeedSetCurrentPage) {
        for (int i = 0; i < mViewList.size(); i++) {
            if (i == index) {
                mViewList.get(i).setSelected(true);
            } else {
                mViewList.get(i).setSelected(false);
            }
        }
        // Skips setCurrentItem when the pager is already on the page, so no redundant page change
        // is started.
        if (isNeedSetCurrentPage && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
        // Opening the private chat counts as reading it, so the new-message badge is removed.
        if (index == PAGE_PRIVATE_CHAT) {
            this.hideNewPrivateMessagePrompt();
        }
        // Entering the fans list reloads its current page and records the index in the pager's
        // tag.
        if (index == PAGE_FANS_LIST) {
            mFansViewPager.refreshCurrentPage();
            mViewPager.setTag(index);
        }
    }

    /**
     * Stops the badge animation and releases its drawable before hiding it. The cast relies on the
     * drawable being the AnimationDrawable set by showNewPrivateMessagePromptAnimation. getView
     * must be non-null here.
     */
    private void hideNewPrivateMessagePrompt() {
        ImageView promptTipImageView = (ImageView) getView().findViewById(R.id.id_new_private_message);
        Drawable drawable = promptTipImageView.getDrawable();
        if (drawable != null) {
            ((AnimationDrawable) drawable).stop();
            promptTipImageView.setImageDrawable(null);
        }
        promptTipImageView.setVisibility(View.GONE);
    }

    /**
     * Adds welcome text once per star. The logged-in and logged-out paths use separate flags, so
     * logging in later still shows the recharge notice on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserUtils.isLoggedIn()) {
            if (!this.mIsRechargeNoticeAlreadyShow) {
                this.mIntegratedChatWindow
                        .addMessage(getActivity().getString(R.string.welcome_notice_recharge) + getActivity().getString(R.string.welcome_message_line_two));
                if (Cache.contains(ObjectCacheID.RECHARGE_AWARD)) {
                    PublicInformResult result = Cache.getRechargeAward();
                    if (result != null) {
                        // Adds at most the first two cached recharge award entries. For example, a
                        // list of 5 adds indices 0 and 1, and a list of 1 adds only index 0.
                        for (int i = 0; i < result.getDataList().size() && i < 2; i++) {
                            this.mIntegratedChatWindow.addMessage(result.getDataList().get(i));
                        }
                    }
                }
                this.mIsRechargeNoticeAlreadyShow = true;
            }
        } else {
            // The logged-out path also adds, at most once per instance, a private message from the
            // star and starts the badge so the private tab draws attention.
            if (!this.mIsLoginNoticeAlreadyShow) {
                if (mIsFirstFromStarToUserFlag) {
                    this.mPrivateChatWindow.addMessage(new Message.PrivateMessageFromStarToUser(getActivity().getString(R.string.private_notice_not_login_first)));
                    this.showNewPrivateMessagePromptAnimation();
                    mIsFirstFromStarToUserFlag = false;
                }

                this.mIntegratedChatWindow
                        .addMessage(getActivity().getString(R.string.welcome_notice_login) + getActivity().getString(R.string.welcome_message_line_two));
                if (Cache.contains(ObjectCacheID.RECHARGE_AWARD)) {
                    PublicInformResult result = Cache.getRechargeAward();
                    if (result != null) {
                        for (int i = 0; i < result.getDataList().size() && i < 2; i++) {
                            this.mIntegratedChatWindow.addMessage(result.getDataList().get(i));
                        }
                    }
                }
                this.mIsLoginNoticeAlreadyShow = true;
            }
        }
    }


    /**
     * One branch per key, checked in turn. Keys with no branch are ignored. The type of value
     * depends on the key, and several branches cast it without checking.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {


        // The tab label is reset to a fixed text; the new count in value is not used here.
        if (IssueKey.AUDIENCE_COUNT_CHANGE.equals(key)) {
            TextView prView = (TextView) getView().findViewById(R.id.id_audience_count);
            prView.setText("观众榜");
        } else if (IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE.equals(key)) {
            //收到公聊消息
            mIntegratedChatWindow.addMessage(value);
        } else if (IssueKey.ROOM_RESET_STATUS.equals(key)) {
            mIsFirstInRoom = true;
        } else if (IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE.equals(key)) {
            //收到私聊消息
            if (mIsFirstInRoom) {
                RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
                // The recommendation is shown only when it has a positive room id and a positive
                // TTL. It is wrapped as a SendGiftModel with the action "room_recommend.notify",
                // so the chat window renders it with that action.
                if (data.getRecommend().getId() > 0 && data.getRecommend().getTTL() > 0) {
                    Message.SendGiftModel model = new Message.SendGiftModel();
                    model.setAction("room_recommend.notify");
                    From from = new From();
                    from.setNickName(data.getRecommend().getNickName());
                    from.setPic(data.getRecommend().getPic());
                    from.setFinance(data.getRecommend().getFinance());
                    model.getData().setFrom(from);
                    model.getData().setRoomId(data.getRecommend().getId());
                    model.getData().setHidden(data.getRecommend().isHidden());
                    this.mIntegratedChatWindow.addMessage(model);
                }
                // The room's shut-up notice is added only when it names a user and its TTL is
                // still positive.
                if (data.getShutUp().getUserInfo() != null && data.getShutUp().getTTL() > 0) {
                    this.mIntegratedChatWindow.addMessage(data.getShutUp());
                }
                mIsFirstInRoom = false;
            }
            // The private-chat flag is set before the model is added to the private window.
            Message.ReceiveModel receiveModel = (Message.ReceiveModel) (value);
            receiveModel.setPrivateChatFlag();
            this.mPrivateChatWindow.addMessage(receiveModel);
            // A whisper marked private is also shown in the integrated chat with an extra tail. A
            // copy is used so the instance already in the private window is not altered. If
            // copying fails, the message is missing only from the integrated chat.
            if (receiveModel.getTo().getPrivate()) {
                try {
                    Message.ReceiveModel ReceiveModelTemp = (Message.ReceiveModel) receiveModel.copy();
                    ReceiveModelTemp.setContentExtaTail(getActivity().getString(R.string.whisper_only_see_for_self));
                    this.mIntegratedChatWindow.addMessage(ReceiveModelTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The badge starts only if the private tab is not selected;
            // showNewPrivateMessagePromptAnimation checks this.
            this.showNewPrivateMessagePromptAnimation();
        } else if (IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE.equals(key)) {
            // 综合频道消息
            if (value instanceof CardWinResult.Data) {
                CardWinResult.Data data = (CardWinResult.Data) value;
                // && binds tighter than ||. The card win is shown when awardCoins is nonzero, or
                // when the current user won and roseCount is positive. For example, 0 coins for
                // another user is dropped, and 0 coins with 3 roses for the current user is shown.
                if (data.getAwardCoins() != 0 || UserUtils.getUserId() == data.getUser().getId() && data.getRoseCount() > 0)
                    this.mIntegratedChatWindow.addMessage(value);
            } else {
                this.mIntegratedChatWindow.addMessage(value);
            }
        } else if (IssueKey.SHUTUP_ROOM_MESSAGE.equals(key)) {
            //直播间禁言
            if (value instanceof Message.ShutupRoom) {
                mIntegratedChatWindow.addMessage(value);
            }
        } else if (IssueKey.MESSAGE_PARSE_GIFT_NOTIFY.equals(key)) {
            // The winCoin entries are summed and collapsed into a one-element array before
            // display. For example, [10, 20, 5] becomes [35]. A null array, or one that sums to 0,
            // is left unchanged.
            if (value instanceof Message.SendGiftModel) {
                Message.SendGiftModel sendGiftModel = (Message.SendGiftModel) value;
                int winCoins[] = sendGiftModel.getData().getWinCoin();
                int totalWinCoins = 0;
                if (winCoins != null) {
                    for (int winCoin : winCoins) {
                        totalWinCoins += winCoin;
                    }
                }
                if (totalWinCoins > 0) {
                    sendGiftModel.getData().setWinCoin(new int[]{totalWinCoins});
                }
                this.mIntegratedChatWindow.addMessage(sendGiftModel);
            }
        } else if (IssueKey.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE.equals(key)) {
            // 接收财神种子奖励信息
            GodOfWealth result = JSONUtils.fromJson((String) value, GodOfWealth.class);
            if (result != null) {
                // setCoinOrigin is called on the data before any award user is added to a window.
                result.getData().setCoinOrigin();
                boolean alreadySet = false;
                // Every named award user goes to the integrated chat. Entries matching the
                // logged-in user also go to the private chat and start the badge.
                for (GodOfWealth.AwardUser user : result.getData().getAwardUser()) {
                    if (UserUtils.isLoggedIn() && user.getUser().getId() == UserUtils.getUserInfo().getData().getId()) {
                        this.mPrivateChatWindow.addMessage(user);
                        this.showNewPrivateMessagePromptAnimation();
                        alreadySet = true;
                    }
                    this.mIntegratedChatWindow.addMessage(user);
                }
                // If the user was not among the named winners, the other-user id array is
                // searched. The first match adds one generated award to the private chat and stops
                // the search.
                if (UserUtils.isLoggedIn() && !alreadySet) {
                    int[] otherUserArray = result.getData().getOtherUserArray();
                    long userId = UserUtils.getUserInfo().getData().getId();
                    if (otherUserArray != null) {
                        for (int i = 0; i < otherUserArray.length; i++) {
                            if (userId == otherUserArray[i]) {
                                this.mPrivateChatWindow.addMessage(result.getData().getOtherAward(UserUtils.getUserInfo()));
                                this.showNewPrivateMessagePromptAnimation();
                                break;
                            }
                        }
                    }
                }
                // User info is refreshed after every parsed god-of-wealth message, whether or not
                // the current user won.
                RequestUtils.refreshUserInfo(getActivity(), false, false, false, false);
            }
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // The welcome command runs only on the first success per star.
            if (!mIsRequestStarInfoSuccess) {
                mIsRequestStarInfoSuccess = true;
                CommandCenter.getInstance().execute(new Command(CommandID.SHOW_STAR_WELCOME_MSG, getActivity()));
            }
        } else if (IssueKey.STAR_UPGRADE.equals(key)) {
            // Builds the upgrade info from the room star's data. finalCoin first holds the coin
            // spend total and then the level derived from it, and it stays 0 when finance is null.
            RoomStarResult roomStarResult = LiveCommonData.getRoomStarResult();

            VipType vipType = roomStarResult.getData().getUser().getVipType();
            Finance finance = roomStarResult.getData().getUser().getFinance();
            long finalCoin = 0;
            if (finance != null) {
                finalCoin = finance.getCoinSpendTotal();
                finalCoin = LevelUtils.userLevelOf(finalCoin).getLevel();
            }
            UserTypeInfo info = new UserTypeInfo(LiveCommonData
                    .getStarId(), LiveCommonData.getStarNickName(), vipType, LiveCommonData
                    .getStarLevel(), finalCoin, LiveCommonData.getStarPicUrl(), LiveCommonData.getLastStarLevel());
            this.mIntegratedChatWindow.addMessage(info);
            ShowUpgradeDialogView(info);
        } else if (IssueKey.USER_UPGRADE.equals(key)) {
            // Builds the upgrade info for the current user, with the level computed from the
            // user's coin spend total. Like the star case, it is added to the integrated chat and
            // opens the dialog.
            UserInfo userInfo = UserUtils.getUserInfo().getData();
            UserTypeInfo info = new UserTypeInfo(userInfo
                    .getId(), userInfo.getCuteNum(), userInfo.getNickName(), userInfo
                    .getVipType(), LevelUtils.userLevelOf(userInfo.getFinance()
                    .getCoinSpendTotal()).getLevel(), userInfo.getPicUrl(), LiveCommonData.getLastStarLevel());
            this.mIntegratedChatWindow.addMessage(info);
            ShowUpgradeDialogView(info);

        } else if (IssueKey.WEB_SOCKET_RECONNECT.equals(key)) {
            // The reconnect payload is shown as its string form.
            mIntegratedChatWindow.addMessage(value.toString());
        } else if (IssueKey.SHUT_UP.equals(key)) {
            // value is a Long finish value, formatted into the shut-up prompt in both chat
            // windows.
            long finish = (Long) value;
            this.mIntegratedChatWindow.addMessage(getActivity().getString(
                    R.string.shut_up_prompt, finish));
            this.mPrivateChatWindow.addMessage(getActivity().getString(
                    R.string.shut_up_prompt, finish));
        } else if (IssueKey.RECOVER_SHUT_UP.equals(key)) {
            this.mIntegratedChatWindow.addMessage(getActivity().getString(
                    R.string.recover_prompt));
            this.mPrivateChatWindow.addMessage(getActivity().getString(
                    R.string.recover_prompt));
        } else if (IssueKey.MESSAGE_PARSE_ADD_ADMIN.equals(key)) {
            // Admin changes always go to the integrated chat. The private chat gets them only when
            // the target user id equals the current user's id.
            mIntegratedChatWindow.addMessage(value);
            Message.ManagerAddModel managerAddModel = (Message.ManagerAddModel) value;
            if (managerAddModel.getData() != null && managerAddModel.getData().getUserId() == UserUtils.getUserId()) {
                mPrivateChatWindow.addMessage(value);
            }

        } else if (IssueKey.MESSAGE_PARSE_DEL_ADMIN.equals(key)) {
            mIntegratedChatWindow.addMessage(value);
            Message.ManagerDelModel managerDelModel = (Message.ManagerDelModel) value;
            if (managerDelModel.getData() != null && managerDelModel.getData().getUserId() == UserUtils.getUserId()) {
                mPrivateChatWindow.addMessage(value);
            }

        } else if (IssueKey.SLOT_WIN_ROOM.equals(key)) {
            // Shown after 2500 ms. Inside the runnable the winner is compared with the current
            // user, and a match also adds the message to the private chat and sets the
            // "new_gift_in_bag" preference to true.
            this.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveCenterFragment.this.mIntegratedChatWindow.addMessage(value);
                    SlotWinResult.Data data = (SlotWinResult.Data) value;
                    if (data.getUser() != null && data.getUser().getId() == UserUtils.getUserId()) {
                        LiveCenterFragment.this.mPrivateChatWindow.addMessage(value);
                        Preferences.edit().putBoolean("new_gift_in_bag", true).apply();
                    }
                }
            }, 2500);
        } else if (IssueKey.SHOOT_WIN_ROOM.equals(key)) {
            // Same deferred flow as slot wins: integrated after 2500 ms, and private plus the bag
            // preference when the current user won.
            this.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveCenterFragment.this.mIntegratedChatWindow.addMessage(value);
                    ShootGameWinResult.Data data = (ShootGameWinResult.Data) value;
                    if (data.getUser() != null && data.getUser().getId() == UserUtils.getUserId()) {
                        LiveCenterFragment.this.mPrivateChatWindow.addMessage(value);
                        Preferences.edit().putBoolean("new_gift_in_bag", true).apply();
                    }
                }
            }, 2500);
        } else if (IssueKey.MESSAGE_PARSE_FEATHER_NOTIFY.equals(key)) {
            this.mIntegratedChatWindow.addMessage(value);
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // A star switch re-arms the welcome notices and the star welcome command. Both chat
            // windows are cleared unless the room type is FAMILY, and a null value counts as not
            // FAMILY.
            this.mIsRechargeNoticeAlreadyShow = false;
            this.mIsLoginNoticeAlreadyShow = false;
            this.mIsRequestStarInfoSuccess = false;
            if (value == null || !((RoomType) value).equals(RoomType.FAMILY)) {
                this.mIntegratedChatWindow.clearMessages();
                this.mPrivateChatWindow.clearMessages();
            }
        } else if (IssueKey.MESSAGE_PARSE_TREASURE_ROOM.equals(key)) {
            // Each entry gets its award user by position: index 0 takes the first, through index 4
            // the fifth. Entries past index 4 keep whatever award user they already had.
            List<Message.TreasureRoomModel.Data> dataList = ((Message.TreasureRoomModel) value)
                    .getDataList();
            int count = dataList.size();

            boolean isAddToPrivate = false;
            for (int i = 0; i < count; i++) {
                Message.TreasureRoomModel.Data data = dataList.get(i);

                if (i == 0) {
                    data.setCurrentAwardUser(data.getFirstAwardUser());
                } else if (i == 1) {
                    data.setCurrentAwardUser(data.getSecondAwardUser());
                } else if (i == 2) {
                    data.setCurrentAwardUser(data.getThirdAwardUser());
                } else if (i == 3) {
                    data.setCurrentAwardUser(data.getFourthAwardUser());
                } else if (i == 4) {
                    data.setCurrentAwardUser(data.getFifthAwardUser());
                }

                boolean currentAwardUserEqualCurrentUser = data
                        .getCurrentAwardUser() != null
                        && data.getCurrentAwardUser().getUserId() == UserUtils
                        .getUserInfo().getData().getId();

                // When logged in, at most one entry reaches the private chat: the first one that
                // names the current user, or else the last entry. For example, with 3 entries and
                // the user at index 1, index 1 goes there; if the user is absent, index 2 goes
                // there.
                if (!isAddToPrivate
                        && UserUtils.isLoggedIn()
                        && (i == count - 1 || currentAwardUserEqualCurrentUser)) {
                    this.mPrivateChatWindow.addMessage(data);
                    // Each private treasure entry also refreshes user info once.
                    RequestUtils.refreshUserInfo(getActivity(), false, false, false, false);
                    isAddToPrivate = true;
                }
                // 综合频道只显示前五个
                if (i <= 4) {
                    this.mIntegratedChatWindow.addMessage(data);
                }
            }
        } else if (IssueKey.PUBLIC_MESSAGE.equals(key)) {
            // These page requests take effect only while the fans list is showing. From any other
            // page they do nothing.
            if (mViewPager.getCurrentItem() == PAGE_FANS_LIST) {
                mViewPager.setCurrentItem(PAGE_INTEGRATED_CHAT);
            }
        } else if (IssueKey.PRIVATE_MESSAGE.equals(key)) {
            if (mViewPager.getCurrentItem() == PAGE_FANS_LIST) {
                mViewPager.setCurrentItem(PAGE_PRIVATE_CHAT);
            }
        } else if (IssueKey.CLEAR_PRIVATE_MESSAGE.equals(key)) {
            // The null check lets a clear request arrive safely before the view has been created.
            if (mPrivateChatWindow != null) {
                mPrivateChatWindow.clearMessages();
            }
        } else if (IssueKey.SOCKET_ROUTE_SWITCH.equals(key)) {
            mIntegratedChatWindow.addMessage(value);
        } else if (IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY.equals(key)) {
            // If the drawer is the current user, the nickname becomes "您" and the success text is
            // also added to the private chat. Everyone else appears only in the integrated chat.
            if (value instanceof Message.DrawRedPacketGiftInfo && ((Message.DrawRedPacketGiftInfo) value).getData() != null) {
                Message.DrawRedPacketGiftInfo drawRedPacketGiftInfo = (Message.DrawRedPacketGiftInfo) value;
                String nickName = drawRedPacketGiftInfo.getData().getNickName();
                if (drawRedPacketGiftInfo.getData() != null && drawRedPacketGiftInfo.getData().getUserId() == UserUtils.getUserId()) {
                    nickName = "您";
                    mPrivateChatWindow.addMessage(new Message.DrawRedPacketSuccessMessage(nickName));
                }
                mIntegratedChatWindow.addMessage(new Message.DrawRedPacketSuccessMessage(nickName));
            }
        } else if (IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY.equals(key)) {
            if (value instanceof Message.RedPacketGiftInfo) {
                mIntegratedChatWindow.addMessage(value);
            }
        } else if (IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY.equals(key)) {
            if (value instanceof Message.PkProgressNotifyMessage) {
                Message.PkProgressNotifyMessage pkProgressNotifyMessage = (Message.PkProgressNotifyMessage) value;
                String nickName = pkProgressNotifyMessage.getData().getNickName();
                long incJuice = pkProgressNotifyMessage.getData().getIncJuice();
                // PK progress is shown only when the increase went to the star of the current
                // room.
                if (pkProgressNotifyMessage.getData().getIncStarId() == LiveCommonData.getStarId()) {
                    mIntegratedChatWindow.addMessage(new Message.SendGiftForPKMessage(nickName, incJuice));
                }
            }
        } else if (IssueKey.MESSAGE_FESTIVAL_USER_AWARD.equals(key)) {
            if (value instanceof Message.LiveFestivalAward) {
                Message.LiveFestivalAward.Data festivalMessageData = ((Message.LiveFestivalAward) value).getData();

                // Each non-null award gets a hint formatted from its award count plus the user and
                // star nicknames. It is then added to the integrated chat on its own.
                if (festivalMessageData.getUserAwardList() != null) {
                    for (int i = 0; i < festivalMessageData.getUserAwardList().size(); i++) {
                        Message.LiveFestivalAward.UserAward userAward = (Message.LiveFestivalAward.UserAward) festivalMessageData.getUserAwardList().get(i);
                        if (userAward != null) {
                            String festivalHint = String.format(getString(R.string.live_festival_user_award_hint), userAward.getAwardCount());
                            userAward.setUserName(festivalMessageData.getUser().getNickName());
                            userAward.setStarName(festivalMessageData.getStar().getNickName());
                            userAward.setMessage(festivalHint);
                            mIntegratedChatWindow.addMessage(userAward);
                        }
                    }
                }
            }
        } else if (IssueKey.MESSAGE_FESTIVAL_MESSAGE.equals(key)) {
            if (value instanceof Message.LiveFestivalFlash) {
                mIntegratedChatWindow.addMessage(value);
            }
        } else if (IssueKey.ISSUE_SPOOF_VIEW.equals(key)) {

            // A Spoof message uses a fixed cover time in its text. A SpoofInfoResult instead
            // fetches the server time to work out the remaining time.
            if (value instanceof Message.Spoof) {
                Message.Spoof spoof = (Message.Spoof) value;
                String hint = spoof.getData().getName() + " 吞噬了" + LiveCommonData.getStarNickName() +
                        "，主播的直播界面将被遮盖05分00秒";
                mIntegratedChatWindow.addMessage(hint);
            } else if (value instanceof SpoofInfoResult) {
                addSpoofMessage((SpoofInfoResult) value);
            }

        } else if (IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP.equals(key)) {
            mIntegratedChatWindow.addMessage(new Message.JoinGroupTipString(getString(R.string.love_group_chat_tip)));
        }
    }

    /**
     * Fetches the server time and shows how long the cover remains. A failed request adds nothing.
     */
    private void addSpoofMessage(final SpoofInfoResult spoofInfo) {
        // show remain time
        PublicAPI.getTimeStamp().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {

            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                // The hex timestamp is read in seconds, converted to milliseconds and moved 1000
                // ms ahead. For example, hex "10" is 16 s, which gives 16000 + 1000 = 17000 ms.
                long serverLong = Long.parseLong(((TimeStampResult) result).getHexTimeStamp(), 16) * 1000L + 1000;
                // The spoof end time is compared with that millisecond value. The colons in the
                // formatted remaining duration are replaced by "分", and "秒" is added after it in
                // the hint.
                String timeStr = TimeUtils.formatDuration(spoofInfo.getData().getTime() - serverLong).replace(":", "分");
                String spoofHint = spoofInfo.getData().getName() + " 吞噬了" + LiveCommonData.getStarNickName() +
                        "，主播的直播界面将被遮盖" + timeStr + "秒";
                mIntegratedChatWindow.addMessage(spoofHint);
            }
        });
    }

    //分享奖励 弹出提示
    public void receivedShareAwardsMessage(Message.ShareAwards shareAwards) {
        // Public entry point that puts a share-award payload into the integrated chat.
        mIntegratedChatWindow.addMessage(shareAwards);
    }

    /**
     * The badge is shown only while the private tab is not selected. The cast requires
     * xml_new_private_message_tip to inflate to an AnimationDrawable.
     */
    private void showNewPrivateMessagePromptAnimation() {
        if (!getView().findViewById(R.id.id_private_chat).isSelected()) {
            ImageView promptTipImageView = (ImageView) getView().findViewById(R.id.id_new_private_message);
            promptTipImageView.setVisibility(View.VISIBLE);
            promptTipImageView.setImageResource(R.drawable.xml_new_private_message_tip);
            ((AnimationDrawable) promptTipImageView.getDrawable()).start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int selectPager) {
        // Passes false because the pager has already moved. Only the tab, badge and fans-list side
        // effects are needed.
        setSelect(selectPager, false);
        // Broadcasts the new page index to other observers under CHAT_PAGE_CHANGE.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_PAGE_CHANGE, selectPager);
        mFansViewPager.updateAudienceVisible(selectPager == PAGE_FANS_LIST);
        // Logs one Umeng event per known page under the same event id, with the label naming the
        // page.
        switch (selectPager) {
            case PAGE_STAR_INFO:
                MobclickAgent.onEvent(getActivity(), "直播间中间内容页", UmengConfig.LiveRoomPageItem.DATA_CARD_PAGE.getLabel());
                break;
            case PAGE_INTEGRATED_CHAT:
                MobclickAgent.onEvent(getActivity(), "直播间中间内容页", UmengConfig.LiveRoomPageItem.MULTI_PAGE.getLabel());
                break;
            case PAGE_PRIVATE_CHAT:
                MobclickAgent.onEvent(getActivity(), "直播间中间内容页", UmengConfig.LiveRoomPageItem.PRIVATE_CHAT_PAGE.getLabel());
                break;
            case PAGE_FANS_LIST:
                MobclickAgent.onEvent(getActivity(), "直播间中间内容页", UmengConfig.LiveRoomPageItem.AUDIENCE_PAGE.getLabel());
                break;
            default:
                break;
        }
        try {
            JSONObject properties = new JSONObject();
            // A "type" property is added only for the four known pages; any other index sends only
            // client_type. A JSON or tracking failure is caught and printed, so page selection
            // itself still completes.
            if (selectPager == PAGE_STAR_INFO) {
                properties.put("type", SensorsConfig.LiveRoomType.DATA_CARD.getLabel());
            } else if (selectPager == PAGE_INTEGRATED_CHAT) {
                properties.put("type", SensorsConfig.LiveRoomType.COMPREHENSIVE.getLabel());
            } else if (selectPager == PAGE_PRIVATE_CHAT) {
                properties.put("type", SensorsConfig.LiveRoomType.ABOUT_ME.getLabel());
            } else if (selectPager == PAGE_FANS_LIST) {
                properties.put("type", SensorsConfig.LiveRoomType.AUDIENCE_LIST.getLabel());
            }
            properties.put("client_type", "Android");
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance())
                    .track("live_room", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is reported, and the event is not consumed, so normal touch handling
        // continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.LIVE_CENTER_CLICK);
        }
    }

    /**
     * Replaces any showing upgrade dialog with a new one for info, then shows it after 600 ms.
     */
    private void ShowUpgradeDialogView(final UserTypeInfo info) {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        upgradeDialog = new ShowUpgradeDialog(getActivity(), info);
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 600 ms show is skipped if the user logged out meanwhile. Exceptions from
                    // show are caught and printed.
                    if (UserUtils.isLoggedIn() && upgradeDialog != null) {
                        upgradeDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 600L);
    }


    /**
     * Public hook that closes the upgrade dialog, if one is showing.
     */
    public void dismissUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
    }

    /**
     * 点击发表私信
     */
    @Override
    public void onClickPrivateChat() {
        //切换到综合聊天页面
        mViewPager.setCurrentItem(PAGE_INTEGRATED_CHAT);
    }

    /**
     * Returns 0, the star info index, before the pager exists.
     */
    public int getCurrentItem() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    /**
     * Delegates to the data card only while its page is showing. On any other page it returns
     * false without touching the card.
     */
    public boolean checkStarDataView() {
        if (mViewPager.getCurrentItem() == PAGE_STAR_INFO) {
            return mStarDataCardViewPager.setDefaultView();
        }
        return false;
    }

    /**
     * Gives callers the data card view inflated in onCreateView. It is null before the first
     * onCreateView.
     */
    public StarDataCardView getStarDataCardView() {
        return mStarDataCardViewPager;
    }
}
