/*
 * Shows the live-room host card: host name, avatar, bean-level progress, ID number, guard,
 * follower and live-hour counts, and a four-column grid of function items below them.
 * onFinishInflate looks up the child views and fills three parallel arrays (menu items, names,
 * icons), and the grid adapter reads all three by position. update() fills the card from
 * LiveCommonData; it runs when the command callbacks fire and when the data-change notifications
 * arrive, and both are registered only while the view is attached to a window. Clicks start
 * activities, post notifications, or switch the ViewFlipper between the main card (child 0) and
 * three sub-panels. Follow-state notifications restyle the follow button, and a change from
 * unfollowed to followed plays a short path animation driven through setFabLoc.
 */
package com.welnotix.android.widget.live;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welnotix.android.R;
import com.welnotix.android.activity.AccuseActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.rank.WonderGiftActivity;
import com.welnotix.android.activity.shop.GuardListActivity;
import com.welnotix.android.activity.shop.SongOrderActivity;
import com.welnotix.android.activity.user.wealth.CoinMissionActivity;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.TypefaceUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.CompatibleGridView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.animation.ViewPath;
import com.welnotix.android.widget.live.animation.ViewPathEvaluator;
import com.welnotix.android.widget.live.animation.ViewPoint;
import com.welnotix.android.widget.live.bottom.combo.LimitClickListener;
import com.welnotix.android.widget.live.menu.LiveMenuItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class StarDataCardView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {
    /**
     * The context given to the constructor, kept for starting activities, showing dialogs and
     * analytics calls.
     */
    private Context context;
    private TextView starNameText;
    private RoundImageView starHeadView;
    private ProgressBar levelProgressBar;
    private TextView levelGifIcon;
    private TextView levelText;
    private RoundTextView focusButton;
    /**
     * Child 0 is the main card; grid items switch to child 1 (recommend), 2 (video phone) and 3
     * (spoof), and each of those panels has a back button that returns to child 0.
     */
    private ViewFlipper viewFlipper;
    private TextView userIdText;
    private CompatibleGridView gridView;

    /**
     * The internal layout is inflated here, before any XML children, so the findViewById calls in
     * onFinishInflate can find its views.
     */
    public StarDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.live_data_card_view, this);
        this.context = context;
    }

    /**
     * Set through setOnFnClickItem; the private-chat grid item uses it and does nothing while it
     * is null.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Set each time an unfollowed state arrives and cleared by the next followed state, so the
     * animation plays only on a change from unfollowed to followed. A followed state that arrives
     * first, with the flag still false, restyles the button silently.
     */
    private boolean favoriteAnimPending = false;
    private ImageView favoriteAnimView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // menuItems, iconIds and itemNames are indexed by the same grid position. The adapter
        // reports menuItems.length (10) items, so the string array must hold at least that many
        // names and the three must stay in the same order.
        itemNames = getContext().getResources().getStringArray(R.array.fn_bottom_item_names);
        menuItems = new LiveMenuItem[]{
                LiveMenuItem.VIDEO_PHONE, LiveMenuItem.PRIVATE_CHAT, LiveMenuItem.GUARD, LiveMenuItem.RECOMMEND_STAR,
                LiveMenuItem.SPOOF_STAR, LiveMenuItem.SONG_ORDER, LiveMenuItem.WONDER_GIFT, LiveMenuItem.ADVICE, LiveMenuItem.SHORTCUT, LiveMenuItem.MISSION};
        iconIds = new int[]{
                R.drawable.icon_fn_video, R.drawable.icon_fn_private, R.drawable.icon_fn_guard, R.drawable.icon_fn_recommend,
                R.drawable.icon_fn_spoof, R.drawable.icon_fn_song, R.drawable.icon_fn_wonder, R.drawable.icon_fn_advice, R.drawable.icon_fn_shortcut, R.drawable.icon_fn_mission
        };
        gridView = (CompatibleGridView) findViewById(R.id.grid_view);
        this.setBackgroundResource(R.drawable.bg_fn_bottom_view);

        favoriteAnimView = (ImageView) findViewById(R.id.id_star_add_favorite_animation);
        findViewById(R.id.id_star_head).setOnClickListener(this);
        findViewById(R.id.id_star_info).setOnClickListener(this);
        findViewById(R.id.guard_text).setOnClickListener(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        // These animations play on every displayed-child change, including the return to child 0
        // from the back buttons and setDefaultView.
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_from_left));
        // The three back buttons sit inside the sub-panels, and all three route to onClick, which
        // shows child 0.
        findViewById(R.id.second_view).findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.video_phone_view).findViewById(R.id.video_phone_back_button).setOnClickListener(this);
        findViewById(R.id.spoof_view).findViewById(R.id.spoof_back_button).setOnClickListener(this);
        starNameText = (TextView) findViewById(R.id.id_star_name);
        starHeadView = (RoundImageView) findViewById(R.id.id_star_head);
        levelProgressBar = (ProgressBar) findViewById(R.id.id_fn_level_progressbar);
        levelGifIcon = (TextView) findViewById(R.id.id_fn_level_gif_icon);
        levelText = (TextView) findViewById(R.id.fn_level_text);
        focusButton = (RoundTextView) findViewById(R.id.id_live_focus);
        userIdText = (TextView) findViewById(R.id.txt_fn_user_id);
        this.gridView.removeAllViewsInLayout();
        // Four columns matches the blank_view rule in getView, which counts rows in groups of four
        // positions.
        this.gridView.setNumColumns(4);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        // adapter is a field initializer, so it already exists when onFinishInflate runs.
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);
    }

    private SpannableStringBuilder buildTwoLineText(String firstLine, String secondLine) {
        SpannableStringBuilder builder = new SpannableStringBuilder(firstLine + "\n" + secondLine);
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_color_80p)), 0, firstLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, firstLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(14, true), 0, firstLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_color_40)), firstLine.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(12, true), firstLine.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Shared by the guard_text click and the GUARD grid item. The room id goes in the "star_id"
     * extra. The activity is started before the analytics calls, so a failure while building the
     * JSON only prints a stack trace.
     */
    private void openGuardList() {
        Intent intent = new Intent(context, GuardListActivity.class);
        intent.putExtra("star_id", LiveCommonData.getRoomId());
        intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
        intent.putExtra("room_cover", LiveCommonData.getRoomCover());
        context.startActivity(intent);

        MobclickAgent.onEvent(context, "守护点击");

        // SensorsConfig.pageName is a static field set before the guard page opens; the song-order
        // item sets it the same way.
        SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_GUARDIAN.getLabel();
        try {
            JSONObject properties = new JSONObject();
            properties.put("client_type", "Android");
            properties.put("type", SensorsConfig.LiveRoomPanelType.GUARD.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        // True only in a star room when the card's bottom edge lies within the screen height. When
        // the card is moved below the screen, its bottom exceeds the screen height and this
        // returns false.
        return LiveCommonData.isStarRoom() && StarDataCardView.this.getBottom() <= DisplayUtils.getScreenHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The strings name the public methods below; renaming a method without changing its string
        // breaks that callback.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_ROOM_GUARDS_SUCCESS, "onRequestRoomGuardsSuccess")
                .register(CommandID.ADD_RECENTLY_VIEW_STAR, "addRecentlyViewStar")
                .bind();
        // Registered on every attach and removed in onDetachedFromWindow, so a detached card gets
        // no refreshes or follow-state changes.
        DataChangeNotification.getInstance().register(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().register(IssueKey.ISSUE_FOCUS_STAR_STATE, this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Both command callbacks just run a full refresh.
     */
    public void onRequestRoomGuardsSuccess(CommonResult commonResult) {
        update();
    }

    public void addRecentlyViewStar() {
        update();
    }

    /**
     * Built by update() from the current host and sent with the PRIVATE_MESSAGE notification. It
     * stays null until the first full update, so private chat posts nothing before then.
     */
    private ChatUserInfo chatUser;

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            update();
        } else if (IssueKey.ISSUE_FOCUS_STAR_STATE.equals(key) && value instanceof Boolean) {
            if ((Boolean) value) {
                focusButton.setText(getResources().getString(R.string.already_followed));
                focusButton.setTextColor(getResources().getColor(R.color.white));
                focusButton.getDelegate().setSolidColor(getResources().getColor(R.color.sliding_tab_live));
                focusButton.getDelegate().setStrokeColor(getResources().getColor(R.color.sliding_tab_live));
                focusButton.getDelegate().setPressedColor(getResources().getColor(R.color.transparent));

                if (favoriteAnimPending) {
                    if (favoriteAnimView != null) {
                        favoriteAnimView.setVisibility(View.VISIBLE);
                        ViewPath viewPath = new ViewPath();
                        viewPath.addEmptyPoint();
                        // The points are evaluated by ViewPathEvaluator, and each result goes to
                        // setFabLoc as a translation in pixels relative to the view's layout
                        // position. The cubic segment has control points (10,-8) and (30,5) and
                        // ends at (50,-18).
                        viewPath.addCubicPoint(10.0F, -8.0F, 30.0F, 5.0F, 50.0F, -18.0F);
                        // "fabLoc" must match setFabLoc, because ObjectAnimator finds the setter
                        // by this property name.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(StarDataCardView.this, "fabLoc", new ViewPathEvaluator(), viewPath.getPoints().toArray());
                        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Twelve alpha keyframes spread over the 1200 ms: the icon fades in, holds
                        // at full opacity, then fades back to 0. It stays VISIBLE at alpha 0
                        // afterwards.
                        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(favoriteAnimView, "alpha", 0, 0.3f, 0.5f, 0.7f, 1.0f, 1.0f, 1.0f, 1.0f, 0.7f, 0.5f, 0.3f, 0);
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(objectAnimator, objectAnimatorAlpha);
                        set.setDuration(1200);
                        set.start();
                    }
                    // Cleared even when the animation view is absent, so a pending animation never
                    // carries over to a later follow.
                    favoriteAnimPending = false;
                }
            } else {
                focusButton.setText(getResources().getString(R.string.add_favorite_txt));
                focusButton.setTextColor(getResources().getColor(R.color.sliding_tab_live));
                focusButton.getDelegate().setSolidColor(getResources().getColor(R.color.white));
                focusButton.getDelegate().setStrokeColor(getResources().getColor(R.color.transparent));
                focusButton.getDelegate().setPressedColor(getResources().getColor(R.color.sliding_tab_live_80p));

                favoriteAnimPending = true;
            }
        }
    }

    /**
     * Host id of the last full refresh; it starts at 0.
     */
    private long lastStarId;

    public void update() {
        // In rooms that are neither star nor family rooms this does nothing, including leaving the
        // grid unrefreshed.
        if (LiveCommonData.isStarRoom() || LiveCommonData.isFamilyRoom()) {
            final RoomStarResult roomStarResult = LiveCommonData.getRoomStarResult();
            RoomStarResult.User roomStarUser = roomStarResult.getData().getUser();
            // Because && binds tighter than ||, this skips the full refresh only when the user is
            // null, or when the id is non-positive and equals lastStarId. For example, id 0 on the
            // first call matches the initial 0 and skips, while a positive id equal to lastStarId
            // still refreshes everything.
            if (roomStarUser == null || roomStarUser.getId() <= 0 && roomStarUser.getId() == lastStarId) {
                adapter.notifyDataSetChanged();
                return;
            }
            lastStarId = roomStarUser.getId();

            chatUser = new ChatUserInfo();
            chatUser.setId(roomStarUser.getId());
            chatUser.setName(roomStarUser.getNickName());
            chatUser.setVipType(roomStarUser.getVipType());
            chatUser.setType(roomStarUser.getType());
            // The chat level comes from the host's total coin spending, not from the bean level
            // shown on the card.
            chatUser.setLevel(LevelUtils.userLevelOf(roomStarUser.getFinance().getCoinSpendTotal()).getLevel());
            chatUser.setUserPic(roomStarUser.getPicUrl());

            // Star rooms show the star nickname and family rooms show the family name; the avatar
            // is the host user's picture in both cases.
            starNameText.setText(LiveCommonData.isStarRoom() ? LiveCommonData.getStarNickName() : LiveCommonData.getFamilyRoomInfo().getFamilyName());
            ImageUtils.loadImage(starHeadView, roomStarUser.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.img_seats_default);

            LevelUtils.LevelInfo beanLevelInfo = LevelUtils.beanLevelOf(roomStarResult != null ? roomStarUser.getFinance().getBeanCountTotal() : 0);
            long currentLevelRangeSize = beanLevelInfo.getRangeSize();
            long progress = beanLevelInfo.getProgress();
            // Percentage through the current level, computed in float and truncated. For example,
            // progress 250 of a 1000 range gives 25. With a zero range size the division gives
            // infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
            int progressOfCurrentLevel = (int) ((float) progress / currentLevelRangeSize * 100);
            levelProgressBar.setProgress(progressOfCurrentLevel);
            LevelSpanUtils.setLevelTextDefault(getContext(), levelGifIcon, LiveCommonData.getStarLevel(), DisplayUtils.dpToPx(14), 10);
            // The formatted number is the beans still needed for the next level, range size minus
            // progress; with the figures above that is 750.
            levelText.setText(String.format(getResources().getString(R.string.show_level_upgrade_formatter), StringUtils.formatCount((currentLevelRangeSize - progress))));

            long cuteNum = roomStarUser.getCuteNum();
            long userId = roomStarUser.getId();
            // The special number is shown only when it is positive and differs from the user id.
            // With cuteNum 0 the plain id appears with no icon; with cuteNum 888 and id 12345 the
            // text shows 888 with the icon and the coloured span.
            boolean hasCuteNum = cuteNum > 0 && cuteNum != userId;
            userIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasCuteNum ? R.drawable.icon_cute_num : 0, 0);
            userIdText.setCompoundDrawablePadding(DisplayUtils.dpToPx(4));

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("么么号:");
            // start marks the end of the fixed prefix, so the colour span covers only the digits.
            int start = stringBuilder.length();
            stringBuilder.append(String.valueOf(hasCuteNum ? cuteNum : userId));
            if (hasCuteNum) {
                stringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.campaign_box_normal)), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            userIdText.setText(stringBuilder);

            // The grid's item count depends on the room id, so it is refreshed here and again at
            // the end.
            adapter.notifyDataSetChanged();

            // These listeners are attached only on a full refresh, so the follow, share and accuse
            // views have none from this class until update() first gets past the early return.
            findViewById(R.id.id_live_focus).setOnClickListener(this);
            findViewById(R.id.id_share).setOnClickListener(this);

            RoundTextView accuseView = (RoundTextView) findViewById(R.id.id_accuse);
            accuseView.setTypeface(TypefaceUtils.getTypeface());
            accuseView.setText(getContext().getResources().getString(R.string.icon_font_accuse));
            accuseView.setOnClickListener(this);

            TextView guardTv = (TextView) findViewById(R.id.guard_text);
            GuardListResult guardListResult = LiveCommonData.getGuardListResult();
            if (guardListResult != null) {
                // The count shown is the current guards plus the last champion list; for example 3
                // + 1 shows "4". Without a guard result the text is left unchanged.
                int count = guardListResult.getData().getCurrentGuardList().size();
                guardTv.setText(buildTwoLineText(String.valueOf(count + guardListResult.getData().getLastChampionList().size()), "守护"));
            }

            TextView followerText = (TextView) findViewById(R.id.followers_text);
            followerText.setText(buildTwoLineText(String.valueOf(roomStarUser.getFollowersCount()), "粉丝"));

            TextView liveHoursText = (TextView) findViewById(R.id.live_how_long);
            // Total live seconds converted to hours with two decimals: 5400 s gives "1.50" and
            // 1800 s gives "0.50", since the pattern keeps at least one integer digit.
            String liveHours = new DecimalFormat("##0.00").format(Double.valueOf(roomStarResult.getData().getRoom().getTotalLiveSec()).doubleValue() / 3600);
            liveHoursText.setText(buildTwoLineText(liveHours + "h", "时长"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the avatar or the info area opens the star zone with the live flags, then logs
        // the click to both analytics libraries.
        if (v.getId() == R.id.id_star_head || v.getId() == R.id.id_star_info) {
            {
                Intent intent = new Intent(context, StarZoneActivity.class);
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
                    JSONObject properties = new JSONObject();
                    properties.put("client_type", "Android");
                    properties.put("type", SensorsConfig.LiveRoomPanelType.STAR_ZONE.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.guard_text) {
            openGuardList();
        } else if (v.getId() == R.id.id_live_focus) {
            // The follow button only posts a request; its look changes when an
            // ISSUE_FOCUS_STAR_STATE notification comes back through onDataChanged.
            DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_FOCUS_STAR_BUTTON);
        } else if (v.getId() == R.id.id_share) {
            DataChangeNotification.getInstance().notifyObservers(IssueKey.SHOW_SHARE_AT_LIVE);
        } else if (v.getId() == R.id.id_accuse) {
            // Reporting needs a logged-in user, otherwise the login dialog opens; the click is
            // logged to analytics in both cases.
            if (UserUtils.isLoggedIn()) {
                Intent intent = new Intent(context, AccuseActivity.class);
                intent.putExtra("star_id", LiveCommonData.getStarId());
                intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
                context.startActivity(intent);
            } else {
                LoginUtils.showLoginDialog(context);
            }
            MobclickAgent.onEvent(context, "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.ACCUSE_STAR.getLabel());
            try {
                JSONObject properties = new JSONObject();
                properties.put("client_type", "Android");
                properties.put("type", SensorsConfig.LiveRoomPanelType.ACCUSE_STAR.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.back_button || v.getId() == R.id.video_phone_back_button || v.getId() == R.id.spoof_back_button) {
            // All three sub-panel back buttons return to the main card.
            viewFlipper.setDisplayedChild(0);
        }
    }

    public void setOnFnClickItem(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns true after resetting the flipper to child 0 when child 1, 2 or 3 was showing. Otherwise
     * nothing changes and false is returned.
     */
    public boolean setDefaultView() {
        if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setDisplayedChild(0);
            return true;
        } else if (viewFlipper.getDisplayedChild() == 2 || viewFlipper.getDisplayedChild() == 3) {
            viewFlipper.setDisplayedChild(0);
            return true;
        }

        return false;
    }

    /**
     * Implemented by the host to learn about private-chat taps before the private-message
     * notification goes out.
     */
    public interface OnItemClickListener {

        void onClickPrivateChat();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (LiveCommonData.getRoomId() == 0
                    || LiveCommonData.getRoomId() == -1) {
                return 0;
            }
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled item views keep their old listeners and tags, so every field below is set
            // again on each bind.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.view_fn_bottom_item, null);
            }
            LinearLayout linearLayout = (LinearLayout) convertView
                    .findViewById(R.id.id_fn_bottom_item_root);
            linearLayout.setOnClickListener(menuClickListener);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.id_fn_bottom_item_icon);
            RoundTextView textView = (RoundTextView) convertView
                    .findViewById(R.id.id_fn_bottom_item_text);
            // Integer division makes this true for positions 7 to 9 only: position 6 gives 7/4 =
            // 1, which hides the view, and position 7 gives 8/4 = 2, which shows it.
            convertView.findViewById(R.id.blank_view).setVisibility(
                    (position + 1) / 4 > 1 ? View.VISIBLE : View.GONE);
            // The tag carries the menu item to menuClickListener, which switches on it to pick the
            // action.
            linearLayout.setTag(R.id.tag_second, menuItems[position]);
            imageView.setImageResource(iconIds[position]);
            textView.setText(itemNames[position]);
            textView.setTextColor(getResources().getColorStateList(R.color.selector_fn_bottom_text));
            // Item views are recycled, so both branches set the fill colour explicitly rather
            // than relying on the previous state. (The other version's lock badge,
            // RoundViewDelegate.setShowLock, has no counterpart here: no lock drawable exists.)
            if (menuItems[position] == LiveMenuItem.VIDEO_PHONE
                    || menuItems[position] == LiveMenuItem.SPOOF_STAR) {
                if (!UserUtils.isLoggedIn()) {
                    textView.getDelegate().setSolidColor(getResources().getColor(R.color.transparent));
                } else {
                    textView.getDelegate().setSolidColor(getResources().getColor(R.color.sliding_tab_title));
                }
                textView.getDelegate().setStrokeColor(getResources().getColor(R.color.transparent));
            }

            return convertView;
        }
    };

    /**
     * Filled in onFinishInflate and read by the adapter and the click listener; they are null
     * before inflation finishes.
     */
    LiveMenuItem[] menuItems;

    String[] itemNames;

    int[] iconIds;

    /**
     * LimitClickListener is built with 300 and calls doClick with the tapped item's root view,
     * whose tag names the menu item.
     */
    View.OnClickListener menuClickListener = new LimitClickListener(300) {
        @Override
        public final void doClick(View v) {
            // Room and user state is read once per click, so every branch uses the same values.
            long roomId = LiveCommonData.getRoomId();
            boolean isLive = LiveCommonData.isLive();
            String liveId = LiveCommonData.getLiveId();
            long starId = LiveCommonData.getStarId();
            String starNickName = LiveCommonData.getStarNickName();
            int starLevel = LiveCommonData.getStarLevel();
            boolean logined = UserUtils.isLoggedIn();

            // Each of the ten items in menuItems has its own case.
            switch ((LiveMenuItem) v.getTag(R.id.tag_second)) {
                case MISSION:
                    if (logined) {
                        context.startActivity(new Intent(context, CoinMissionActivity.class));
                    } else {
                        LoginUtils.showLoginDialog(context);
                    }
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("client_type", "Android");
                        properties.put("type", SensorsConfig.LiveRoomPanelType.MISSION.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case GUARD: {
                    openGuardList();
                    break;
                }
                case RECOMMEND_STAR: {
                    viewFlipper.setDisplayedChild(1);
                    break;
                }
                case WONDER_GIFT:
                    // The wonder-gift page opens only with a valid room id (neither 0 nor -1) and
                    // a known nickname, but the click is logged in every case.
                    if (roomId != 0 && roomId != -1 && starNickName != null) {
                        Intent intent = new Intent(context, WonderGiftActivity.class);
                        intent.putExtra("room_id", roomId);
                        intent.putExtra("star_nick_name", starNickName);
                        intent.putExtra("star_level", starLevel);
                        context.startActivity(intent);
                    }
                    MobclickAgent.onEvent(context, "直播间底部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.WONDER_GIFT.getLabel());
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("client_type", "Android");
                        properties.put("type", SensorsConfig.LiveRoomPanelType.WONDER_GIFT.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHORTCUT:
                    // The dialog is created fresh on every tap.
                    ShortcutDialog shortcutDialog = new ShortcutDialog(context);
                    shortcutDialog.show();
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("client_type", "Android");
                        properties.put("type", SensorsConfig.LiveRoomPanelType.SHORTCUT.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PRIVATE_CHAT:
                    // The listener is called first. Then, if a host is known, the user either gets
                    // a toast when chatting with themselves or a PRIVATE_MESSAGE notification
                    // carrying chatUser.
                    if (itemClickListener != null) {
                        itemClickListener.onClickPrivateChat();
                        if (chatUser != null) {
                            if (chatUser.getId() == UserUtils.getUserId()) {
                                PromptUtils.showToast(R.string.cant_chat_with_self);
                            } else {
                                DataChangeNotification.getInstance().notifyObservers(IssueKey.PRIVATE_MESSAGE, chatUser);
                            }
                        }
                    }
                    break;
                case ADVICE:
                    // Feedback setup runs on every tap, before the feedback activity opens.
                    ShowUtils.initFeedback();
                    FeedbackAPI.openFeedbackActivity(context);
                    MobclickAgent.onEvent(context, "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.ADVICE_ME.getLabel());
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("client_type", "Android");
                        properties.put("type", SensorsConfig.LiveRoomPanelType.ADVICE.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case VIDEO_PHONE:
                    // The video-phone panel needs a login; without one, the login dialog shows and
                    // the flipper stays put.
                    if (logined) {
                        viewFlipper.setDisplayedChild(2);
                    } else {
                        LoginUtils.showLoginDialog(context);
                    }
                    break;
                case SPOOF_STAR:
                    // The spoof panel opens with no login check.
                    viewFlipper.setDisplayedChild(3);
                    break;
                case SONG_ORDER:
                    // Song ordering needs a login; the extras carry the star, live state, song
                    // price and live id read at click time.
                    if (logined) {
                        Intent intent = new Intent(context, SongOrderActivity.class);
                        intent.putExtra("star_id", starId);
                        intent.putExtra("star_level", starLevel);
                        intent.putExtra("is_live", isLive);
                        intent.putExtra("star_song_price", LiveCommonData.getStarSongPrice());
                        intent.putExtra("live_id_key", liveId);
                        context.startActivity(intent);
                    } else {
                        LoginUtils.showLoginDialog(context);
                    }
                    MobclickAgent.onEvent(context, "直播间底部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.SONG_ORDER.getLabel());
                    // pageName is set whether or not the user is logged in.
                    SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_SONG_ORDER.getLabel();
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("client_type", "Android");
                        properties.put("type", SensorsConfig.LiveRoomPanelType.SONG_ORDER.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Called by the path animator for each evaluated point; the values replace the icon's
     * translation rather than adding to it.
     */
    public void setFabLoc(ViewPoint p) {
        if (favoriteAnimView != null) {
            favoriteAnimView.setTranslationX(p.pointX);
            favoriteAnimView.setTranslationY(p.pointY);
        }
    }

}
