/*
 * Shows a live-room info card for the current star or family room: a header with avatar, name,
 * bean-level progress, display id, follow, share and report buttons, three stat cells, and a
 * four-column grid of seven function shortcuts. All room data is read from the static
 * LiveCommonData state and drawn by update(), which runs on the REQUEST_ROOM_GUARDS_SUCCESS and
 * ADD_RECENTLY_VIEW_STAR commands and on the SWITCH_STAR_IN_LIVE notification. Those hooks are
 * registered only while the view is attached. onFinishInflate must run before the grid is shown,
 * because it fills the arrays the adapter reads. Clicks either start activities or post
 * DataChangeNotification events, and most of them also log analytics events.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welnotix.android.R;
import com.welnotix.android.activity.AccuseActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.rank.WonderGiftActivity;
import com.welnotix.android.activity.shop.GuardListActivity;
import com.welnotix.android.activity.shop.SongOrderActivity;
import com.welnotix.android.activity.user.wealth.CoinMissionActivity;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.TypefaceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.CompatibleGridView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.menu.LiveMenuItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Acts as the click listener for the header controls and as an observer of room-switch and
 * follow-state notifications; grid cells use the separate itemClickListener.
 */
public class DataCardView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {

    private CompatibleGridView gridView;

    private TextView starNameText;
    private RoundImageView starHeadView;
    private ProgressBar levelProgressBar;
    private ImageView levelGifIcon;
    private TextView levelText;
    private RoundTextView focusButton;
    private TextView userIdText;
    /**
     * Built by update() from the room's user and read by the PRIVATE_CHAT item; it stays null
     * until the first update that passes the user check.
     */
    private ChatUserInfo chatUserInfo;

    /**
     * Id of the user last drawn by update(); it feeds the redraw test together with the id itself.
     */
    private long lastUserId;
    /**
     * The constructor's Context, used to start every activity this card opens.
     */
    private Context context;

    /**
     * The three arrays are parallel and indexed by grid position; getCount uses the length of
     * bottomItemNames, so the icons and types arrays must be at least as long.
     */
    int[] bottomIcons;
    LiveMenuItem[] bottomItemTypes;
    String[] bottomItemNames;

    public DataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout's children are attached here in the constructor, which runs before
        // onFinishInflate, so the lookups there find them.
        inflate(context, R.layout.live_data_card_view, this);
        this.context = context;
    }

    /**
     * Each cell gets its own click listener and a LiveMenuItem tag instead of an item listener on
     * the grid; itemClickListener reads that tag to choose the action.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return bottomItemNames.length;
        }

        @Override
        public String getItem(int position) {
            return bottomItemNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and fully rebound below, so no state from a previous
            // position survives.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.custom_fn_item_view, null);
            }
            ((TextView) convertView.findViewById(R.id.custom_fn_item_text)).setText(bottomItemNames[position]);
            ((ImageView) convertView.findViewById(R.id.custom_fn_item_icon)).setImageResource(bottomIcons[position]);
            TextView remindIconView = (TextView) convertView.findViewById(R.id.custom_fn_item_remind);
            // The badge view is kept on the cell under tag_first only when the item layout
            // contains it.
            if (remindIconView != null) {
                convertView.setTag(R.id.tag_first, remindIconView);
            }
            if (convertView != null) {
                // tag_second carries the menu type that itemClickListener switches on, so it must
                // be set on every bound cell, recycled or not.
                convertView.setTag(R.id.tag_second, bottomItemTypes[position]);
                convertView.setOnClickListener(itemClickListener);
            }

            return convertView;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Handlers are resolved by method name
        CommandMapBuilder.of(this).register(CommandID.REQUEST_ROOM_GUARDS_SUCCESS, "onRequestRoomGuardsSuccess").register(CommandID.ADD_RECENTLY_VIEW_STAR, "addRecentlyViewStar").bind();
        // Both keys go to onDataChanged: a room switch redraws the card, and a follow-state change
        // restyles the follow button.
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FOCUS_STAR_STATE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow so a detached card neither runs update() nor touches its
        // views for later commands or notifications.
        CommandCenter.getInstance().unregisterCommands(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }


    @Override
    public void onDataChanged(IssueKey eventType, Object data) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            update();
        } else if (IssueKey.ISSUE_FOCUS_STAR_STATE.equals(eventType) && data instanceof Boolean) {
            if ((Boolean) data) {
                focusButton.setText(getResources().getString(R.string.already_followed));
                focusButton.setTextColor(getResources().getColor(R.color.white));
                focusButton.getDelegate().setPressedColor(getResources().getColor(R.color.sliding_tab_live));
                focusButton.getDelegate().setSolidColor(getResources().getColor(R.color.sliding_tab_live));
                focusButton.getDelegate().setStrokeColor(getResources().getColor(R.color.transparent));
            } else {
                focusButton.setText(getResources().getString(R.string.add_favorite_txt));
                focusButton.setTextColor(getResources().getColor(R.color.sliding_tab_live));
                focusButton.getDelegate().setPressedColor(getResources().getColor(R.color.white));
                focusButton.getDelegate().setSolidColor(getResources().getColor(R.color.transparent));
                focusButton.getDelegate().setStrokeColor(getResources().getColor(R.color.sliding_tab_live_80p));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The arrays must be filled before setAdapter below, because getCount dereferences
        // bottomItemNames as soon as the grid asks for it.
        // fn_bottom_item_names holds StarDataCardView's ten labels in its order; this card takes
        // the labels of its own seven items from it, so the names, types and icons stay one to one.
        String[] allItemNames = getContext().getResources().getStringArray(R.array.fn_bottom_item_names);
        // Position i takes the label at allItemNames[nameIndexes[i]], so the first cell gets index
        // 5 and the fourth gets index 1. The string array needs at least ten entries, because
        // index 9 is read.
        int[] nameIndexes = new int[]{5, 2, 6, 1, 7, 9, 8};
        bottomItemNames = new String[nameIndexes.length];
        for (int i = 0; i < nameIndexes.length; i++) {
            bottomItemNames[i] = allItemNames[nameIndexes[i]];
        }

        // The order must match nameIndexes and bottomIcons entry by entry, since all three are
        // read by the same grid position.
        bottomItemTypes = new LiveMenuItem[]{LiveMenuItem.SONG_ORDER, LiveMenuItem.GUARD, LiveMenuItem.WONDER_GIFT, LiveMenuItem.PRIVATE_CHAT, LiveMenuItem.ADVICE, LiveMenuItem.MISSION, LiveMenuItem.SHORTCUT};
        bottomIcons = new int[]{R.drawable.icon_fn_song, R.drawable.icon_fn_guard, R.drawable.icon_fn_wonder, R.drawable.icon_fn_private, R.drawable.icon_fn_advice, R.drawable.icon_fn_mission, R.drawable.icon_fn_shortcut};

        gridView = (CompatibleGridView) findViewById(R.id.grid_view);
        setBackgroundResource(R.drawable.bg_fn_bottom_view);
        this.findViewById(R.id.id_star_head).setOnClickListener(this);
        this.findViewById(R.id.id_star_info).setOnClickListener(this);
        this.starNameText = (TextView) this.findViewById(R.id.id_star_name);
        this.starHeadView = (RoundImageView) this.findViewById(R.id.id_star_head);
        this.levelProgressBar = (ProgressBar) this.findViewById(R.id.id_fn_level_progressbar);
        this.levelGifIcon = (ImageView) this.findViewById(R.id.id_fn_level_gif_icon);
        this.levelText = (TextView) this.findViewById(R.id.fn_level_text);
        this.focusButton = (RoundTextView) this.findViewById(R.id.id_live_focus);
        this.userIdText = (TextView) this.findViewById(R.id.txt_fn_user_id);

        gridView.removeAllViewsInLayout();
        // With four columns, the seven items lay out as one row of four and one row of three.
        gridView.setNumColumns(4);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A transparent selector stops the grid from drawing its own press highlight over the
        // cells.
        gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);
    }

    /**
     * Room values are read from LiveCommonData when the click happens, so they reflect the room
     * that is current at that moment, not the one present at inflation.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long starId = LiveCommonData.getRoomId();
            boolean isLive = LiveCommonData.isLive();
            String liveId = LiveCommonData.getLiveId();
            long starBId = LiveCommonData.getStarId();
            String starName = LiveCommonData.getStarNickName();
            int starLevel = LiveCommonData.getStarLevel();

            // The type comes from the tag set in getView. There is no default branch, so a type
            // outside these seven does nothing.
            LiveMenuItem type = (LiveMenuItem) v.getTag(R.id.tag_second);
            boolean isLogined = UserUtils.isLoggedIn();
            switch (type) {
                case SONG_ORDER:
                    // Without login, the login dialog is shown instead, but the analytics below
                    // are still recorded in both cases.
                    if (isLogined) {
                        Intent intent = new Intent(DataCardView.this.context, SongOrderActivity.class);
                        intent.putExtra("star_id", starBId);
                        intent.putExtra("star_level", starLevel);
                        intent.putExtra("is_live", isLive);
                        intent.putExtra("star_song_price", LiveCommonData.getStarSongPrice());
                        intent.putExtra("live_id_key", liveId);
                        context.startActivity(intent);
                    } else {
                        LoginUtils.showLoginDialog(DataCardView.this.context);
                    }

                    MobclickAgent.onEvent(context, "直播间底部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.SONG_ORDER.getLabel());

                    // Sets the shared static page name, which stays set after this click until
                    // something else changes it.
                    SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_SONG_ORDER.getLabel();
                    // JSONObject.put declares the checked JSONException, so each tracking block is
                    // wrapped in a try.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", SensorsConfig.LiveRoomPanelType.SONG_ORDER.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case GUARD:
                    DataCardView.this.openGuardList();
                    break;

                case WONDER_GIFT:
                    // The wonder-gift page opens only for a room id other than 0 and -1 and a
                    // non-null star name. Otherwise nothing opens, but the click is still logged.
                    if (starId != 0 && starId != -1 && starName != null) {
                        Intent intent = new Intent(context, WonderGiftActivity.class);
                        intent.putExtra("room_id", starId);
                        intent.putExtra("star_nick_name", starName);
                        intent.putExtra("star_level", starLevel);
                        context.startActivity(intent);
                    }

                    MobclickAgent.onEvent(context, "直播间底部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.WONDER_GIFT.getLabel());
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", SensorsConfig.LiveRoomPanelType.WONDER_GIFT.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case PRIVATE_CHAT:
                    // Nothing happens unless a listener was set through setOnFnClickItem. The
                    // listener is told first; then, once update() has built chatUserInfo, a
                    // PRIVATE_MESSAGE notification is posted with it, unless its id is the
                    // signed-in user's own, which shows a toast.
                    if (onFnClickItemListener != null) {
                        onFnClickItemListener.onClickPrivateChat();
                        if (chatUserInfo != null) {
                            long userId = chatUserInfo.getId();
                            if (userId == UserUtils.getUserId()) {
                                PromptUtils.showToast(R.string.cant_chat_with_self);
                            } else {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PRIVATE_MESSAGE, chatUserInfo);
                            }
                        }
                    }
                    break;
                case ADVICE:
                    // initFeedback is called before the feedback screen is opened on every click.
                    ShowUtils.initFeedback();
                    FeedbackAPI.openFeedbackActivity(DataCardView.this.context);

                    MobclickAgent.onEvent(context, "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.ADVICE_ME.getLabel());
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", SensorsConfig.LiveRoomPanelType.ADVICE.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case MISSION:
                    // Without login, the login dialog is shown instead. Unlike SONG_ORDER, this
                    // branch logs only the SensorsDataAPI event and no MobclickAgent event.
                    if (isLogined) {
                        DataCardView.this.context.startActivity(new Intent(DataCardView.this.context, CoinMissionActivity.class));
                    } else {
                        LoginUtils.showLoginDialog(DataCardView.this.context);
                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", SensorsConfig.LiveRoomPanelType.MISSION.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case SHORTCUT:
                    // A new ShortcutDialog is created for each click.
                    new ShortcutDialog(context).show();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", SensorsConfig.LiveRoomPanelType.SHORTCUT.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * This name and addRecentlyViewStar must stay equal to the strings registered in
     * onAttachedToWindow, or those commands stop reaching this card. A guard-list result re-runs
     * update() so the guard count can be filled in.
     */
    public void onRequestRoomGuardsSuccess(CommonResult event) {
        update();
    }

    public void addRecentlyViewStar() {
        update();
    }

    /**
     * Only star and family rooms are drawn; in any other room the card keeps whatever it showed
     * before.
     */
    public void update() {
        if (LiveCommonData.isStarRoom() || LiveCommonData.isFamilyRoom()) {
            RoomStarResult starResult = LiveCommonData.getRoomStarResult();
            com.welnotix.android.cloudapi.result.RoomStarResult.User user = starResult.getData().getUser();
            // A positive id always passes, so repeat calls for the same star redraw the card, for
            // example when the guard list arrives. A user id of 0 passes only while lastUserId
            // differs from 0: with lastUserId 0 and id 0, both tests fail and the header is
            // skipped.
            if (user != null && (user.getId() > 0 || user.getId() != lastUserId)) {
                lastUserId = user.getId();
                chatUserInfo = new ChatUserInfo();
                chatUserInfo.setId(user.getId());
                chatUserInfo.setName(user.getNickName());
                chatUserInfo.setVipType(user.getVipType());
                chatUserInfo.setType(user.getType());
                // The chat level is derived from the user's total coin spend, while the header
                // level below uses the bean total.
                chatUserInfo.setLevel(LevelUtils.userLevelOf(user.getFinance().getCoinSpendTotal()).getLevel());
                chatUserInfo.setUserPic(user.getPicUrl());

                // A star room shows the star's nickname, and a family room shows the family name.
                this.starNameText.setText(LiveCommonData.isStarRoom() ? LiveCommonData.getStarNickName() : LiveCommonData.getFamilyRoomInfo().getFamilyName());

                // The avatar loads at 40 dp square, with img_seats_default as the placeholder.
                ImageUtils.loadImage(starHeadView, user.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.img_seats_default);

                LevelUtils.LevelInfo levelInfo = LevelUtils.beanLevelOf(starResult != null ? user.getFinance().getBeanCountTotal() : 0);
                long nextlevelDiff = levelInfo.getRangeSize();
                long nextlevelRemain = levelInfo.getProgress();
                // Progress is a percentage of the current level range. With a range of 1000 and
                // progress of 250, the float division gives 0.25 and the bar gets 25. A range of 0
                // gives NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE, and
                // ProgressBar clamps the value to its range.
                levelProgressBar.setProgress((int) (100 * ((float) nextlevelRemain / nextlevelDiff)));
                levelGifIcon.setImageResource(LevelUtils.starLevelIconRes(LiveCommonData.getStarLevel(), false));

                // The text shows what remains to the next level: with a range of 1000 and progress
                // of 250, formatNumber receives 750.
                levelText.setText(String.format(getResources().getString(R.string.show_level_upgrade_formatter), StringUtils.formatNumber(nextlevelDiff - nextlevelRemain)));

                long cuteNum = user.getCuteNum();
                long userId = user.getId();

                // The special number replaces the plain id only when it is positive and differs
                // from the id.
                boolean hasCuteNum = cuteNum > 0 && cuteNum != userId;

                // A resource id of 0 clears that drawable, so the icon is removed again when a
                // later user has no special number.
                userIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasCuteNum ? R.drawable.icon_cute_num : 0, 0);
                userIdText.setCompoundDrawablePadding(DisplayUtils.dpToPx(4));

                SpannableStringBuilder userIdStr = new SpannableStringBuilder("么么号:");
                // The number starts right after the prefix, so the color span covers only the
                // digits. With id 123 it runs from the prefix length to three characters past it.
                int nStartPostion = userIdStr.length();
                userIdStr.append(String.valueOf(hasCuteNum ? cuteNum : userId));
                if (hasCuteNum)
                    userIdStr.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.campaign_box_normal)), nStartPostion, userIdStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.userIdText.setText(userIdStr);

                adapter.notifyDataSetChanged();
                // The follow, share, report and guard listeners are attached here, not in
                // onFinishInflate, so those controls respond only after the first update that
                // draws the header.
                this.findViewById(R.id.id_live_focus).setOnClickListener(this);
                this.findViewById(R.id.id_share).setOnClickListener(this);

                RoundTextView accuseText = (RoundTextView) this.findViewById(R.id.id_accuse);
                // The report button draws its glyph from an icon font, so the typeface must be set
                // before the text resource is shown.
                accuseText.setTypeface(TypefaceUtils.getTypeface());
                accuseText.setText(getContext().getResources().getString(R.string.icon_font_accuse));
                accuseText.setOnClickListener(this);

                TextView guard_Text = (TextView) findViewById(R.id.guard_text);
                guard_Text.setOnClickListener(this);

                GuardListResult mGuardListResult = LiveCommonData.getGuardListResult();
                // The guard cell shows current guards plus last champions (5 and 1 give "6"). If
                // the list has not loaded yet, the cell keeps its previous text until the
                // REQUEST_ROOM_GUARDS_SUCCESS command re-runs update().
                if (mGuardListResult != null) {
                    int guardNums = mGuardListResult.getData().getCurrentGuardList().size();
                    int championNums = mGuardListResult.getData().getLastChampionList().size();
                    guard_Text.setText(buildTwoLineText(String.valueOf(guardNums + championNums), "守护"));
                }

                TextView followersText = (TextView) findViewById(R.id.followers_text);
                followersText.setText(buildTwoLineText(String.valueOf(user.getFollowersCount()), "粉丝"));

                TextView liveHowLong = (TextView) findViewById(R.id.live_how_long);
                // Live time is shown in hours with two decimals, and the pattern always keeps one
                // integer digit: 5400 seconds gives "1.50h", and 1800 gives "0.50h".
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                liveHowLong.setText(buildTwoLineText(decimalFormat.format(Double.valueOf(starResult.getData().getRoom().getTotalLiveSec()) / 3600) + "h", "时长"));

            }
            // This runs on every star or family update, even when the header refresh above was
            // skipped.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds two lines: the top title is bold, 14 dp and darker; the subtitle is 12 dp and
     * lighter, with the boolean on AbsoluteSizeSpan making the sizes dip. The subtitle spans start
     * at topTitle.length(), so they also cover the newline: for "6" they run from 1 to the end.
     */
    private SpannableStringBuilder buildTwoLineText(String topTitle, String subTitle) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(topTitle + "\n" + subTitle);
        stringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_color_80p)), 0, topTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, topTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new AbsoluteSizeSpan(14, true), 0, topTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_color_40)), topTitle.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new AbsoluteSizeSpan(12, true), topTitle.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Returns true only in a star room, and only when the card's bottom edge lies within the
     * screen height; family rooms always return false.
     */
    public boolean isShowing() {
        return LiveCommonData.isStarRoom() && getBottom() <= DisplayUtils.getScreenHeight();
    }

    @Override
    public void onClick(View v) {
        // Both the avatar and the info area open the star's zone page with the current room
        // values.
        if (v.getId() == R.id.id_star_head || v.getId() == R.id.id_star_info) {
            Intent intent = new Intent(this.context, StarZoneActivity.class);
            intent.putExtra("is_live", LiveCommonData.isLive());
            intent.putExtra("room_id", LiveCommonData.getRoomId());
            intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
            intent.putExtra("star_level", LiveCommonData.getStarLevel());
            intent.putExtra("star_id", LiveCommonData.getStarId());
            intent.putExtra("is_view_star_zone", true);
            intent.putExtra("is_from_live_room", true);
            context.startActivity(intent);

            MobclickAgent.onEvent(context, "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.STAR_ZONE.getLabel());
            try {
                JSONObject object = new JSONObject();
                object.put("type", SensorsConfig.LiveRoomPanelType.STAR_ZONE.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (v.getId() == R.id.guard_text) {
            openGuardList();
        } else if (v.getId() == R.id.id_live_focus) {
            // The button's style does not change here: it changes only when an
            // ISSUE_FOCUS_STAR_STATE notification arrives back through onDataChanged.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FOCUS_STAR_BUTTON);
        } else if (v.getId() == R.id.id_share) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_SHARE_AT_LIVE);
        } else if (v.getId() == R.id.id_accuse) {

            // Only a signed-in user can open the report page; otherwise a toast asks for login.
            // The click is logged either way.
            if (UserUtils.isLoggedIn()) {
                Intent intent = new Intent(this.context, AccuseActivity.class);
                intent.putExtra("star_id", LiveCommonData.getStarId());
                intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
                context.startActivity(intent);
            } else {
                PromptUtils.showToast(R.string.please_login);
            }

            MobclickAgent.onEvent(context, "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.ACCUSE_STAR.getLabel());
            try {
                JSONObject object = new JSONObject();
                object.put("type", SensorsConfig.LiveRoomPanelType.ACCUSE_STAR.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shared by the GUARD grid item and the guard stat cell. It passes the room id under the
     * star_id extra and sets the shared page name before tracking.
     */
    private void openGuardList() {
        Intent intent = new Intent(context, GuardListActivity.class);
        intent.putExtra("star_id", LiveCommonData.getRoomId());
        intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
        intent.putExtra("room_cover", LiveCommonData.getRoomCover());
        context.startActivity(intent);

        MobclickAgent.onEvent(context, "守护点击");
        SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_GUARDIAN.getLabel();

        try {
            JSONObject object = new JSONObject();
            object.put("type", SensorsConfig.LiveRoomPanelType.GUARD.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the PRIVATE_CHAT item uses this listener.
     */
    public void setOnFnClickItem(OnFnClickItemListener listener) {
        onFnClickItemListener = listener;
    }

    /**
     * Stays null until setOnFnClickItem is called, and until then the PRIVATE_CHAT item does
     * nothing.
     */
    private OnFnClickItemListener onFnClickItemListener;

    /**
     * The host implements this to react when private chat is chosen from the grid, before any
     * PRIVATE_MESSAGE notification is posted.
     */
    public interface OnFnClickItemListener {
        void onClickPrivateChat();
    }

}
