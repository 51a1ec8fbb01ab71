package com.welnotix.android.family;

import static com.welnotix.android.Screens.click;
import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.family.Session.click;
import static com.welnotix.android.family.Session.clickAction;
import static com.welnotix.android.Screens.clickMenu;
import static com.welnotix.android.family.Session.confirm;
import static com.welnotix.android.family.Session.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyApplyListActivity;
import com.welnotix.android.activity.family.FamilyAwardActivity;
import com.welnotix.android.activity.family.FamilyCreateActivity;
import com.welnotix.android.activity.family.FamilyCreateDetailsActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.activity.family.FamilyNoticeSettingActivity;
import com.welnotix.android.activity.family.FamilyRoomListActivity;
import com.welnotix.android.activity.family.FamilySettingsActivity;
import com.welnotix.android.activity.family.FamilyStarListActivity;
import com.welnotix.android.activity.family.FamilyStarRankListActivity;
import com.welnotix.android.activity.family.MyFamilyActivity;
import com.welnotix.android.adapter.ScrollPagerAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The family jobs from the family list (FavFragment's family page opens it): a family's details,
 * joining one and leaving it, the leaders' apply list, founding a family, the settings, awards and
 * followed family rooms, each against a server whose state holds the family.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FamilyJobsTest {

    private static final long NOW = System.currentTimeMillis();
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + user(2001, "Star One", 0) + "," + user(2002, "Star Two", 0) + "," + user(3001, "Fan One", 600000) + ","
            + user(3002, "Fan Two", 0) + "," + user(2003, "Star Three", 300000) + "," + user(3003, "Fan Three", 300000) + "],"
            + "\"tokens\": {\"leader\": 2001, \"member\": 3001, \"fan\": 3002, \"star\": 2003, \"fan3\": 3003},"
            + "\"rooms\": [" + room(2001, 2001, 0, false) + "," + room(2003, 2003, 0, false) + "," + room(2002, 2002, 0, true) + ","
            + room(9001, 2002, 3, false) + "],"
            // Fan One gave Star Two 500 this week and Star One 200 the week before
            + "\"gift_records\": [" + gift(3001, 2002, 500, NOW) + "," + gift(3001, 2001, 200, NOW - WEEK) + "],"
            + "\"families\": [{\"id\": 1, \"family_name\": \"Old Guard\", \"badge_name\": \"OG\", \"family_notice\": \"Be kind\","
            + "  \"leader_id\": 2001, \"members\": [2001, 2002, 3001], \"leaders\": [3001], \"room_id\": 9001, \"award_bag\": 5, \"found_time\": 1600000000000}],"
            + "\"family_applies\": [{\"id\": \"1\", \"family_id\": 1, \"user_id\": 3003, \"time\": 1}],"
            + "\"topics\": [{\"id\": 1, \"family_id\": 1, \"user_id\": 3001, \"title\": \"Welcome\", \"content\": \"Hello all\", \"time\": " + NOW + "}]}");

    private final Session session = new Session(server);

    @After
    public void close() {
        session.close();
    }

    /** The hot tab's row opens the details: topics, stars, this and last week's costs, members (the big leader once, first). */
    @Test
    public void detailsShowTopicsStarsCostsAndMembers() {
        session.logIn("member");
        FamilyDetailsActivity details = openFromTheHotList();
        waitFor(() -> shows(details, "话题(1)") && shows(details, "主播(2)") && shows(details, "成员(3)"));
        ScrollPagerAdapter pages = (ScrollPagerAdapter) ((ViewPager) details.findViewById(R.id.family_details_pager)).getAdapter();
        waitFor(() -> shows(pages.getItem(0).getView(), "Welcome"));
        String stars = page(details, pages, 1, "Star One");
        assertTrue(stars, stars.matches(".*Star Two.*Star One.*"));
        String costs = page(details, pages, 2, "上周贡献");
        assertTrue(costs, costs.matches(".*本周贡献.*Fan One.*500.*上周贡献.*Fan One.*200.*"));
        String members = page(details, pages, 3, "Star Two");
        assertTrue(members, members.matches(".*Star One.*Fan One.*Star Two.*"));
        assertEquals(members, members.indexOf("Star One"), members.lastIndexOf("Star One"));
    }

    /** Before the family's info comes in, the details' header shows the founding date of the hot tab's row. */
    @Test
    public void detailsShowTheRowsFoundingDateBeforeTheInfoLoads() {
        session.logIn("fan");
        FamilyActivity families = clickTheHotListsRow();
        // the screen drawn with the family info request held back
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        ActivityController<FamilyDetailsActivity> details;
        try {
            details = Robolectric.buildActivity(FamilyDetailsActivity.class, shadowOf(families).getNextStartedActivity()).setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertTrue(text(details.get().getWindow().getDecorView()), shows(details.get(), "创建于 2020-09-13"));
        details.pause().stop().destroy();
    }

    /**
     * A fan applies from the details' action bar (my family then shows it under review and opens
     * that family); the leader passes it and refuses an earlier one
     * in the apply list from the details' menu; the new member leaves from the same menu.
     */
    @Test
    public void anApplicationPassedByTheLeaderMakesAMemberWhoCanLeave() {
        session.logIn("fan");
        clickAction(openFromTheHotList(), 1);
        waitFor(() -> "申请已发送，请等待族长审核".equals(ShadowToast.getTextOfLatestToast()));
        MyFamilyActivity mine = session.open(MyFamilyActivity.class, new Intent());
        waitFor(() -> shows(mine, "审核中"));
        click(mine, "审核中");
        assertEquals(1L, session.follow(mine, FamilyDetailsActivity.class).getIntent().getLongExtra("family_id", 0));
        session.close();

        session.logIn("leader");
        FamilyDetailsActivity details = openFromTheHotList();
        clickAction(details, 3);
        clickMenu("入族申请");
        FamilyApplyListActivity applies = session.follow(details, FamilyApplyListActivity.class);
        waitFor(() -> shows(applies, "Fan Two") && shows(applies, "Fan Three"));
        rowOf(applies, "Fan Two", R.id.id_handle_pass_btn).performClick();
        rowOf(applies, "Fan Three", R.id.id_handle_refuse_btn).performClick();
        waitFor(() -> shows(applies, "已通过") && shows(applies, "已拒绝"));
        assertEquals("[2001,2002,3001,3002]", session.entry("families", 1).get("members").toString());
        session.close();

        session.logIn("fan");
        clickAction(details = openFromTheHotList(), 3);
        clickMenu("退出家族");
        confirm();
        waitFor(() -> "你已退出家族「Old Guard」".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[2001,2002,3001]", session.entry("families", 1).get("members").toString());
    }

    /** An application sent from the details' action bar is withdrawn from the same bar. */
    @Test
    public void anApplicationSentFromTheDetailsIsWithdrawnThere() {
        session.logIn("fan");
        FamilyDetailsActivity details = openFromTheHotList();
        clickAction(details, 1);
        waitFor(() -> "申请已发送，请等待族长审核".equals(ShadowToast.getTextOfLatestToast()));
        // the screen asks the server for the new application's id
        waitFor(() -> ReflectionHelpers.getField(details, "mApplyingRecordId") != null);
        clickAction(details, 2);
        confirm();
        waitFor(() -> "已取消申请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, session.entry("family_applies", 2).get("status").getAsInt());
    }

    /**
     * A star of level 8 founds a family from the family list's action: 30,000 coins go and the
     * application waits for review. Founding again offers to withdraw it: the coins come back
     * and the new application takes them again.
     */
    @Test
    public void foundingAFamilyCostsCoinsAndWaitsForReview() {
        session.logIn("star");
        FamilyActivity families = session.open(FamilyActivity.class, new Intent());
        ((ViewGroup) families.findViewById(R.id.linear_custom_abc_action)).getChildAt(0).performClick();
        FamilyCreateActivity create = session.follow(families, FamilyCreateActivity.class);
        create.findViewById(R.id.id_create_family_btn).performClick();
        FamilyCreateDetailsActivity form = session.follow(create, FamilyCreateDetailsActivity.class);
        found(form, "New Stars", "NS");
        waitFor(() -> "家族创建申请审核中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10000, session.entry("users", 2003).get("coin_count").getAsLong());

        found(form = session.open(FamilyCreateDetailsActivity.class, new Intent()), "New Stars", "NS");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定取消创建家族的申请吗？"));
        confirm();
        waitFor(() -> session.state().getAsJsonArray("family_create_records").size() == 2);
        JsonArray records = session.state().getAsJsonArray("family_create_records");
        assertEquals(7, records.get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(3, records.get(1).getAsJsonObject().get("status").getAsInt());
        assertEquals(10000, session.entry("users", 2003).get("coin_count").getAsLong());
    }

    /**
     * The big leader's menu: the settings change the notice; the award screen gives two of the
     * family's five award packs to a member, whose id shows in its records.
     */
    @Test
    public void theBigLeaderSetsTheNoticeAndGivesAwards() {
        session.logIn("leader");
        FamilyDetailsActivity details = openFromTheHotList();
        clickAction(details, 3);
        clickMenu("管理家族");
        FamilySettingsActivity settings = session.follow(details, FamilySettingsActivity.class);
        assertTrue(shows(settings, "Be kind"));
        settings.findViewById(R.id.layout_setting_family_notice).performClick();
        FamilyNoticeSettingActivity notice = session.follow(settings, FamilyNoticeSettingActivity.class);
        ((EditText) notice.findViewById(R.id.edt_family_notice)).setText("Be kinder");
        notice.findViewById(R.id.btn_modify_family_notice).performClick();
        waitFor(() -> "家族公告修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Be kinder", session.entry("families", 1).get("family_notice").getAsString());

        clickAction(details, 3);
        clickMenu("家族奖励");
        FamilyAwardActivity awards = session.follow(details, FamilyAwardActivity.class);
        waitFor(() -> shows(awards.findViewById(R.id.txt_family_award_bag_count), "5"));
        ((EditText) awards.findViewById(R.id.txt_award_user_id)).setText("3001");
        ((EditText) awards.findViewById(R.id.txt_award_num)).setText("2");
        awards.findViewById(R.id.btn_award_family_member).performClick();
        waitFor(() -> shows(awards.findViewById(R.id.refresh_load_list_view), "x2"));
        assertTrue(shows(awards.findViewById(R.id.refresh_load_list_view), "3001"));
        assertTrue(shows(awards.findViewById(R.id.txt_family_award_bag_count), "3"));
        assertEquals(3, session.entry("families", 1).get("award_bag").getAsInt());
    }

    /** A family room long-pressed in the family room list (the plaza's "more") is followed and shows in my family. */
    @Test
    public void aFamilyRoomFollowedFromTheRoomListShowsInMyFamily() {
        session.logIn("member");
        FamilyRoomListActivity rooms = session.open(FamilyRoomListActivity.class, new Intent());
        waitFor(() -> shows(rooms, "Room 9001"));
        View room = Screens.findText(rooms.getWindow().getDecorView(), "Room 9001");
        while (!room.isLongClickable()) {
            room = (View) room.getParent();
        }
        room.performLongClick();
        waitFor(() -> session.entry("users", 3001).get("followed_family_rooms").toString().equals("[9001]"));
        MyFamilyActivity mine = session.open(MyFamilyActivity.class, new Intent());
        waitFor(() -> shows(mine, "Room 9001") && shows(mine, "Old Guard"));
    }

    /** The family's star list and star rank (this week's beans as 维C), as FamilyDetails' room id extra names the family. */
    @Test
    public void starListAndStarRankShowTheFamilysStars() {
        Intent family = new Intent().putExtra("room_id", 1L);
        FamilyStarListActivity stars = session.open(FamilyStarListActivity.class, family);
        waitFor(() -> shows(stars, "Star One") && shows(stars, "Star Two"));
        FamilyStarRankListActivity rank = session.open(FamilyStarRankListActivity.class, family);
        waitFor(() -> shows(rank, "500维C"));
        String shown = text(rank.getWindow().getDecorView());
        assertTrue(shown, shown.matches(".*Star Two.*500维C.*Star One.*0维C.*"));
    }

    /**
     * What the family screens refuse: an empty family name (on the screen), founding by one who
     * is no star (the server; no coins go), an empty notice (on the screen).
     */
    @Test
    public void emptyFieldsAndRefusalsAreToldAndChangeNothing() {
        session.logIn("fan3");
        FamilyCreateDetailsActivity form = session.open(FamilyCreateDetailsActivity.class, new Intent());
        found(form, "", "NS");
        assertEquals("家族名称不符合要求", ShadowToast.getTextOfLatestToast());
        found(form, "Fan Club", "FC");
        waitFor(() -> "您不是主播，无法创建家族".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(40000, session.entry("users", 3003).get("coin_count").getAsLong());
        session.close();

        session.logIn("leader");
        FamilyNoticeSettingActivity notice = session.open(FamilyNoticeSettingActivity.class, new Intent());
        ((EditText) notice.findViewById(R.id.edt_family_notice)).setText("  ");
        notice.findViewById(R.id.btn_modify_family_notice).performClick();
        assertEquals("请输入家族公告", ShadowToast.getTextOfLatestToast());
        assertEquals("Be kind", session.entry("families", 1).get("family_notice").getAsString());
    }

    /** The view with id in the list row that shows text. */
    private static View rowOf(FamilyApplyListActivity list, String text, int id) {
        View row = Screens.findText(list.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    private static void found(FamilyCreateDetailsActivity form, String name, String badge) {
        ((EditText) form.findViewById(R.id.id_family_name_edit)).setText(name);
        ((EditText) form.findViewById(R.id.id_family_badage_name)).setText(badge);
        form.findViewById(R.id.id_create_family_btn).performClick();
    }

    private String page(FamilyDetailsActivity details, ScrollPagerAdapter pages, int index, String expected) {
        ((ViewPager) details.findViewById(R.id.family_details_pager)).setCurrentItem(index);
        waitFor(() -> shows(pages.getItem(index).getView(), expected));
        return text(pages.getItem(index).getView());
    }

    /** FamilyActivity's hot tab (the second page), its row clicked as a user does. */
    private FamilyDetailsActivity openFromTheHotList() {
        return session.follow(clickTheHotListsRow(), FamilyDetailsActivity.class);
    }

    /** Opens FamilyActivity and clicks the hot tab's (the second page's) row; answers the list screen. */
    private FamilyActivity clickTheHotListsRow() {
        FamilyActivity families = session.open(FamilyActivity.class, new Intent());
        ViewPager pager = families.findViewById(R.id.content_viewpager);
        pager.setCurrentItem(1);
        View hot = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitFor(() -> shows(hot, "Old Guard"));
        click(hot, "Old Guard");
        return families;
    }

    private static String user(long id, String nick, long spent) {
        return "{\"id\": " + id + ", \"user_name\": \"u" + id + "\", \"nick_name\": \"" + nick + "\", \"password_hash\": \""
                + passwordHash("secret") + "\", \"coin_count\": 40000, \"coin_spend_total\": " + spent + "}";
    }

    private static String room(long id, long star, int type, boolean live) {
        return "{\"id\": " + id + ", \"star_id\": " + star + ", \"live_type\": " + type + ", \"live\": " + live + ", \"title\": \"Room " + id + "\"}";
    }

    private static String gift(long from, long to, long cost, long time) {
        return "{\"time\": " + time + ", \"from_user_id\": " + from + ", \"to_user_id\": " + to + ", \"gift_id\": 11, \"count\": 1, \"cost\": " + cost + "}";
    }
}
