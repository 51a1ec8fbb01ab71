package com.welnotix.android.live;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.logIn;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.mobile.show.AudienceListActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.activity.user.my.MyLoveGroupsActivity;
import com.welnotix.android.activity.user.my.MyPrerogativeActivity;
import com.welnotix.android.framework.modules.live.LiveCommonData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A star's love group as its members see it: the group, the member's level and intimacy (gifts to
 * the star since joining, 100 coins a point) in the mobile room's love group panel, the group's
 * fans by intimacy in the room's rank pages, and the groups in the member's own list.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveGroupPanelsTest {

    private static final long JOINED = System.currentTimeMillis() - 3600000;

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"following\": [2001], \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening walk\", \"live\": true, \"live_type\": 2}],"
            + "\"love_groups\": [{\"id\": 2001, \"star_id\": 2001, \"group_name\": \"Moon Fans\", \"group_des\": \"Evening listeners\", \"status\": 1,"
            + " \"members\": {\"3001\": " + JOINED + ", \"3002\": " + JOINED + "}}],"
            + "\"gift_records\": [{\"time\": " + (JOINED + 1000) + ", \"from_user_id\": 3001, \"to_user_id\": 2001, \"room_id\": 2001, \"gift_id\": 11, \"count\": 1, \"cost\": 25000},"
            + "{\"time\": " + (JOINED + 1000) + ", \"from_user_id\": 3002, \"to_user_id\": 2001, \"room_id\": 2001, \"gift_id\": 11, \"count\": 1, \"cost\": 5000}]}");

    /** The title's love group icon opens Fan One's level panel; the rank's love group page puts Fan One above Fan Two. */
    @Test
    public void memberSeesTheGroupInTheMobileRoom() {
        logIn("fan1");
        ActivityController<MobileLiveActivity> room = RoomEventsTest.openMobileRoom();
        View icon = room.get().findViewById(R.id.id_love_group_icon);
        waitFor(() -> icon.getVisibility() == View.VISIBLE && LiveCommonData.hasLoveGroup());
        icon.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("LV3"));
        String panel = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        System.out.println("love group panel shows:" + panel);
        assertTrue(panel, panel.contains("250.0/300.0"));

        room.get().findViewById(R.id.meme_layer).performClick();
        ActivityController<AudienceListActivity> ranks = openNext(room.get());
        ViewPager pages = ranks.get().findViewById(R.id.content_viewpager);
        waitFor(() -> pages.getAdapter() != null);
        pages.setCurrentItem(2);
        waitFor(() -> text(pages).matches(".*Fan One.*250\\.0亲密值.*Fan Two.*50\\.0亲密值.*"));
        ranks.pause().stop().destroy();
        room.get().closeActivity();
        room.pause().stop().destroy();
    }

    /** The love groups row of the member's privileges lists the group with its star and the member's level. */
    @Test
    public void memberListsTheGroupsJoined() {
        logIn("fan1");
        ActivityController<MyPrerogativeActivity> privileges = Robolectric.buildActivity(MyPrerogativeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPrerogativeActivity.class)).setup();
        privileges.get().findViewById(R.id.btn_love_group).performClick();
        ActivityController<MyLoveGroupsActivity> groups = openNext(privileges.get());
        View list = groups.get().findViewById(R.id.my_groups_list_view);
        waitFor(() -> text(list).matches(".*Moon Fans.*Star One.*250\\.0/300.*LV3.*"));
        groups.pause().stop().destroy();
        privileges.pause().stop().destroy();
    }
}
