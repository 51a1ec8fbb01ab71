package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.cardItem;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static com.welnotix.android.live.LiveSession.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.activity.shop.SendBroadcastActivity;
import com.welnotix.android.activity.user.account.ModifyNicknameActivity;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.widget.live.menu.LiveMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A viewer's menus of a star's room: the bottom bar's "more" menu opens its screens, and the star
 * card's recommend and spoof pages use the viewer's privileges on the star.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMenuTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3003, \"user_name\": \"lord\", \"nick_name\": \"Lord\", \"coin_spend_total\": 200000000000,"
            + " \"spoof_count\": 1, \"recommend_count\": 1, \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"total_live_sec\": 5400}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /** The "more" menu of the bottom bar opens, and its broadcast entry opens the broadcast screen for the room. */
    @Test
    public void moreMenuOpensTheBroadcastScreen() {
        logIn("lord");
        ActivityController<LiveActivity> room = openRoom("Star One");
        Intent opened = moreMenu(room.get(), "广播");
        assertEquals(SendBroadcastActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2001, opened.getLongExtra("room_id", 0));
        room.pause().stop().destroy();
    }

    /** In the new room style the "more" menu's style entry switches back to the old room, and then on to the new one again. */
    @Test
    public void moreMenuSwitchesTheRoomStyleBothWays() {
        logIn("lord");
        ActivityController<LiveActivity> room = openRoom("Star One");
        assertEquals(LiveActivity.class.getName(), moreMenu(room.get(), "切换旧版").getComponent().getClassName());
        assertFalse(LiveCommonData.isNewRoomStyle());
        assertEquals(MobileLiveActivity.class.getName(), moreMenu(room.get(), "切换新版").getComponent().getClassName());
        assertTrue(LiveCommonData.isNewRoomStyle());
        room.pause().stop().destroy();
    }

    /** The "more" menu's nickname entry opens the nickname screen, where a viewer of LV16 up sets a first enter-room name. */
    @Test
    public void moreMenuSetsTheEnterRoomName() {
        logIn("lord");
        ActivityController<LiveActivity> room = openRoom("Star One");
        ActivityController<ModifyNicknameActivity> screen = Robolectric.buildActivity(ModifyNicknameActivity.class, moreMenu(room.get(), "修改昵称")).setup();
        screen.get().findViewById(R.id.enter_room_name_tv).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_new_nickname_edittext)).setText("夜王");
        confirm("进场昵称");
        waitFor(() -> "夜王".contentEquals(((TextView) screen.get().findViewById(R.id.enter_room_name_tv)).getText()));
        assertEquals("夜王", server.user(3003).get("enter_info").getAsString());
        screen.pause().stop().destroy();
        room.pause().stop().destroy();
    }

    /**
     * The star card shows the star's hours of shows the state holds; its recommend and spoof pages
     * each spend the viewer's one privilege on the star, which the state keeps.
     */
    @Test
    public void starCardRecommendsAndSpoofsTheStar() {
        logIn("lord");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_data_card_channels).performClick();
        waitFor(() -> "1.50h\n时长".contentEquals(((TextView) room.get().findViewById(R.id.live_how_long)).getText()));
        cardItem(room.get(), LiveMenuItem.RECOMMEND_STAR);
        View recommend = room.get().findViewById(R.id.recommend_submit);
        waitFor(recommend::isEnabled);
        recommend.performClick();
        confirm("您将推荐该主播");
        waitFor(() -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2001, server.state().getAsJsonArray("recommends").get(0).getAsJsonObject().get("room_id").getAsLong());
        assertEquals(0, server.user(3003).get("recommend_count").getAsInt());

        room.get().findViewById(R.id.back_button).performClick();
        cardItem(room.get(), LiveMenuItem.SPOOF_STAR);
        View spoof = room.get().findViewById(R.id.spoof_submit);
        waitFor(spoof::isEnabled);
        spoof.performClick();
        confirm("您将吞噬该主播");
        waitFor(() -> "吞噬成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3003, room(server, 2001).get("spoof_user_id").getAsLong());
        waitFor(() -> !spoof.isEnabled());
        room.pause().stop().destroy();
    }

    /** What the "more" menu's entry with that label starts, tapped. */
    private static Intent moreMenu(LiveActivity room, String label) {
        while (shadowOf(room).getNextStartedActivity() != null) {
            // screens the room started on its own before the tap
        }
        room.findViewById(R.id.id_menu).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Screens.clickMenu(label);
        return shadowOf(room).getNextStartedActivity();
    }

    /** Confirms the dialog that shows that text, once it shows. */
    private static void confirm(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
    }
}
