/*
 * Shows a room's "wonder gift" event as two swipeable pages, today's and yesterday's, and keeps
 * the pager and the action-bar tabs in step. onCreate reads the room id, star nickname and star
 * level from the launching intent, builds both pages from the same loading layout and fires one
 * request per page. Each request callback swaps the page's loading layout for a before, ongoing or
 * after layout chosen by the server's state field, and fills it from the result. A refresh action
 * in the action bar spins and stays disabled while a request runs, and re-requests whichever page
 * is showing.
 */
package com.welnotix.android.activity.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.ImageAction;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.WonderGiftAPI;
import com.welnotix.android.cloudapi.data.HistoryWonderGift;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.WonderGiftResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.main.ActionBarCustomTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pager listener, tab listener and click listener, so page and tab changes are
 * routed back into this class.
 */
public class WonderGiftActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ScrollableTabGroup.OnTabChangeListener {

    private ActionBarCustomTabView mCustomTabView;
    private ViewPager mViewPager;
    /**
     * Pager index of today's page; yesterday's page is index 1 because of the order pages are
     * added in onCreate.
     */
    private static final int TODAY_PAGE = 0;
    private long mRoomId;
    private String mNickName;
    /**
     * State codes from the server result; the switch in requestTodayWonderGift matches on the same
     * literal values 0, 1 and 2.
     */
    private static final int BEFORE = 0;
    private static final int ONGOING = 1;
    private static final int AFTER = 2;
    private RelativeLayout mTodayPagerContent;
    private RelativeLayout mYesterdayPagerContent;
    /**
     * Holders point at the loading widgets of each page's initial layout, which the request
     * callbacks update on failure.
     */
    private ViewHolder mTodayHolder;
    private ViewHolder mYestodayHolder;

    private static final int TEN = 10;
    private static final int MILLIS_IN_ONE_SEC = 1000;
    private static final int SECS_IN_ONE_MINUTE = 60;
    private static final int SECS_IN_ONE_HOUR = 3600;
    /**
     * Count of trailing characters in the formatted server time that hold hour, minute and second,
     * two digits each.
     */
    private static final int HOUR_FORMAT_OFFSET = 6;
    private int mStarLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0 for the room id and star level and to null for the nickname.
        this.mRoomId = getIntent().getLongExtra("room_id", 0);
        this.mNickName = getIntent().getStringExtra("star_nick_name");
        this.mStarLevel = getIntent().getIntExtra("star_level", 0);
        // The page needs both a room id for today's request and a nickname for the ongoing layout,
        // so the activity refuses to start without them.
        if (this.mRoomId == 0 || this.mNickName == null) {
            throw new IllegalArgumentException("mRoomId or NickName must not be null!");
        }
        setContentView(R.layout.layout_wonder_gift);
        initActionBar();
        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        List<View> contentList = new ArrayList<View>();
        // Both pages start from the same loading layout; the request callbacks later replace their
        // children with the state-specific layout.
        mTodayPagerContent = (RelativeLayout) View.inflate(this, R.layout.layout_wonder_gift_subview, null);
        mYesterdayPagerContent = (RelativeLayout) View.inflate(this, R.layout.layout_wonder_gift_subview,
                null);
        contentList.add(mTodayPagerContent);
        contentList.add(mYesterdayPagerContent);
        // Holders must be built before any request is sent, since the failure callbacks read them.
        mTodayHolder = new ViewHolder(mTodayPagerContent);
        mYestodayHolder = new ViewHolder(mYesterdayPagerContent);

        ViewPagerAdapter<View> adapter = new ViewPagerAdapter<View>(contentList);
        mViewPager.setAdapter(adapter);
        // Page selection feeds onPageSelected, which moves the highlighted tab to match.
        mViewPager.setOnPageChangeListener(this);
        this.mViewPager.setCurrentItem(TODAY_PAGE);

        // Each page starts with only its progress bar visible and its prompt text cleared, until
        // its request reports back.
        mTodayHolder.promptText.setVisibility(View.INVISIBLE);
        mTodayHolder.stateImage.setVisibility(View.INVISIBLE);
        mTodayHolder.progressBar.setVisibility(View.VISIBLE);
        ((TextView)mTodayPagerContent.findViewById(R.id.wonder_prompt_text)).setText("");
        // Today's and yesterday's data are requested at once, so both pages are ready without
        // waiting for a swipe.
        requestTodayWonderGift();

        mYestodayHolder.promptText.setVisibility(View.INVISIBLE);
        mYestodayHolder.stateImage.setVisibility(View.INVISIBLE);
        mYestodayHolder.progressBar.setVisibility(View.VISIBLE);
        ((TextView)mYesterdayPagerContent.findViewById(R.id.wonder_prompt_text)).setText("");
        requestYesterdayWonderGift();
    }

    /**
     * Puts a custom tab view in the action bar with the activity title, one tab per entry of the
     * wonder_gift string array, and a refresh icon that becomes the first action, which later code
     * reaches through getFirstAction.
     */
    private void initActionBar() {
        mCustomTabView = new ActionBarCustomTabView(this);
        this.getActionBarController().setCustomView(mCustomTabView);

        this.getActionBarController().showCustomPage();
        this.getActionBarController().setActionBarHeight(
                getResources().getDimensionPixelSize(R.dimen.action_bar_second_page_max_height));

        mCustomTabView.setTitle(this.getTitle().toString());
        mCustomTabView.setTabs(R.array.wonder_gift);
        mCustomTabView.setTabChangeListener(this);

        // Refresh reloads only the page on screen, choosing today's request when the pager is at
        // TODAY_PAGE and yesterday's otherwise.
        mCustomTabView.addAction(R.drawable.icon_refresh_normal).setOnActionClickListener(new OnActionClickListener() {

            @Override
            public void onClick(Action action) {
                if (mViewPager.getCurrentItem() == TODAY_PAGE) {
                    requestTodayWonderGift();
                } else {
                    requestYesterdayWonderGift();
                }

            }
        });
    }

    /**
     * Tab position and pager index are the same number because tabs and pages are in the same
     * order.
     */
    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View tab, int position) {
        // The pager is moved only when it is not already on that page, so a tab change that
        // follows from onPageSelected does not set the page again.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps the highlighted tab in step when the user swipes instead of tapping a tab.
     */
    @Override
    public void onPageSelected(int position) {
        mCustomTabView.setSelectedTab(position);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends today's request for this room; right after enqueueing, the refresh icon starts its
     * endless rotate animation and is made unclickable, and both callbacks stop the animation and
     * make it clickable again.
     */
    private void requestTodayWonderGift() {
        WonderGiftAPI.getTodayWonderGift(mRoomId).enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the loading layout shows a failed image and a prompt that there is no
                // wonder gift today, and hides the spinner.
                mTodayHolder.promptText.setVisibility(View.VISIBLE);
                mTodayHolder.stateImage.setVisibility(View.VISIBLE);
                mTodayHolder.progressBar.setVisibility(View.INVISIBLE);
                mTodayHolder.stateImage.setImageResource(R.drawable.img_request_failed);
                mTodayHolder.promptText.setText("暂无今日奇迹礼物");
                ((ImageAction) mCustomTabView.getFirstAction()).getView().clearAnimation();
                ((ImageAction) mCustomTabView.getFirstAction()).getView().setClickable(true);

            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                WonderGiftResult wonderGiftResult = (WonderGiftResult) result;
                // The result is drawn only while this activity is the resumed one; the refresh
                // icon is reset either way.
                if (ActivityManager.getInstance().isResumedActivity(WonderGiftActivity.this)) {
					// State 0 draws a countdown to the start, 1 a countdown to the end with the
					// live rankings, and 2 the final results.
					switch (wonderGiftResult.getState()){  
					case 0:
						setPagerBefore(mTodayPagerContent,wonderGiftResult);
						break;
					case 1:
						setPagerOngoing(mTodayPagerContent,wonderGiftResult);
						break;
					case 2:
						setPagerAfter(mTodayPagerContent,wonderGiftResult);
						break;
					// Any other state leaves the page as it was, so a first load keeps showing its
					// progress bar.
					default:
						break;
					}
                }
                ((ImageAction) mCustomTabView.getFirstAction()).getView().clearAnimation();
                ((ImageAction) mCustomTabView.getFirstAction()).getView().setClickable(true);
            }
        });
        ((ImageAction) mCustomTabView.getFirstAction()).getView().clearAnimation();
        ((ImageAction) mCustomTabView.getFirstAction()).getView().startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.unlimited_rotate));
        ((ImageAction) mCustomTabView.getFirstAction()).getView().setClickable(false);
    }

    /**
     * Works like requestTodayWonderGift but sends no room id, and on success always draws the
     * after layout, since yesterday's event is treated as finished.
     */
    private void requestYesterdayWonderGift() {
        WonderGiftAPI.getYesterdayWonderGift().enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult result) {
                mYestodayHolder.promptText.setVisibility(View.VISIBLE);
                mYestodayHolder.stateImage.setVisibility(View.VISIBLE);
                mYestodayHolder.progressBar.setVisibility(View.INVISIBLE);
                mYestodayHolder.stateImage.setImageResource(R.drawable.img_request_failed);
                mYestodayHolder.promptText.setText("暂无昨日奇迹礼物");
                ((ImageAction) mCustomTabView.getFirstAction()).getView().clearAnimation();
                ((ImageAction) mCustomTabView.getFirstAction()).getView().setClickable(true);
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                WonderGiftResult wonderGiftResult = (WonderGiftResult) result;

                if (ActivityManager.getInstance().isResumedActivity(WonderGiftActivity.this)) {
	                // Yesterday's page skips the state switch and always shows results.
	                setPagerAfter(mYesterdayPagerContent,wonderGiftResult);
                }
                ((ImageAction) mCustomTabView.getFirstAction()).getView().clearAnimation();
                ((ImageAction) mCustomTabView.getFirstAction()).getView().setClickable(true);
            }
        });
        ((ImageAction) mCustomTabView.getFirstAction()).getView().clearAnimation();
        ((ImageAction) mCustomTabView.getFirstAction()).getView().startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.unlimited_rotate));
        ((ImageAction) mCustomTabView.getFirstAction()).getView().setClickable(false);
    }

    /**
     * Holds the progress bar, prompt text and state image of a page's loading layout, looked up
     * once by id.
     */
    class ViewHolder {
        private ProgressBar progressBar;
        private TextView promptText;
        private ImageView stateImage;

        /*
         * 初始化viewpager页面中的底层布局，如进度条等。
         * */
        public ViewHolder(View view) {
            progressBar = (ProgressBar) view.findViewById(R.id.wonder_progressbar);
            promptText = (TextView) view.findViewById(R.id.wonder_prompt_text);
            stateImage = (ImageView) view.findViewById(R.id.wonder_state_img);
        }
    }

    /*
     * 处理倒计时的时间。将服务器时间分解成时分秒，用活动时间减去当天已过去的毫秒数。
     * */
    private long processLeftTime(long serverTime, long partyTime) {
        // The code reads the last six characters of this formatted string as two-digit hour,
        // minute and second; any characters before them are ignored.
        String serverTimeString = DateUtils.formatMillis(serverTime, 3);
        int serverTimeStringLength = serverTimeString.length();
        // For a string ending in 143005, second is 05 from the last two characters, minute 30 from
        // the two before, and hour 14 from the two before those.
        int serverSecond = Integer.parseInt(serverTimeString.substring(
                serverTimeStringLength - 2, serverTimeStringLength));
        int serverMinute = Integer.parseInt(serverTimeString.substring(
                serverTimeStringLength - 4, serverTimeStringLength - 2));
        int serverHour = Integer.parseInt(serverTimeString.substring(
                serverTimeStringLength - HOUR_FORMAT_OFFSET,
                serverTimeStringLength - 4));
        // Seconds since midnight of the server time; for 14:30:05 this is 14*3600 + 30*60 + 5 =
        // 52205.
        int serverTotalSecond = (serverHour * SECS_IN_ONE_HOUR)
                + (serverMinute * SECS_IN_ONE_MINUTE) + serverSecond;
        // partyTime is treated as milliseconds from the start of the day, so the result is the
        // time left; a start at 16:00, 57,600,000 ms, less 52,205,000 ms leaves 5,395,000 ms.
        return partyTime - (serverTotalSecond * MILLIS_IN_ONE_SEC);
    }

    /**
     * Draws the countdown to the event start, but only when both data and a nonzero server time
     * are present; otherwise the page keeps its current layout.
     */
    private void setPagerBefore(RelativeLayout pagerLayout, WonderGiftResult wonderGiftResult) {
        if (wonderGiftResult.getData() != null) {
            WonderGiftResult.Data data = wonderGiftResult.getData();
            if (wonderGiftResult.getServerTime() != 0) {

                long partyStartTime = data.getStartTime();
                long currentTime = wonderGiftResult.getServerTime();
                long leftTime = processLeftTime(currentTime, partyStartTime);
                // Whole hours and leftover whole minutes, seconds dropped; 5,395,000 ms gives
                // 5,395,000 / 3,600,000 = 1 hour and 1,795,000 / 60,000 = 29 minutes.
                int hour = (int) (leftTime / (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC));
                int minute = (int) ((leftTime % (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC)) / (SECS_IN_ONE_MINUTE * MILLIS_IN_ONE_SEC));
                // Clearing the page before adding the new layout keeps a refresh from stacking
                // layouts on top of each other.
                pagerLayout.removeAllViews();
                View beforePartyView = View.inflate(this,
                        R.layout.layout_wonder_gift_before, null);
                pagerLayout.addView(beforePartyView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                View timerView = beforePartyView
                        .findViewById(R.id.id_before_timer);
                setTimerContent(timerView, hour, minute);
            }
        }
    }

    /**
     * Fills four single-digit text views with the tens and units of hour and minute, so 7 hours 5
     * minutes shows 0 7 : 0 5 and 23 hours shows 2 3.
     */
    private void setTimerContent(View timerView, int hour, int minute) {
        TextView hourDecade = (TextView) timerView
                .findViewById(R.id.id_wonder_gift_hour_decade);
        // Values under ten get a literal zero in the tens place; otherwise the tens digit comes
        // from integer division.
        hourDecade.setText(hour < TEN ? "0" : "" + (hour / TEN));
        TextView hourUnit = (TextView) timerView
                .findViewById(R.id.id_wonder_gift_hour_unit);
        hourUnit.setText("" + (hour % TEN));
        TextView minDecade = (TextView) timerView
                .findViewById(R.id.id_wonder_gift_min_decade);
        minDecade.setText(minute < TEN ? "0" : "" + (minute / TEN));
        TextView minUnit = (TextView) timerView
                .findViewById(R.id.id_wonder_gift_min_unit);
        minUnit.setText("" + (minute % TEN));
    }

    /**
     * Draws the running event: a countdown to the end, the gift, the top two rooms and this room's
     * own row; nothing changes unless data and a nonzero end time are present.
     */
    private void setPagerOngoing(RelativeLayout pagerLayout, WonderGiftResult wonderGiftResult) {
        if (wonderGiftResult.getData() != null) {
            WonderGiftResult.Data data = wonderGiftResult.getData();
            // The end time, not the server time, is what is checked here; the countdown math
            // matches setPagerBefore.
            if (data.getEndTime() != 0) {
                long endTime = data.getEndTime();
                long leftTime = processLeftTime(wonderGiftResult.getServerTime(), endTime);
                int hour = (int) (leftTime / (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC));
                int minute = (int) ((leftTime % (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC)) / (SECS_IN_ONE_MINUTE * MILLIS_IN_ONE_SEC));
                pagerLayout.removeAllViews();
                View onGoingPartyView = View.inflate(this,
                        R.layout.layout_wonder_gift_ongoing, null);
                pagerLayout.addView(onGoingPartyView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                setTimerContent(onGoingPartyView
                        .findViewById(R.id.id_ongoing_timer), hour, minute);
                // Gift name and picture are set only when present, so missing values leave the
                // layout defaults in place.
                if (data.getGift() != null) {
                    GiftListResult.Gift gift = data.getGift();
                    TextView giftName = (TextView) onGoingPartyView
                            .findViewById(R.id.id_wonder_gift_ongoing_gift_name);
                    if (gift.getName() != null) {
                        giftName.setText(gift.getName());
                    }
                    ImageView giftPic = (ImageView) onGoingPartyView
                            .findViewById(R.id.id_wonder_gift_ongoing_gift_pic);
                    if (gift.getPicUrl() != null) {
                        ImageUtils.loadImage(giftPic,
                                gift.getPicUrl(),
                                R.drawable.default_user_bg);
                    }
                }
                // Only the first two ranking entries are shown, each row filled only when the list
                // is long enough; a list of one leaves the second row as laid out.
                if (data.getTopList() != null) {
                    List<WonderGiftResult.Data.Top> topList = data.getTopList();
                    // Missing nickname, an id of 0 or an empty count become empty text rather than
                    // placeholders.
                    if (topList.size() > 0) {
                        WonderGiftResult.Data.Top firstTop = topList.get(0);
                        TextView starNick = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_first_star_nick);
                        starNick.setText(firstTop.getNickName() != null ? firstTop.getNickName() : "");

                        TextView starId = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_first_star_id);
                        starId.setText(firstTop.getId() != 0 ? "ID:" + firstTop.getId() : "");

                        TextView gain = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_first_gain);
                        gain.setText(StringUtils.isEmpty(firstTop.getFormatCount()) ? ""
                                : getString(R.string.receive) + firstTop.getFormatCount());

                        // A rank's level comes from the total bean count through
                        // LevelUtils.beanLevelOf; without finance data the level is 0.
                        int level = firstTop.getFinance() != null ? (int) LevelUtils.beanLevelOf(firstTop.getFinance().getBeanCountTotal()).getLevel()
                                : 0;
                        TextView titleLevel = (TextView) onGoingPartyView
                                .findViewById(R.id.id_wg_ongoing_first_level);
                        LevelSpanUtils.setLevelTextDefault(getApplicationContext(), titleLevel, level, DisplayUtils.dpToPx(14), 10);
                    }
                    // Same filling as the first entry, aimed at the second row's views.
                    if (topList.size() > 1) {
                        WonderGiftResult.Data.Top secondTop = topList.get(1);
                        TextView starNick = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_sec_star_nick);
                        starNick.setText(secondTop.getNickName() != null ? secondTop.getNickName() : "");

                        TextView starId = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_sec_star_id);
                        starId.setText(secondTop.getId() != 0 ? "ID:" + secondTop.getId() : "");

                        TextView gain = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_sec_gain);
                        gain.setText(StringUtils.isEmpty(secondTop.getFormatCount()) ? ""
                                : getString(R.string.receive) + secondTop.getFormatCount());

                        int level = secondTop.getFinance() != null ? (int) LevelUtils.beanLevelOf(secondTop.getFinance().getBeanCountTotal()).getLevel()
                                : 0;
                        TextView titleLevel = (TextView) onGoingPartyView
                                .findViewById(R.id.id_wg_ongoing_sec_level);
                        LevelSpanUtils.setLevelTextDefault(getApplicationContext(), titleLevel, level, DisplayUtils.dpToPx(14), 10);


                    }
                }

                // This room's row uses the intent extras, with the room id shown as the ID, plus
                // the room's gift count from the result.
                TextView curStarNickName = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_cur_star_nick);
                curStarNickName.setText(this.mNickName);

                TextView curStarId = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_cur_star_id);
                curStarId.setText("ID:" + mRoomId);

                TextView thisStarGain = (TextView) onGoingPartyView.findViewById(R.id.id_wg_ongoing_cur_star_gifts_gain);
                thisStarGain.setText(getString(R.string.receive) + wonderGiftResult.getThisRoomGiftCount());

                TextView intro = (TextView) onGoingPartyView
                        .findViewById(R.id.id_wg_ongoing_intro);
                // Lets the intro text scroll inside its own bounds when it is longer than the
                // view.
                intro.setMovementMethod(ScrollingMovementMethod.getInstance());

                TextView curStarLevel = (TextView) onGoingPartyView
                        .findViewById(R.id.id_wg_ongoing_cur_star_level);
                // This room's level is the star level passed in the intent, not one computed from
                // the result.
                LevelSpanUtils.setLevelTextDefault(getApplicationContext(), curStarLevel, mStarLevel, DisplayUtils.dpToPx(14), 10);
            }
        }
    }

    /**
     * Draws the final results when data is present: gift name and picture, three ranked rows each
     * with a star and a fan, and a button to the full ranking list.
     */
    private void setPagerAfter(RelativeLayout pagerLayout, WonderGiftResult wonderGiftResult) {
        if (wonderGiftResult.getData() != null) {
            pagerLayout.removeAllViews();
            View afterPartyView = View.inflate(this,
                    R.layout.layout_wonder_gift_after, null);
            pagerLayout.addView(afterPartyView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            WonderGiftResult.Data data = wonderGiftResult.getData();
            if (data.getGift() != null) {
                GiftListResult.Gift giftInfo = data.getGift();
                TextView giftName = (TextView) afterPartyView
                        .findViewById(R.id.id_wonder_gift_after_gift_name);
                giftName.setText(giftInfo.getName() != null ? giftInfo.getName() : "");

                ImageView giftPic = (ImageView) afterPartyView.findViewById(R.id.id_wonder_gift_after_pic);
                if (giftInfo.getPicUrl() != null) {
                    ImageUtils.loadImage(giftPic,
                            giftInfo.getPicUrl(),
                            R.drawable.default_user_bg);
                }
            }

            // Ranked rows 1 to 3 are fed from the star2/fan2, star3/fan3 and star4/fan4 pairs of
            // the data, in that order.
            setUserView(afterPartyView.findViewById(R.id.level1_user), R.string.level1_star, data.getStar2(), data.getFan2());
            setUserView(afterPartyView.findViewById(R.id.level2_user), R.string.level2_star, data.getStar3(), data.getFan3());
            setUserView(afterPartyView.findViewById(R.id.level3_user), R.string.level3_star, data.getStar4(), data.getFan4());

            // The more button opens WonderGiftRankActivity without extras.
            afterPartyView.findViewById(R.id.more_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WonderGiftActivity.this, WonderGiftRankActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Fills one ranked row: sets its level label, then its star half and fan half, skipping each
     * half whose object is null so it keeps the inflated layout.
     */
    private void setUserView(View parent, int levelRes, final HistoryWonderGift.WonderStar wStar, HistoryWonderGift.WonderFan wFan) {
        ((TextView) parent.findViewById(R.id.level_text_view)).setText(levelRes);
        // Avatars are loaded at a fixed 40 dp square, converted to pixels for this screen.
        final int imgSize = DisplayUtils.dpToPx(40);
        if (wStar != null) {
            ImageView picView = (ImageView) parent.findViewById(R.id.id_wonder_gift_after_star_pic);
            if (wStar.getPic() != null) {
                // Without a picture URL, no load is started and the view keeps whatever it shows.
                ImageUtils.loadImage(picView, wStar.getPic(), imgSize, imgSize, R.drawable.default_user_bg);
            }
            TextView nickView = (TextView) parent.findViewById(R.id.id_wonder_gift_after_star_nick);
            nickView.setText(wStar.getNickName());

            TextView countView = (TextView) parent.findViewById(R.id.id_wonder_gift_after_star_count);
            // Counts and bonus are put into string-resource format patterns; the bonus is first
            // passed through StringUtils.formatAmount.
            countView.setText(String.format(getString(R.string.get_gift), wStar.getCount()));

            TextView bonusView = (TextView) parent.findViewById(R.id.id_wonder_gift_after_star_bonus);
            bonusView.setText(String.format(getString(R.string.official_bonus), StringUtils.formatAmount(wStar.getBonus())));

            // A star's level comes from total beans through LevelUtils.beanLevelOf, 0 without
            // finance data.
            int level = wStar.getFinance() != null ? (int) LevelUtils.beanLevelOf(wStar.getFinance().getBeanCountTotal()).getLevel()
                    : 0;
            TextView levelGif = (TextView) parent.findViewById(R.id.id_wonder_gift_after_star_level_gif);
            LevelSpanUtils.setLevelTextDefault(getApplicationContext(), levelGif, level, DisplayUtils.dpToPx(14), 10);

            // Tapping the star half opens that star's room and closes this activity.
            parent.findViewById(R.id.wonder_gift_star).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wStar != null) {
                        // The room info is built from the star's live flag, id, picture, nickname,
                        // computed level, followers, live type and finance, with the id passed
                        // twice and the other fields left empty or 0.
                        StarRoomInfo info = new StarRoomInfo(wStar.isLive(), wStar.getId(), wStar.getId(), wStar.getPic(), "", wStar.getNickName(), 0, 0,
                                "", 0, (int) (LevelUtils.beanLevelOf(wStar.getFinance() != null ? wStar.getFinance().getBeanCountTotal() : 0L).getLevel()), wStar.getFollowers(), 0, wStar.getLiveType(),
                                wStar.getFinance());
                        ShowUtils.openRoom(WonderGiftActivity.this, info);
                        finish();
                    }
                }
            });
        }

        if (wFan != null) {
            ImageView picView = (ImageView) parent.findViewById(R.id.id_wonder_gift_after_fan_pic);
            if (wFan.getPic() != null) {
                ImageUtils.loadImage(picView, wFan.getPic(), imgSize, imgSize, R.drawable.default_user_bg);
            }
            TextView nickView = (TextView) parent.findViewById(R.id.id_wonder_gift_after_fan_nick);
            nickView.setText(wFan.getNickName());

            TextView countView = (TextView) parent.findViewById(R.id.id_wonder_gift_after_gift_contribution);
            countView.setText(String.format(getString(R.string.contribution_gift_format), wFan.getCount()));

            // A fan's level comes from total coins spent through LevelUtils.userLevelOf rather
            // than beans, 0 without finance data, and is drawn with setLevelText.
            int level = wFan.getFinance() != null ? (int) LevelUtils.userLevelOf(wFan.getFinance().getCoinSpendTotal()).getLevel()
                    : 0;
            TextView levelGif = (TextView) parent.findViewById(R.id.id_wonder_gift_after_user_level_gif);
            LevelSpanUtils.setLevelText(getApplicationContext(), levelGif, level, DisplayUtils.dpToPx(14));
        }
    }

}
