package com.welnotix.android.family;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.family.Session.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.HomePublicActivity;
import com.welnotix.android.activity.rank.RankMainActivity;
import com.welnotix.android.activity.rank.WeekGiftRankActivity;
import com.welnotix.android.activity.rank.WonderGiftActivity;
import com.welnotix.android.activity.rank.WonderGiftRankActivity;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ranks counted from the server's records: the feather board by day and by month, and the wonder
 * gift of today (under way: its stars so far) and of yesterday (its winners and their fans) and
 * its history, the week gift rank of this week and last, the plaza rank page's rich board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RankJobsTest {

    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"nick_name\": \"Star One\"}, {\"id\": 2002, \"nick_name\": \"Star Two\"},"
            + "{\"id\": 2003, \"nick_name\": \"Star Three\"}, {\"id\": 2004, \"nick_name\": \"Star Four\"},"
            + "{\"id\": 3001, \"nick_name\": \"Fan One\"}, {\"id\": 3002, \"nick_name\": \"Fan Two\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001}, {\"id\": 2002, \"star_id\": 2002}, {\"id\": 2003, \"star_id\": 2003},"
            + "  {\"id\": 2004, \"star_id\": 2004}],"
            + "\"gifts\": [{\"id\": 11, \"name\": \"Rose\", \"coin_price\": 10}, {\"id\": 12, \"name\": \"Lily\", \"coin_price\": 20}],"
            // feathers today: Star Two 5, Four 4, One 3, Three 1; Star One 10 more twenty days ago
            + "\"feather_records\": [" + record(3001, 2002, 5, NOW) + "," + record(3001, 2004, 4, NOW) + "," + record(3001, 2001, 3, NOW) + ","
            + record(3001, 2003, 1, NOW) + "," + record(3002, 2001, 10, NOW - 20 * DAY) + "],"
            // roses: today Star Two 3 and Star One 1; yesterday Star One 2 from Fan Two
            // lilies: this week Star Three 4 from Fan Two, Star Four 1 and Star Two 1 from Star One; last week Star Four 2 from Fan One
            + "\"gift_records\": [" + record(3001, 2002, 3, NOW) + "," + record(3001, 2001, 1, NOW) + "," + record(3002, 2001, 2, NOW - DAY) + ","
            + lily(3002, 2003, 4, NOW) + "," + lily(3001, 2004, 1, NOW) + "," + lily(2001, 2002, 1, NOW) + "," + lily(3001, 2004, 2, NOW - 7 * DAY) + "],"
            + "\"wonder_gifts\": [" + wonder(NOW) + "," + wonder(NOW - DAY) + "," + wonder(NOW - 2 * DAY) + "]}");

    private final Session session = new Session(server);

    @After
    public void close() {
        session.close();
    }

    /** The rank page's feather section (public_param_key 2): most feathers first, today and this month. */
    @Test
    public void theFeatherBoardCountsFeathersByRange() {
        RankMainActivity rank = session.open(RankMainActivity.class, new Intent().putExtra("public_param_key", 2));
        ViewPager pager = rank.findViewById(R.id.content_viewpager);
        String day = board(pager, 0);
        assertTrue(day, day.matches(".*Star Two.*Star Four.*Star One.*Star Three.*"));
        String month = board(pager, 2);
        assertTrue(month, month.matches(".*Star One.*Star Two.*Star Four.*Star Three.*"));
    }

    /** A rank page that can't reach the server and has no ranking kept: its refresh ends, so a later pull asks again. */
    @Test
    public void aFailedRankRequestEndsTheRefresh() {
        server.getServer().stop();
        RankMainActivity rank = session.open(RankMainActivity.class, new Intent().putExtra("public_param_key", 2));
        ViewPager pager = rank.findViewById(R.id.content_viewpager);
        UltimateRecyclerView day = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
        day.autoRefresh();
        waitFor(() -> !day.isRefreshing());
    }

    private static String board(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        View board = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        waitFor(() -> shows(board, "Star Three"));
        return text(board);
    }

    /** The room menu's wonder gift (LiveMenuPopWindow's intent for Star One's room); yesterday's "more" opens the wonder rank. */
    @Test
    public void theWonderGiftShowsTodaysStarsAndYesterdaysWinners() {
        WonderGiftActivity wonder = session.open(WonderGiftActivity.class, new Intent()
                .putExtra("room_id", 2001L).putExtra("star_nick_name", "Star One").putExtra("star_level", 1));
        ViewPager pager = wonder.findViewById(R.id.id_view_pager);
        View today = pager.getChildAt(0);
        waitFor(() -> shows(today, "Rose") && shows(today, "Star Two"));
        assertTrue(text(today), text(today).matches(".*Star Two.*收到3.*Star One.*收到1.*"));

        pager.setCurrentItem(1);
        View yesterday = pager.getChildAt(1);
        waitFor(() -> shows(yesterday, "第一名") && shows(yesterday, "Fan Two"));
        assertTrue(text(yesterday), text(yesterday).matches(".*Star One.*收到礼物 2 个.*Fan Two.*贡献礼物 2 个.*"));
        yesterday.findViewById(R.id.more_button).performClick();
        WonderGiftRankActivity history = session.follow(wonder, WonderGiftRankActivity.class);
        String yesterdayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(NOW - DAY));
        waitFor(() -> shows(history, yesterdayDate));
        assertTrue(text(history.getWindow().getDecorView()), text(history.getWindow().getDecorView())
                .matches(".*奇迹礼物:Rose.*Star Two.*奇迹礼物:Rose.*" + yesterdayDate + ".*Star One.*"));
        // the day before, when nobody sent a rose, drawn on today's row keeps none of today's stars or fans
        RecyclerView rows = ((UltimateRecyclerView) history.findViewById(R.id.recycler_view)).mRecyclerView;
        RecyclerView.ViewHolder todays = rows.findViewHolderForAdapterPosition(0);
        rows.getAdapter().onBindViewHolder(todays, 2);
        assertFalse(text(todays.itemView), text(todays.itemView).matches(".*(Star Two|Star One|Fan One).*"));
    }

    /** The plaza's rank button (HomePublicActivity's rank page): its rich tab lists today's spenders, most first. */
    @Test
    public void thePlazaRankPagesRichTabListsTodaysSpenders() {
        HomePublicActivity plazaRank = session.open(HomePublicActivity.class, new Intent().putExtra("intent_id", 2));
        View page = plazaRank.getSupportFragmentManager().findFragmentById(R.id.id_currency_content).getView();
        ((ViewGroup) page.findViewById(R.id.action_bar_fav_navigation)).getChildAt(1).performClick();
        ViewPager tabs = page.findViewById(R.id.rank_pager);
        View rich = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView();
        waitFor(() -> shows(rich, "Star One"));
        // today: Fan Two 80 coins of lilies, Fan One 60 of roses and a lily, Star One a lily
        assertTrue(text(rich), text(rich).matches(".*Fan Two.*Fan One.*Star One.*"));
    }

    /** The rank page's week star row opens the week gift rank: each gift's star and top giver, this week and last. */
    @Test
    public void theWeekGiftRankShowsEachGiftsStarThisWeekAndLast() {
        WeekGiftRankActivity week = session.open(WeekGiftRankActivity.class, new Intent());
        ViewPager pager = week.findViewById(R.id.content_viewpager);
        View thisWeek = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        waitFor(() -> shows(thisWeek, "Lily"));
        assertTrue(text(thisWeek), text(thisWeek).matches(".*Lily.*Star Three.*收到4个.*Fan Two.*贡献80金币.*"));
        // the list's refresh ends with the answer
        assertFalse(((UltimateRecyclerView) thisWeek.findViewById(R.id.recycler_view)).isRefreshing());
        pager.setCurrentItem(1);
        View lastWeek = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitFor(() -> shows(lastWeek, "Lily"));
        assertTrue(text(lastWeek), text(lastWeek).matches(".*Lily.*Star Four.*收到2个.*Fan One.*贡献40金币.*"));
    }

    private static String record(long from, long to, int count, long time) {
        return "{\"time\": " + time + ", \"from_user_id\": " + from + ", \"to_user_id\": " + to + ", \"gift_id\": 11, \"count\": " + count
                + ", \"cost\": " + count * 10 + "}";
    }

    private static String lily(long from, long to, int count, long time) {
        return record(from, to, count, time).replace("\"gift_id\": 11", "\"gift_id\": 12")
                .replace("\"cost\": " + count * 10, "\"cost\": " + count * 20);
    }

    /** The wonder gift of that day, Rose, all day long. */
    private static String wonder(long day) {
        return "{\"day\": \"" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(day))
                + "\", \"gift_id\": 11, \"start_time\": 0, \"end_time\": " + (DAY - 1) + "}";
    }
}
