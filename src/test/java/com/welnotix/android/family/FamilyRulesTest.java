package com.welnotix.android.family;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.family.FamilyScreensTest.conversationIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.rank.RankMainActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.cache.Cache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The rules the family, rank and chat screens rest on: a rank board from the server keeps its
 * order (top three in the header, the rest numbered from 4 in the list); the family tabs each
 * load their list, in their own order, when selected; a message sent in a chat is stored, so the
 * chat shows it again when opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {

    private static final long NOW = System.currentTimeMillis();

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\", \"friends\": [2001]},"
            + star(2001, "Star One") + "," + star(2002, "Star Two") + "," + star(2003, "Star Three").replace("}", ", \"bean_count_total\": 900}") + ","
            + star(2004, "Star Four") + "," + star(2005, "Star Five") + "],"
            + "\"rooms\": [" + room(2001) + "," + room(2002) + "," + room(2003) + "," + room(2004) + "," + room(2005) + "],"
            // beans received today: Two 500, Four 400, One 300, Five 200, Three 100
            + "\"gift_records\": [" + gift(2001, 300) + "," + gift(2002, 500) + "," + gift(2003, 100) + ","
            + gift(2004, 400) + "," + gift(2005, 200) + "],"
            // Old Guard: oldest, 3 members; Middle Ones: 1 member; New Kids: newest, 2 members
            + "\"families\": [" + family(1, "Old Guard", 100, "2001, 2002, 3001") + "," + family(2, "Middle Ones", 200, "2003") + ","
            + family(3, "New Kids", 300, "2004, 2005") + "]}");

    /** A tall screen, so the list rows below the top-three header are laid out too. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void dayStarBoardShowsTheServersOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankMainActivity.class);
        intent.putExtra("public_param_key", 0);
        ActivityController<RankMainActivity> screen = Robolectric.buildActivity(RankMainActivity.class, intent).setup();
        Fragment dayPage = ((FragmentPagerAdapter) ((ViewPager) screen.get().findViewById(R.id.content_viewpager)).getAdapter()).getItem(0);
        assertEquals("day", dayPage.getArguments().getString("rankId"));
        waitFor(() -> text(dayPage.getView()).contains("Star Three"));
        String shown = text(dayPage.getView());
        System.out.println("day board shows:" + shown);
        assertTrue(shown, shown.matches(".*Star Two.*Star Four.*Star One.*\\[4\\].*Star Five.*\\[5\\].*Star Three.*"));
        screen.pause().stop().destroy();
    }

    /**
     * The rank tab loads first; selecting another tab loads its list (UltimateRecyclerView.autoRefresh must reach onRefresh before
     * the indicator shows); the tabs pass the list type's ordinal, the page asks by its value.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void newcomerAndMemberCountTabsListFamiliesInTheirOrder() {
        ActivityController<FamilyActivity> screen = Robolectric.buildActivity(FamilyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class)).setup();
        ViewPager pager = screen.get().findViewById(R.id.content_viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();

        // the rank tab: most beans its stars have had first (Middle Ones' Star Three 900, the others none)
        waitFor(() -> text(pages.getItem(0).getView()).contains("New Kids"));
        assertTrue(text(pages.getItem(0).getView()), text(pages.getItem(0).getView()).matches(".*Middle Ones.*Old Guard.*New Kids.*"));

        pager.setCurrentItem(2);
        waitFor(() -> text(pages.getItem(2).getView()).contains("Old Guard"));
        assertTrue(text(pages.getItem(2).getView()).matches(".*New Kids.*Middle Ones.*Old Guard.*"));

        pager.setCurrentItem(3);
        waitFor(() -> text(pages.getItem(3).getView()).contains("Middle Ones"));
        assertTrue(text(pages.getItem(3).getView()).matches(".*Old Guard.*New Kids.*Middle Ones.*"));
        screen.pause().stop().destroy();
    }

    @Test
    public void sentMessageIsStoredAndShownWhenTheChatOpensAgain() {
        String token = UserSystemAPI.login("fan1", "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());

        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
                conversationIntent()).setup();
        ConversationActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.et_group_input)).setText("see you");
        chat.findViewById(R.id.txt_group_text_send).performClick();
        waitFor(() -> text(chat.findViewById(R.id.recycler_view)).contains("see you"));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_group_input)).getText().toString());
        screen.pause().stop().destroy();

        assertEquals("see you", AppDataManager.getInstance(RuntimeEnvironment.getApplication())
                .getConversation(3001, 2001).getMessage());
        ActivityController<ConversationActivity> again = Robolectric.buildActivity(ConversationActivity.class,
                conversationIntent()).setup();
        waitFor(() -> text(again.get().findViewById(R.id.recycler_view)).contains("see you"));
        again.pause().stop().destroy();
    }

    private static String family(long id, String name, long foundTime, String members) {
        return "{\"id\": " + id + ", \"family_name\": \"" + name + "\", \"leader_id\": 2001, \"found_time\": " + foundTime
                + ", \"members\": [" + members + "]}";
    }

    private static String star(long id, String nick) {
        return "{\"id\": " + id + ", \"user_name\": \"s" + id + "\", \"nick_name\": \"" + nick + "\"}";
    }

    private static String room(long id) {
        return "{\"id\": " + id + ", \"star_id\": " + id + ", \"live\": false}";
    }

    private static String gift(long to, long cost) {
        return "{\"time\": " + NOW + ", \"from_user_id\": 3001, \"to_user_id\": " + to + ", \"gift_id\": 11, \"count\": 1, \"cost\": " + cost + "}";
    }
}
