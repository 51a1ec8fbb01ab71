package com.welnotix.android.family;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.rank.RankMainActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The family area's screens open as the app starts them, against a server that has no families,
 * ranks or messages yet: the family list from the family tab, a rank board from the rank page,
 * a private chat from the friend list.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyScreensTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\", \"friends\": [2001]},"
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"friends\": [3001]}]}");

    /** FamilyStarFragment's rank button: a plain intent. */
    @Test
    public void familyListOpensFromTheFamilyTabWithAnEmptyRank() {
        ActivityController<FamilyActivity> screen = Robolectric.buildActivity(FamilyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class)).setup();
        FamilyActivity family = screen.get();
        ViewPager pager = family.findViewById(R.id.content_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        String shown = text(family.getWindow().getDecorView());
        System.out.println("FamilyActivity shows:" + shown);
        assertTrue(shown, shown.contains("[排行] [热门] [新秀] [人数]"));
        UltimateRecyclerView rank = list(((FragmentPagerAdapter) pager.getAdapter()).getItem(0));
        waitFor(rank::isEmptyViewShown);
        assertEquals(0, rank.getAdapter().getDataCount());
        screen.pause().stop().destroy();
    }

    /** RankPageNewAdapter's first section (the star board): public_param_key 0. */
    @Test
    public void starRankOpensFromTheRankPageWithAnEmptyDayBoard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankMainActivity.class);
        intent.putExtra("public_param_key", 0);
        ActivityController<RankMainActivity> screen = Robolectric.buildActivity(RankMainActivity.class, intent).setup();
        RankMainActivity rank = screen.get();
        assertFalse(rank.isFinishing());
        String shown = text(rank.getWindow().getDecorView());
        System.out.println("RankMainActivity shows:" + shown);
        assertTrue(shown, shown.contains("[主播榜] [日榜] [周榜] [月榜] [总榜]"));
        UltimateRecyclerView day = list(((FragmentPagerAdapter) ((ViewPager) rank.findViewById(R.id.content_viewpager)).getAdapter()).getItem(0));
        waitFor(day::isEmptyViewShown);
        assertEquals(0, day.getAdapter().getDataCount());
        screen.pause().stop().destroy();
    }

    /** FriendListAdapter's row click: the friend's name, id, picture and role. */
    @Test
    public void conversationOpensFromTheFriendListWithNoMessages() {
        String token = UserSystemAPI.login("fan1", "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
                conversationIntent()).setup();
        ConversationActivity chat = screen.get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String shown = text(chat.getWindow().getDecorView());
        System.out.println("ConversationActivity shows:" + shown);
        assertTrue(shown, shown.startsWith(" [‹] [Star One]"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_group_bottom_toolbar).getVisibility());
        assertEquals(0, ((UltimateRecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getDataCount());
        screen.pause().stop().destroy();
    }

    static Intent conversationIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("from_user_name", "Star One");
        intent.putExtra("from_user_id", 2001L);
        intent.putExtra("from_user_pic_url", "");
        intent.putExtra("from_user_role_type", 0);
        return intent;
    }

    static UltimateRecyclerView list(Fragment page) {
        return (UltimateRecyclerView) page.getView().findViewById(R.id.recycler_view);
    }
}
