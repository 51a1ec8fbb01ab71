/*
 * Builds and runs the top bar of a mobile live room: the star's avatar, name and location, a
 * follow button, a love group icon, the audience count, a strip of the top ten gift contributors
 * and a free gift button. Server results from LiveAPI and LoveGroupApi, DataChangeNotification
 * events and command results all feed the views. Room state is read from and written back to
 * static LiveCommonData accessors. A Handler drives the timed work: a per-second session clock, a
 * rank reload every two minutes, a delayed follow guide dialog and the auto-hide of the group
 * guide. Observers and commands are registered on attach and removed on detach.
 */
package com.welnotix.android.widget.live.title;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.mobile.show.AudienceListActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Message.QingMengPenPenStatus;
import com.welnotix.android.cloudapi.data.Message.SendGiftModel;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.FreeGiftConfig;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.GifImageUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.HorizontalListView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.FavGuideDialog;
import com.welnotix.android.widget.live.LoveGroupInfoPopMenu;
import com.welnotix.android.widget.live.MobileChatUserPopMenu;
import com.welnotix.android.widget.live.gift.FreeGiftDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Registers its observers and command handlers in onAttachedToWindow and removes them in
 * onDetachedFromWindow, so the owning screen only has to add it to a layout. The context must be a
 * MobileLiveActivity, because several methods cast getContext() to that type.
 */
public class MobileLiveTitleView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {
    /**
     * Gate for showFavGuideDlgBySelf. It is cleared by the hide-bottom-button and disallow notices
     * and set again by the show, allow and input-closed notices. It is also forced back to true
     * whenever loadAudienceList sees a new room.
     */
    boolean favGuideAllowed = true;
    /**
     * Items are either Audience.User or EnterRoomModel objects, the two types audienceAdapter
     * knows how to show. mItemClickListener reads this list by index at click time.
     */
    List<Object> audienceList = new ArrayList<Object>(100);
    /**
     * Replaced as a whole by loadTopRank and refreshTopAudienceList. userSendGift instead adds to
     * the coin amounts of its existing entries in place.
     */
    private List<RankSpendResult.Data> rankList = new ArrayList<RankSpendResult.Data>(); // 贡献榜列表
    private List<RankSpendResult.Data> topRankList = new ArrayList<RankSpendResult.Data>();// 列表中需要显示的数据，10位
    private boolean topListRefreshing = false;
    private boolean autoRefreshEnabled = true; // 默认刷新
    private boolean liveShowMode = false;

    /**
     * The availability last applied to the free gift button. onDataChanged compares it with
     * FreeGiftDialog's status, so the button image is reloaded only when the status actually
     * flips.
     */
    private boolean freeGiftAvailable = false;

    /**
     * lastRankUpdateTime limits local re-ranking in userSendGift to once per 200 ms.
     * lastRankRequestTime is stamped by loadTopRank, so a server refetch is skipped within 500 ms
     * of the last request.
     */
    private long lastRankUpdateTime, lastRankRequestTime;
    /**
     * Each animation is created on first use and reused after that. Both run for 260 ms and move
     * the bar by its own full height.
     */
    private TranslateAnimation showAnimation, hideAnimation;
    /**
     * Reused across getView calls. It always holds the params object of the item view bound most
     * recently.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Set only through setClickLocked. While true, onClick ignores every tap and the delayed hide
     * and show runnables leave the bar as it is.
     */
    private boolean clickLocked;

    /**
     * Called by message 1 of messageHandler, and only while isShowing() holds.
     */
    private LiveGuideHelper.OnCloseLiveRequestedListener liveCloseListener;

    /**
     * Handler built without a Looper argument, so it runs on the thread that constructs the view.
     * It understands message 1 (request close), 2 (session clock), 5 (rank reload), 17 (follow
     * guide) and 18 (hide group guide). onDetachedFromWindow removes each of these codes, and
     * release() removes everything.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The listener is told to close only when the bar sits at the top edge of its
                    // parent.
                    if (MobileLiveTitleView.this.isShowing()
                            && liveCloseListener != null) {
                        liveCloseListener.onLiveCloseRequested(true);
                    }
                    break;
                case 2: // 实时更新直播间的时间
                    // Stays null unless the room is live and has a positive start timestamp, so
                    // the session tag is cleared when the live stops.
                    String diffTime = null;
                    try {
                        // Any exception in this chain leaves diffTime null, for example when no
                        // room result is loaded yet. The clock then simply shows nothing.
                        long videoTime = LiveCommonData.getRoomStarResult()
                                .getData().getRoom().getTimeStamp();
                        boolean isRecord = LiveCommonData.isLive();
                        long startTime = System.currentTimeMillis();
                        // Elapsed whole seconds since the room's start time. Minutes are not
                        // wrapped into hours: 125 s gives "02:05/" and 3725 s gives "62:05/".
                        long diffTimes = isRecord ? (startTime - videoTime) / 1000 : 0;
                        if (isRecord && videoTime > 0) {
                            long second = diffTimes % 60;
                            long min = diffTimes / 60;
                            diffTime = String.format(Locale.getDefault(), "%02d:%02d/", min, second);
                        }
                    } catch (Exception e) {
                        // to do nothing
                    }

                    // Stored on every tick, even when null, so readers of the session tag always
                    // see the latest state.
                    LiveCommonData.setSessionTag(diffTime);
                    // Re-posts itself to tick once per second. onDataChanged removes any pending 2
                    // before sending a new one, so a second clock chain never starts.
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                case 5: // 获取贡献列表
                    // Reloads the contributor strip for the current room, then schedules the next
                    // reload 120000 ms later. The constructor and refreshTopAudienceList remove
                    // pending 5s first, so only one cycle runs.
                    loadTopRank(LiveCommonData.getRoomId());
                    sendEmptyMessageDelayed(5, 2 * 60 * 1000); // 2分钟更新一次
                    break;
                case 17:
                    // Marked pending before the attempt. If favGuideAllowed blocks the dialog now,
                    // a later allow or show notice in onDataChanged can still open it.
                    favGuidePending = true;
                    showFavGuideDlgBySelf();
                    break;
                case 18:
                    hideGroupGuide();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Binds topRankList, which holds at most ten entries, to the horizontal strip. The first three
     * positions get medal styling.
     */
    private BaseAdapter topAudienceAdapter = new SimpleBaseAdapter() {

        @Override
        public int getCount() {
            return topRankList != null ? topRankList.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view holder reuse: a recycled row keeps its holder in its tag, so
            // findViewById runs once per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View
                        .inflate(getContext(),
                                R.layout.mobile_live_top_audience_list_item,
                                null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RankSpendResult.Data star = topRankList.get(position);
            // A null entry yields a null URL, so ImageUtils falls back to default_user_bg.
            String userPicUrl = star != null ? star.getPicUrl() : null;

            ImageUtils.loadImage(holder.audienceImg, userPicUrl,
                    R.drawable.default_user_bg);
            // Positions 0, 1 and 2 get their own border color and diamond icon. The else branch
            // resets both, because a recycled row may still carry a medal from an earlier
            // position.
            if (position == 0) {
                holder.audienceImg
                        .setBorderColor(getResources().getColorStateList(R.color.audience_img_border_rank_1));
                holder.rankIcon.setImageResource(R.drawable.icon_diamond_rank_1);
                holder.rankIcon.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                holder.audienceImg
                        .setBorderColor(getResources().getColorStateList(R.color.audience_img_border_rank_2));
                holder.rankIcon.setImageResource(R.drawable.icon_diamond_rank_2);
                holder.rankIcon.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                holder.audienceImg
                        .setBorderColor(getResources().getColorStateList(R.color.audience_img_border_rank_3));
                holder.rankIcon.setImageResource(R.drawable.icon_diamond_rank_3);
                holder.rankIcon.setVisibility(View.VISIBLE);
            } else {
                holder.audienceImg
                        .setBorderColor(getResources().getColorStateList(R.color.white_color_80p));
                holder.rankIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        final class ViewHolder {
            private RoundImageView audienceImg;
            private ImageView rankIcon;

            ViewHolder(View v) {
                audienceImg = (RoundImageView) v
                        .findViewById(R.id.audience_img);

                rankIcon = (ImageView) v.findViewById(R.id.rank_icon);
            }

        }

    };
    /**
     * Binds audienceList as avatars. Every item has a 40 dp image, and a click opens the user
     * panel for that item.
     */
    BaseAdapter audienceAdapter = new SimpleBaseAdapter() {

        @Override
        public int getCount() {
            return audienceList != null ? audienceList.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.mobile_live_audience_list_item_h, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Changes the image's own LayoutParams object and sets it back. The first item gets a
            // 12 dp left margin and every later item gets 8 dp.
            itemLayoutParams = (RelativeLayout.LayoutParams) holder.audienceImg
                    .getLayoutParams();
            if (position == 0) {
                itemLayoutParams.leftMargin = DisplayUtils.dpToPx(12);
            } else {
                itemLayoutParams.leftMargin = DisplayUtils.dpToPx(8);
            }
            // Only the two known item types give a picture URL. Any other object keeps a null URL
            // and shows the default image.
            Object audience = audienceList.get(position);
            String userPicUrl = null;
            if (audience instanceof Audience.User) {
                userPicUrl = ((Audience.User) audience).getPicUrl();
            } else if (audience instanceof com.welnotix.android.cloudapi.data.Message.EnterRoomModel) {
                final com.welnotix.android.cloudapi.data.Message.EnterRoomModel model =
                        (com.welnotix.android.cloudapi.data.Message.EnterRoomModel) audience;
                userPicUrl = model.getData().getUserPic();
            }

            ImageUtils.loadImage(holder.audienceImg, userPicUrl, DisplayUtils.dpToPx(40),
                    DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            // A fresh listener carrying the current position is attached on each bind, so a
            // recycled view never keeps an older index.
            holder.audienceImg.setOnClickListener(new mItemClickListener(
                    position));
            holder.audienceImg.setLayoutParams(itemLayoutParams);
            return convertView;
        }

        final class ViewHolder {
            private RoundImageView audienceImg;

            ViewHolder(View v) {
                audienceImg = (RoundImageView) v
                        .findViewById(R.id.audience_img);
            }

        }

    };
    /**
     * The level value from LiveCommonData.getVisitorCountLevel, not the raw count. It is the
     * number shown in audienceNumView.
     */
    long audienceCount = 0;
    FavGuideDialog favGuideDialog;
    boolean favGuidePending;
    /**
     * Room id for which the follow guide was last set up. It is reset to 0 on detach, so the next
     * attach treats the room as new again.
     */
    long currentRoomId;
    boolean favGuideShown;
    private MobileChatUserPopMenu userPopMenu;
    private LoveGroupInfoPopMenu loveGroupPopMenu;
    TextView followStarView;// 关注主播
    ImageView loveGroupIcon;
    RoundTextView audienceNumView;// 观众人数
    private ImageView qingmengLogo;
    private View memeLayer;
    private HorizontalListView topAudienceList;
    private GifImageView freeGiftButton;
    private RelativeLayout groupGuideLayout;

    /**
     * Passed with the visitor count to APIConfig.isRetryDue to decide whether the star-info notice
     * should reload the audience count.
     */
    long lastAudienceUpdateTime;


    /**
     * Clears the session tag and session id, inflates the title layout into this view, and wires
     * every clickable child to onClick. It also starts the contributor reload cycle right away.
     */
    public MobileLiveTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The session id is later raised to the largest audience count seen, so it has to start at
        // 0 for each new view.
        LiveCommonData.setSessionTag("");
        LiveCommonData.setSessionId(0);

        View.inflate(getContext(), R.layout.layout_mobile_live_title, this);

        favGuideShown = false;
        userPopMenu = new MobileChatUserPopMenu(getContext());
        loveGroupPopMenu = new LoveGroupInfoPopMenu(getContext());

        findViewById(R.id.id_live_star_icon).setOnClickListener(this);
        findViewById(R.id.id_live_star_info).setOnClickListener(this);
        followStarView = (TextView) findViewById(R.id.id_follow_star);
        loveGroupIcon = (ImageView) findViewById(R.id.id_love_group_icon);
        findViewById(R.id.id_love_group_icon).setOnClickListener(this);
        audienceNumView = (RoundTextView) findViewById(R.id.id_audience_num);
        qingmengLogo = (ImageView) findViewById(R.id.id_qingmeng_logo);

        qingmengLogo.setOnClickListener(this);
        memeLayer = findViewById(R.id.meme_layer);
        memeLayer.setOnClickListener(this);

        followStarView.setOnClickListener(this);
        audienceNumView.setOnClickListener(this);

        topAudienceList = (HorizontalListView) findViewById(R.id.top_audience_list);
        topAudienceList.setAdapter(topAudienceAdapter);
        freeGiftButton = (GifImageView) findViewById(R.id.id_mobile_free_gift);
        freeGiftButton.setOnClickListener(this);
        groupGuideLayout = (RelativeLayout) findViewById(R.id.id_room_guide_group);
        findViewById(R.id.id_room_guide_group).setOnClickListener(this);

        // Drops any queued 5 before sending one, so the rank cycle is never doubled. The message
        // is handled at once, not after two minutes.
        messageHandler.removeMessages(5);
        messageHandler.sendEmptyMessage(5);

    }

    /**
     * The dialog opens only when all of these hold: it has not been shown in this room yet, the
     * user is logged out or does not follow the star, the activity is not finishing, and
     * favGuideAllowed is true.
     */
    public void showFavGuideDlgBySelf() {
        // 用户注册的和登录的为同一个用户，并且已关注当前主播则不显示,已经显示过则不再显示
        boolean layoutShow = !favGuideShown
                && (!UserUtils.isLoggedIn() || !FollowedStarUtils
                .isFollowedStar(LiveCommonData.getStarId()))
                && !((MobileLiveActivity) getContext()).isFinishing() && this.favGuideAllowed;
        if (layoutShow) {
            // A new dialog is built on each show. Its follow button either sends ADD_FAV_STAR or
            // asks for login, and dismisses the dialog in both cases.
            favGuideDialog = new FavGuideDialog(getContext());
            favGuideDialog.setStarHead(LiveCommonData.getStarPicUrl());
            favGuideDialog.setStarName(LiveCommonData.getStarNickName());
            favGuideDialog.findViewById(R.id.id_btn_fav).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserUtils.isLoggedIn()) {
                                PromptUtils.showLoading(getContext(),
                                        R.string.committing);
                                // The outcome arrives later through onAddFavStarSuccess or
                                // onAddFavStarFail, which are bound in onAttachedToWindow and
                                // dismiss the loading prompt.
                                CommandCenter.getInstance().execute(
                                        new Command(CommandID.ADD_FAV_STAR,
                                                getContext(), LiveCommonData
                                                .getStarId(), LiveCommonData
                                                .getStarNickName(),
                                                LiveCommonData.getStarPicUrl(),
                                                LiveCommonData.getStarPicUrl(),
                                                LiveCommonData
                                                        .getVisitorCount(),
                                                LiveCommonData
                                                        .getFollowersCount(),
                                                LiveCommonData.isLive(),
                                                new Finance()));
                                MobclickAgent.onEvent(getContext(),
                                        "手机直播间_关注主播");
                            } else {
                                LoginUtils.showLoginDialog(getContext());
                            }
                            favGuideDialog.dismiss();
                        }
                    });
            favGuideDialog.show();
            // Stays true until loadAudienceList detects a different room, so the dialog appears at
            // most once per room.
            favGuideShown = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each key added here is handled by one branch of onDataChanged. A new key needs both a
        // registration and a branch.
        DataChangeNotification.getInstance().addObserver(IssueKey.CUSTOM_INPUT_METHOD_OPENED,
                this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CUSTOM_INPUT_METHOD_CLOSED,
                this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS,
                this);
        DataChangeNotification.getInstance().addObserver(
                IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE,
                this);
        DataChangeNotification.getInstance().addObserver(
                IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_MEMEDA_INFO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.QING_MENG_DEVICE_STATUS_NOTIFY,
                this);

        // 右侧消息隐藏&显示通知
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.STAR_ALLOW_FAVGUIDE_SHOW_NOTIFY,
                this);
        DataChangeNotification.getInstance().addObserver(
                IssueKey.STAR_DISALLOW_FAVGUIDE_SHOW_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        // 切换样式通知
        DataChangeNotification.getInstance().addObserver(IssueKey.UPDATE_STYLE, this);
        // 发送显示真爱团面板的通知
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_LOVE_GROUP, this);

        DataChangeNotification.getInstance().addObserver(
                IssueKey.ISSUE_MOBILE_UPDATE_FREE_GIFT_BUTTON,
                this);

        // 注册Command
        CommandMapBuilder.of(this)
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .register(CommandID.ADD_FAV_STAR_FAIL, "onAddFavStarFail")
                .register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
                .register(CommandID.REQUEST_GET_MEMEDA_SUCCESS, "onGetMemeDaSuccess").bind();

        // Applies the current white or dark room style on attach. UPDATE_STYLE notices re-apply it
        // later.
        applyRoomStyle();

        // 初始化免费礼物框的状态
        FreeGiftDialog.instance(getContext());

        // Reads the config of the FreeGiftDialog instance obtained just above, which
        // onDetachedFromWindow releases again.
        upFreeGiftButton();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Forces the next attach to run the new-room reset of the follow guide flags in
        // loadAudienceList.
        currentRoomId = 0;
        // Removes each message code separately, and the timers stop with them. Messages posted
        // after detach would start a chain again.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(5);
        messageHandler.removeMessages(17);
        messageHandler.removeMessages(18);

        // Unregisters every IssueKey for this observer at once, matching the registrations in
        // onAttachedToWindow.
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);

        FreeGiftDialog.instance(getContext()).release();
    }

    /**
     * Cancels the 90-second follow guide queued by loadAudienceList. A guide that is already
     * showing is not affected.
     */
    public void removeFavGuideMessage() {
        if (messageHandler != null) {
            messageHandler.removeMessages(17);
        }
    }

    /**
     * Skipped while the activity is finishing. The context must be a MobileLiveActivity.
     */
    public void hideGroupGuide() {
        if (getContext() != null
                && !((MobileLiveActivity) getContext()).isFinishing()) {
            // 真爱团新手引导隐藏
            groupGuideLayout.setVisibility(GONE);
        }
    }

    /**
     * Clears every message and callback on messageHandler, including the session clock and rank
     * cycle. Runnables posted to the view itself through postDelayed are not on this handler.
     */
    public void release() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setLiveCloseListener(LiveGuideHelper.OnCloseLiveRequestedListener liveCloseListener) {
        this.liveCloseListener = liveCloseListener;
    }

    /**
     * True when the bar's top edge sits at its parent's top, with a top offset of 0 px. The close
     * request in message 1 depends on this check.
     */
    public boolean isShowing() {
        return this.getTop() == 0;
    }

    @Override
    public void onClick(View v) {

        // While clicks are locked through setClickLocked, every button here is ignored. The hide and
        // show runnables also check the same flag.
        if (!clickLocked) {
            switch (v.getId()) {
                case R.id.id_live_star_icon:
                case R.id.id_live_star_info:
                    // Builds the panel data from LiveCommonData. Several arguments are passed as
                    // 0, an empty string or null.
                    StarRoomInfo star = new StarRoomInfo(LiveCommonData
                            .isLive(), LiveCommonData.getRoomId(), LiveCommonData
                            .getStarId(), LiveCommonData.getStarPicUrl(),
                            LiveCommonData.getAppPicUrl(),
                            LiveCommonData.getStarNickName(), 0,
                            0, "", LiveCommonData.getVisitorCount(),
                            LiveCommonData.getStarLevel(),
                            LiveCommonData.getFollowersCount(),
                            LiveCommonData.getVideoType(),
                            LiveCommonData.getLiveType(),
                            null);
                    userPopMenu.showOperatePanel(star);

                    // A failure while building or sending the analytics event is printed and
                    // ignored, so the panel still opens. This tap reports under
                    // "new_live_mobile_room" while the list taps report "live_mobile_room".
                    try {
                        JSONObject property = new JSONObject();
                        property.put("client_type", "Android");
                        property.put("type", SensorsConfig.LiveMobileRoomType.STAR_INFO.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", property);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.id_follow_star: // 关注主播
                    // Sends the same command as the guide dialog's follow button. The loading
                    // prompt is dismissed by the success or fail handlers.
                    if (UserUtils.isLoggedIn()) {
                        PromptUtils.showLoading(getContext(),
                                R.string.committing);
                        CommandCenter.getInstance().execute(
                                new Command(CommandID.ADD_FAV_STAR,
                                        getContext(), LiveCommonData
                                        .getStarId(), LiveCommonData
                                        .getStarNickName(), LiveCommonData
                                        .getStarPicUrl(),
                                        LiveCommonData.getStarPicUrl(),
                                        LiveCommonData.getVisitorCount(),
                                        LiveCommonData.getFollowersCount(),
                                        LiveCommonData.isLive(),
                                        new Finance()));
                        MobclickAgent.onEvent(getContext(), "手机直播间_关注主播");
                    } else {
                        LoginUtils.showLoginDialog(getContext());
                    }
                    break;
                case R.id.id_love_group_icon:
                    // Shares its path with the ISSUE_MOBILE_SHOW_LOVE_GROUP notice.
                    showLoveGroupPanel();
                    break;
                case R.id.id_audience_num: // 切换观众列表
                    Intent intent = new Intent(getContext(),
                            AudienceListActivity.class);
                    // Both this case and meme_layer open AudienceListActivity. They differ only in
                    // the "from" extra, "title_type" here and "meme_type" there.
                    intent.putExtra("from", "title_type");
                    getContext().startActivity(intent);

                    try {
                        JSONObject property = new JSONObject();
                        property.put("client_type", "Android");
                        property.put("type", SensorsConfig.LiveMobileRoomType.ONLINE.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", property);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.meme_layer:
                    Intent audienceListIntent = new Intent(getContext(),
                            AudienceListActivity.class);
                    audienceListIntent.putExtra("from", "meme_type");
                    getContext().startActivity(audienceListIntent);

                    try {
                        JSONObject property = new JSONObject();
                        property.put("client_type", "Android");
                        property.put("type", SensorsConfig.LiveMobileRoomType.MEMEDA_LIST.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", property);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;

                case R.id.id_mobile_free_gift:
                    // Logged-out users get the login dialog instead of the free gift dialog.
                    if (UserUtils.isLoggedIn()) {
                        FreeGiftDialog.instance(getContext()).show();
                    } else {
                        LoginUtils.showLoginDialog(getContext());
                    }


                    break;
                case R.id.id_qingmeng_logo:

                    // Opens BannerActivity with the URL from APIConfig.getPenpenUrl and a fixed
                    // title.
                    Intent bannerIntent = new Intent(getContext(), BannerActivity.class);
                    bannerIntent.putExtra("click_url", APIConfig.getPenpenUrl());
                    bannerIntent.putExtra("title", "喷喷别闹");
                    getContext().startActivity(bannerIntent);
                    break;
                case R.id.id_room_guide_group:
                    // Drops the queued auto-hide so message 18 does not arrive after the manual
                    // hide.
                    messageHandler.removeMessages(18);
                    hideGroupGuide();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With a love group, the task info is fetched first and the menu shows only after a SUCCESS
     * result while the activity is not finishing. Without one, the menu shows at once with what it
     * already has.
     */
    private void showLoveGroupPanel() {
        if (LiveCommonData.hasLoveGroup()) {
            LoveGroupApi.getLoveGroupTask(LiveCommonData.getRoomId(), new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    PromptUtils.showToast("获取主播真爱团信息失败！");
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    LoveGroupTaskInfoResult result = (LoveGroupTaskInfoResult) baseResult;
                    // The response may arrive after the user has left, so the activity state is
                    // checked before touching the menu.
                    if (getContext() != null && !((MobileLiveActivity) getContext()).isFinishing()) {
                        if (result.getCode() == ResultCode.SUCCESS.getCode()) {
                            LiveCommonData.setLoveGroupTaskInfoResult(result);
                            loveGroupPopMenu.refreshAndShow();
                        }
                    }
                }
            });
        } else {
            loveGroupPopMenu.refreshAndShow();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, final Object data) {
        // Visibility rules for the star's own room, a followed star and an unfollowed star.
        // loadAudienceList applies the same rules after each count update.
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            if (UserUtils.isLoggedIn()) {
                if (UserUtils.getUserId() == LiveCommonData.getStarId()) {
                    followStarView.setVisibility(View.GONE);
                    loveGroupIcon.setVisibility(View.GONE);
                } else if (FollowedStarUtils.isFollowedStar(LiveCommonData
                        .getStarId())) {
                    // 如果当前直播间为关注状态，则隐藏关注主播按钮
                    followStarView.setVisibility(View.GONE);
                    loveGroupIcon.setVisibility(LiveCommonData.hasGroupName() ? View.VISIBLE
                            : View.GONE);
                } else {
                    followStarView.setVisibility(View.VISIBLE);
                    loveGroupIcon.setVisibility(View.GONE);
                }
            } else {
                followStarView.setVisibility(View.VISIBLE);
                loveGroupIcon.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.id_live_star_name))
                    .setText(LiveCommonData.getStarNickName());
            ((TextView) findViewById(R.id.id_live_star_lbs))
                    .setText(LiveCommonData.getStarLocation());
            ImageUtils.loadImage(
                    (RoundImageView) findViewById(R.id.id_live_star_icon),
                    LiveCommonData.getStarPicUrl(), DisplayUtils.dpToPx(40),
                    DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            // Reloads the count only when APIConfig.isRetryDue allows it for the current visitor
            // count and the time of the last update.
            if (APIConfig.isRetryDue(LiveCommonData.getVisitorCount(), lastAudienceUpdateTime)) {
                loadAudienceList(LiveCommonData.getRoomId());
            }
            // Restarts the per-second clock for the newly loaded room without leaving an older
            // chain behind.
            messageHandler.removeMessages(2);
            messageHandler.sendEmptyMessage(2);

            RoomStarResult roomStarResult = LiveCommonData
                    .getRoomStarResult();
            if (roomStarResult != null) {
                // The logo shows only when the room has device info and its status flag is set.
                // Later QING_MENG_DEVICE_STATUS_NOTIFY notices override this.
                if (roomStarResult.getData().getRoom().getmDeviceInfo() != null
                        && roomStarResult.getData().getRoom().ismQmengPenPenStatus()) {
                    this.qingmengLogo.setVisibility(View.VISIBLE);
                } else {
                    this.qingmengLogo.setVisibility(View.GONE);
                }

            }
        } else if (IssueKey.QING_MENG_DEVICE_STATUS_NOTIFY.equals(key)) {
            QingMengPenPenStatus penPenStatus = (QingMengPenPenStatus) data;
            if (penPenStatus != null) {
                if (penPenStatus.getData().getIsPenpenON()) {
                    this.qingmengLogo.setVisibility(View.VISIBLE);
                } else {
                    this.qingmengLogo.setVisibility(View.GONE);
                }
            }
        } else if (IssueKey.CUSTOM_INPUT_METHOD_OPENED.equals(key)) {
            // Hiding applies in portrait only. In landscape the bar stays visible while the input
            // method is open.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // Runs 260 ms later and checks again that the bar is visible and clicks are not
                // locked. A quick close notice in the meantime therefore does not cause a hide.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getVisibility() == VISIBLE && !clickLocked) {
                            if (hideAnimation == null) {
                                hideAnimation = new TranslateAnimation(
                                        TranslateAnimation.RELATIVE_TO_SELF,
                                        0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF,
                                        0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF,
                                        0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF,
                                        -1.0f);
                                hideAnimation.setDuration(260);
                            }
                            startAnimation(hideAnimation);
                            setVisibility(GONE);
                        }
                    }
                }, 260);

            }
        } else if (IssueKey.CUSTOM_INPUT_METHOD_CLOSED.equals(key)) {
            // Shows the bar again after 260 ms, if it is still gone and clicks are not locked,
            // sliding it down from one bar height above.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getVisibility() == GONE && !clickLocked) {
                        if (showAnimation == null) {
                            showAnimation = new TranslateAnimation(
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                            showAnimation.setDuration(260);
                        }
                        startAnimation(showAnimation);
                        setVisibility(VISIBLE);
                    }
                }
            }, 260);

        } else if (IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE.equals(key)) {
        } else if (IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE.equals(key)) {
            // The pending flag from LiveCommonData decides whether the bar is hidden or shown.
            if (LiveCommonData.isPendingFlag()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        } else if (IssueKey.MESSAGE_PARSE_GIFT_NOTIFY.equals(key)) {

        }
        else if (key.equals(IssueKey.ISSUE_MOBILE_MEMEDA_INFO)) {
            if (data instanceof SendGiftModel) {
                SendGiftModel model = (SendGiftModel) data;
                // Only SendGiftModel payloads are forwarded. The model's total is passed as the
                // count.
                onGetMemeDaSuccess(model.getData().getTotal());
            }
        } else if (key.equals(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON)
                || key.equals(IssueKey.STAR_DISALLOW_FAVGUIDE_SHOW_NOTIFY)) {
            this.favGuideAllowed = false;
        } else if (key.equals(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON)
                || key.equals(IssueKey.STAR_ALLOW_FAVGUIDE_SHOW_NOTIFY)
                || key.equals(IssueKey.INPUT_METHOD_CLOSED)) {
            // Re-enabling the guide retries it at once when message 17 has already fired while the
            // guide was blocked.
            this.favGuideAllowed = true;
            if (favGuidePending) {
                showFavGuideDlgBySelf();
            }
        } else if (IssueKey.UPDATE_STYLE.equals(key)) {

            applyRoomStyle();
        } else if (IssueKey.ISSUE_MOBILE_SHOW_LOVE_GROUP.equals(key)) {
            showLoveGroupPanel();
        } else if (IssueKey.ISSUE_MOBILE_UPDATE_FREE_GIFT_BUTTON.equals(key)) {

            // Reloads the button only when the dialog's availability differs from the last applied
            // value. The available state shows the config's GIF, otherwise the config's static
            // picture is loaded.
            if (FreeGiftDialog.instance(getContext()).isAvailableStatus != freeGiftAvailable) {
                if (FreeGiftDialog.instance(getContext()).isAvailableStatus) {
                    freeGiftAvailable = true;
                    FreeGiftConfig freeGiftConfig = FreeGiftDialog.instance(getContext()).getFreeGiftConfig();
                    GifImageUtils.getInstance().showGif(freeGiftButton, freeGiftConfig.getButtonGif());
                } else {
                    freeGiftAvailable = false;
                    FreeGiftConfig freeGiftConfig = FreeGiftDialog.instance(getContext()).getFreeGiftConfig();
                    ImageUtils.loadImage(freeGiftButton, freeGiftConfig.getButtonPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.icon_gift);
                }
            }

        }
    }

    /**
     * 刷新topList
     */
    public void refreshTopAudienceList() {
        // Fresh empty lists clear the strip immediately. The reload sent below then refills it and
        // restarts the two-minute cycle from now.
        rankList = new ArrayList<RankSpendResult.Data>();
        topRankList = new ArrayList<RankSpendResult.Data>();
        topAudienceAdapter.notifyDataSetChanged();
        topAudienceList.postInvalidate();

        messageHandler.removeMessages(5);
        messageHandler.sendEmptyMessage(5);
    }

    /**
     * 根据赠送礼物消息更新贡献榜
     */
    public void userSendGift(SendGiftModel model) {
        // Applies one gift message to the local ranking, so the strip updates without a server
        // round trip when the sender is already ranked.
        com.welnotix.android.cloudapi.data.Message.Gift gift = model.getData().getGift();
        long userId = model.getData().getFrom().getId();
        // Gift value in coins, computed in long arithmetic: 3 gifts priced at 100 add 300.
        long currentExpense = gift.getCount() * (long) gift.getCoinPrice();
        boolean isChanged = false;
        boolean isInTop10 = false;
        RankSpendResult.Data crtData = null;
        // Searches the full list of up to 50 contributors, not just the top ten. The sender's
        // total is raised in place.
        for (RankSpendResult.Data data : rankList) {
            if (userId == data.getId()) {
                isChanged = true;
                crtData = data;
                data.setCoinSpend(data.getCoinSpend() + currentExpense);
                break;
            }
        }
        if (isChanged) {
            // topRankList holds the Data objects of rankList (or is a subList view over it), so
            // the amount updated in the loop above already shows here.
            for (RankSpendResult.Data data : topRankList) {
                if (userId == data.getId()) {
                    isInTop10 = true;
                    break;
                }
            }

            // Within 200 ms of the last re-rank the amount is still added, but the strip is
            // neither reordered nor redrawn until a later gift or reload.
            if (System.currentTimeMillis() - lastRankUpdateTime > 200) {
                lastRankUpdateTime = System.currentTimeMillis();
                // topList中没有
                if (!isInTop10) {
                    boolean isTopListNeedInsert = false;
                    // Inserts the sender before the first entry with a lower spend. For spends
                    // [500, 300, 200], a new total of 350 gives [500, 350, 300, 200].
                    for (int i = 0; i < topRankList.size(); ++i) {
                        RankSpendResult.Data data = topRankList.get(i);
                        if (crtData.getCoinSpend() > data.getCoinSpend()) {
                            topRankList.add(i, crtData);
                            isTopListNeedInsert = true;
                            break;
                        }
                    }

                    if (isTopListNeedInsert) {
                        // Trims back to ten after an insert. When no lower entry exists, the
                        // sender is appended only if fewer than ten are shown.
                        if (topRankList.size() > 10) {
                            topRankList.remove(10);
                        }
                    } else {
                        if (topRankList.size() < 10) {
                            topRankList.add(crtData);
                        }
                    }
                } else {
                    // A sender already in the top ten only needs a reorder by descending coin
                    // spend.
                    Collections.sort(topRankList, new Comparator<Object>() {

                        @Override
                        public int compare(Object o1, Object o2) {
                            return (int) (((RankSpendResult.Data) o2).getCoinSpend() - ((RankSpendResult.Data) o1)
                                    .getCoinSpend());
                        }
                    });
                }

                topAudienceAdapter.notifyDataSetChanged();
                topAudienceList.postInvalidate();
                // 更新top
                if (topRankList.size() > 0) {
                    LiveCommonData.setTopOneUserId(topRankList.get(0).getId());
                    if (topRankList.size() > 1) {
                        LiveCommonData.setTopTwoUserId(topRankList.get(1).getId());
                    }
                    if (topRankList.size() > 2) {
                        LiveCommonData.setTopThreeUserId(topRankList.get(2).getId());
                    }
                }
            }
        } else {
            // An unknown sender means the local list is stale, so the whole ranking is refetched,
            // at most once per 500 ms after the last request.
            if (System.currentTimeMillis() - lastRankRequestTime > 500) {
                // 重新请求贡献榜
                loadTopRank(LiveCommonData.getRoomId());
            }
        }
    }

    /**
     * Takes a room id and requests 50 entries of the LIVE expense rank. The request time is
     * stamped before sending, so the userSendGift throttle counts from the request.
     */
    private void loadTopRank(long topId) {
        lastRankRequestTime = System.currentTimeMillis();
        LiveAPI.getExpenseRank(ExpenseType.LIVE, topId, 50).enqueue(
                new RequestCallback() {

                    // Failures are ignored. The two-minute cycle or the next unknown gift sender
                    // tries again.
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        RankSpendResult result = (RankSpendResult) baseResult;

                        // The layer stays hidden until the first rank result arrives.
                        if (memeLayer != null && !memeLayer.isShown()) {
                            memeLayer.setVisibility(View.VISIBLE);
                        }
                        rankList = result.getDataList();
                        // Keeps at most ten entries for the strip as a subList view of the first
                        // ten. For 37 results, topRankList shows indices 0 to 9.
                        if (rankList.size() > 10) {
                            topRankList = rankList.subList(0, 10);
                        } else {
                            topRankList = rankList;
                        }
                        topAudienceAdapter.notifyDataSetChanged();
                        topAudienceList.postInvalidate();
                        if (topRankList.size() > 0) {
                            LiveCommonData.setTopOneUserId(topRankList.get(0).getId());
                            if (topRankList.size() > 1) {
                                LiveCommonData.setTopTwoUserId(topRankList.get(1).getId());
                            }
                            if (topRankList.size() > 2) {
                                LiveCommonData.setTopThreeUserId(topRankList.get(2).getId());
                            }
                        }
                    }
                });
    }

    /**
     * Called with the room id and requests up to 100 audience entries. Handling of the response
     * depends on the requestType field.
     */
    private void loadAudienceList(long starId) {
        LiveAPI.getRoomAudience(starId, 100).enqueue(
                new RequestCallback() {
                    final int TYPE_REFRESH = 3;
                    final int TYPE_COUNT = 4;
                    // 此处只更新观众人数
                    final int requestType = TYPE_COUNT;

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {

                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        AudienceListResult result = (AudienceListResult) baseResult;
                        // When the user list is null, nothing is updated, not even the count.
                        if (result.getData().getUsers() != null)
                            switch (requestType) {
                                case TYPE_REFRESH:
                                    audienceList.clear();
                                    for (Audience.User user : result.getData()
                                            .getUsers()) {
                                        audienceList.add(user);
                                    }
                                    Collections.reverse(audienceList);
                                    audienceAdapter.notifyDataSetChanged();
                                    break;
                                case TYPE_COUNT:
                                    // Stores the real count as an int, then shows the level value
                                    // LiveCommonData derives from it.
                                    LiveCommonData.setVisitorCount((int) result.getData().getRealCount());
                                    audienceCount = LiveCommonData
                                            .getVisitorCountLevel();
                                    audienceNumView.setText(buildFansNumText(audienceCount));
                                    audienceNumView.setVisibility(View.VISIBLE);
                                    // The session id keeps the largest audience level seen since
                                    // the last reset.
                                    if (LiveCommonData.getSessionId() < audienceCount) {
                                        LiveCommonData.setSessionId(audienceCount);
                                    }
                                    lastAudienceUpdateTime = System.currentTimeMillis();
                                    if (UserUtils.isLoggedIn()) {
                                        if (UserUtils.getUserId() == LiveCommonData.getStarId()) {
                                            followStarView.setVisibility(View.GONE);
                                            loveGroupIcon.setVisibility(View.GONE);
                                        } else if (FollowedStarUtils
                                                .isFollowedStar(LiveCommonData
                                                        .getStarId())) {
                                            followStarView
                                                    .setVisibility(View.GONE);
                                            loveGroupIcon.setVisibility(LiveCommonData.hasGroupName() ? View.VISIBLE
                                                    : View.GONE);
                                        } else {
                                            followStarView
                                                    .setVisibility(View.VISIBLE);
                                            loveGroupIcon.setVisibility(View.GONE);

                                            // 进入一个新的房间，显示过引导，再进入一次则重置引导状态
                                            if (currentRoomId != LiveCommonData.getRoomId()) {
                                                currentRoomId = LiveCommonData.getRoomId();
                                                favGuideShown = false;
                                                favGuideAllowed = true;
                                                favGuidePending = false;
                                                FavStarListResult favList = Cache.getFavStarList();
                                                if (favList == null || favList.getData().getStarInfoList().size() < 50) {
                                                    messageHandler.sendEmptyMessageDelayed(17, 90000);
                                                }
                                            }
                                        }
                                    } else {
                                        followStarView
                                                .setVisibility(View.VISIBLE);
                                        loveGroupIcon.setVisibility(View.GONE);
                                        // 进入一个新的房间，显示过引导，再进入一次则重置引导状态
                                        if (currentRoomId != LiveCommonData.getRoomId()) {
                                            currentRoomId = LiveCommonData.getRoomId();
                                            favGuideShown = false;
                                            favGuideAllowed = true;
                                            favGuidePending = false;
                                            FavStarListResult favList = Cache.getFavStarList();
                                            if (favList == null || favList.getData().getStarInfoList().size() < 50) {
                                                messageHandler.sendEmptyMessageDelayed(17, 90000);
                                            }
                                        }
                                    }

                                    // The name layout is made visible once the first count
                                    // arrives.
                                    findViewById(
                                            R.id.id_mobile_title_name_layout)
                                            .setVisibility(View.VISIBLE);
                                    break;
                            }

                    }
                });
    }

    /**
     * Counts above 99999 are shown as "99,999+". For example, 123456 shows "99,999+", and smaller
     * values go through StringUtils.formatNumber into the fansn_num format string.
     */
    final SpannableStringBuilder buildFansNumText(long text) {
        String str = String.format(getContext().getString(R.string.fansn_num), text > 99999 ?
                "99,999+" : StringUtils.formatNumber(text));
        return new SpannableStringBuilder(str);
    }

    /**
     * Runs for the ADD_FAV_STAR_SUCCESS command. It switches the header to the followed state and
     * dismisses the loading prompt opened by either follow path.
     */
    public void onAddFavStarSuccess(Long starId) {

        followStarView.setVisibility(View.GONE);
        loveGroupIcon.setVisibility(LiveCommonData.hasGroupName() ? View.VISIBLE
                : View.GONE);
        // The group guide shows only for a star with a group name whom the user has not joined.
        // Message 18 hides it after 3000 ms unless a tap hides it first.
        if (LiveCommonData.hasGroupName() && !LiveCommonData.hasLoveGroup()) {
            groupGuideLayout.setVisibility(VISIBLE);
            messageHandler.sendEmptyMessageDelayed(18,
                    3000);
        }
        FavStarListResult starList = Cache.getFavStarList();
        if (starList != null && starList.getData() != null
                && starList.getData().getStarInfoList() != null) {
            for (FavStar.StarInfo star : starList.getData().getStarInfoList()) {
                // Matches the cache entry whose room id equals the passed id and sets its live
                // type to 2 in the cached object. The loop stops at the first match.
                if (starId == star.getRoom().getId()) {
                    star.getRoom().setLiveType(2);
                    break;
                }
            }
        }
        PromptUtils.dismissLoading();
    }

    public void onAddFavStarFail(Long starId) {
        PromptUtils.dismissLoading();
    }

    public void onDelFavStarSuccess(Long starId) {
        followStarView.setVisibility(View.VISIBLE);
        loveGroupIcon.setVisibility(View.GONE);
    }

    public void onGetMemeDaSuccess(Long memeCount) {
    }

    /**
     * Returns the bar to its blank state between rooms: count 0, empty name, default avatar and
     * the follow button shown. The pop menus are replaced with new instances.
     */
    public void restoreToDefault() {
        audienceCount = 0;
        LiveCommonData.setSessionTag("");
        LiveCommonData.setSessionId(0);
        userPopMenu = new MobileChatUserPopMenu(getContext());
        loveGroupPopMenu = new LoveGroupInfoPopMenu(getContext());
        findViewById(R.id.id_live_star_icon).setOnClickListener(this);
        followStarView.setVisibility(View.VISIBLE);
        loveGroupIcon.setVisibility(View.GONE);
        audienceNumView.setText(buildFansNumText(audienceCount));
        ((TextView) findViewById(R.id.id_live_star_name)).setText("");
        ((RoundImageView) findViewById(R.id.id_live_star_icon))
                .setImageResource(R.drawable.default_user_bg);
    }

    /**
     * Starts only the audience count load, whose success handler also refreshes the follow and
     * love group buttons.
     */
    public void sendStarInfoRequest() {
        loadAudienceList(LiveCommonData.getRoomId());
    }

    /**
     * Captures the item position when it is bound and reads audienceList at click time, so the
     * list must still hold that index when the user taps.
     */
    class mItemClickListener implements View.OnClickListener {

        private int position;

        public mItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            userPopMenu.showOperatePanel(audienceList.get(this.position));
        }

    }

    /**
     * While locked, onClick ignores taps and the input-method hide and show runnables do nothing.
     */
    public void setClickLocked(boolean locked) {
        this.clickLocked = locked;
    }

    public void setLiveShowMode(boolean liveShowMode) {
        this.liveShowMode = liveShowMode;
        // Only hides the free gift button. Passing false does not show it again.
        if (liveShowMode) {
            freeGiftButton.setVisibility(GONE);
        }
    }

    /**
     * Loads the static button picture from the current config, then asks the dialog to refresh its
     * own state.
     */
    public void upFreeGiftButton() {
        FreeGiftConfig freeGiftConfig = FreeGiftDialog.instance(getContext()).getFreeGiftConfig();
        ImageUtils.loadImage(freeGiftButton, freeGiftConfig.getButtonPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.icon_gift);
        FreeGiftDialog.instance(getContext()).updateState();
    }

    private void applyRoomStyle() {
        // Skipped entirely in live show mode. Otherwise WHITE uses a white background with dark
        // text, and every other style uses the dark button background with white text.
        if (!LiveCommonData.isLiveShowMode()) {
            int bgColor, textColor, followBg;
            if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE) {
                bgColor = getResources().getColor(R.color.white);
                textColor = getResources().getColor(R.color.color_plaza_bt);
                followBg = R.drawable.selector_live_room_icon_white_bg;
            } else {
                bgColor = getResources().getColor(R.color.color_mobile_button_bg);
                textColor = getResources().getColor(R.color.white);
                followBg = R.drawable.selector_live_room_icon_bg;
            }
            ((RoundRelativeLayout) findViewById(R.id.id_mobile_title_name_layout)).getDelegate().setSolidColor(bgColor);
            ((TextView) findViewById(R.id.id_live_star_name)).setTextColor(textColor);
            ((TextView) findViewById(R.id.id_live_star_lbs)).setTextColor(textColor);
            ((TextView) findViewById(R.id.id_live_top_back)).setBackgroundResource(followBg);
            ((TextView) findViewById(R.id.id_live_top_back)).setTextColor(textColor);
            // The audience count chip follows the same colors as the name layout.
            audienceNumView.getDelegate().setSolidColor(bgColor);
            audienceNumView.setTextColor(textColor);
        }
    }


}
