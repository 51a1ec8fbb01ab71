package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.cardItem;
import static com.welnotix.android.live.LiveSession.coins;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static com.welnotix.android.live.LiveSession.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.shop.GuardBuyActivity;
import com.welnotix.android.activity.shop.GuardListActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.live.center.AudienceListView;
import com.welnotix.android.widget.live.center.FansListViewPager;
import com.welnotix.android.widget.live.center.FansRankListView;
import com.welnotix.android.widget.live.menu.LiveMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The audience and rank panels of a star's room opened from the room list: its viewers and spend
 * ranks as the stand-in server holds them, and the sofa seats bought with coins.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPanelsTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"coin_count\": 1000, \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\", \"coin_count\": 5000, \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"viewers\": [3001, 3002]}],"
            + "\"guard_price\": 300,"
            + "\"gift_records\": [{\"time\": " + System.currentTimeMillis() + ", \"from_user_id\": 3002, \"to_user_id\": 2001, \"room_id\": 2001, \"gift_id\": 11, \"count\": 9, \"cost\": 900}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /** The audience tab lists the room's viewers, and its rank page the room's spenders with their coins (a tall screen shows both rows). */
    @Test
    @Config(qualifiers = "h1000dp")
    public void audienceTabShowsTheViewersAndTheSpendRanks() {
        logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_audience_count).performClick();
        FansListViewPager panels = room.get().findViewById(R.id.live_fans);
        View audience = page(panels, AudienceListView.class);
        View ranks = page(panels, FansRankListView.class);
        waitFor(() -> text(audience).contains("Fan One") && text(audience).contains("Fan Two"));
        panels.setCurrentItem(1);
        waitFor(() -> text(ranks).matches(".*本场粉丝榜.*Fan Two.*900.*"));
        room.pause().stop().destroy();
    }

    /** The star's info card follows the star: the state holds it and the card says so. */
    @Test
    public void starCardFollowsTheStar() {
        logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_data_card_channels).performClick();
        TextView follow = room.get().findViewById(R.id.id_live_focus);
        assertEquals(room.get().getString(R.string.add_favorite_txt), follow.getText().toString());
        follow.performClick();
        waitFor(() -> server.user(3001).getAsJsonArray("following").toString().equals("[2001]"));
        waitFor(() -> room.get().getString(R.string.already_followed).contentEquals(follow.getText()));
        room.pause().stop().destroy();
    }

    /** The guard count on the star's info card opens the room's guard list, as the card's guard item does. */
    @Test
    public void starCardGuardCountOpensTheGuardList() {
        logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_data_card_channels).performClick();
        while (shadowOf(room.get()).getNextStartedActivity() != null) {
            // screens the room started on its own before the tap
        }
        room.get().findViewById(R.id.guard_text).performClick();
        assertEquals(GuardListActivity.class.getName(), shadowOf(room.get()).getNextStartedActivity().getComponent().getClassName());
        room.pause().stop().destroy();
    }

    /**
     * The card's guard item opens the guard list, its buy button the guard buy screen at the
     * state's price; a purchase costs it and puts the buyer in the room's guards, and a second one
     * is refused as a repeat.
     */
    @Test
    public void guardBoughtFromTheRoomsGuardList() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        ActivityController<GuardListActivity> guards = Robolectric.buildActivity(GuardListActivity.class, cardItem(room.get(), LiveMenuItem.GUARD)).setup();
        guards.get().findViewById(R.id.btn_guard_list_buy).performClick();
        ActivityController<GuardBuyActivity> buy = Robolectric.buildActivity(GuardBuyActivity.class, shadowOf(guards.get()).getNextStartedActivity()).setup();
        View month = buy.get().findViewById(R.id.layout_guard_price_item_30);
        waitFor(() -> text(month).contains("300柠檬"));
        month.findViewById(R.id.btn_guard_item_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> "恭喜您成功开通守护！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(700, coins(token));
        assertEquals("[3001]", room(server, 2001).getAsJsonArray("guards").toString());
        waitFor(() -> UserUtils.isGuardStar(2001));
        month.findViewById(R.id.btn_guard_item_buy).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(buy.get().getString(R.string.repeat_guard_limit)));
        assertEquals(700, coins(token));
        buy.pause().stop().destroy();
        guards.pause().stop().destroy();
        room.pause().stop().destroy();
    }

    /** A seat bought for its price shows its holder; a higher bid takes it and the next price follows the bid. */
    @Test
    public void sofaSeatGoesToTheHigherBid() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_audience_count).performClick();
        Dialog grab = openSeat(room.get());
        assertEquals(room.get().getString(R.string.sofa_base_price, 100L), ((TextView) grab.findViewById(R.id.id_grab_sofa_coin_count)).getText().toString());
        grab.findViewById(R.id.id_grab_confirm_btn).performClick();
        waitFor(() -> coins(token) == 900);
        waitFor(() -> text(seat(room.get())).contains("Fan One"));

        String rival = UserSystemAPI.login("fan2", "secret1").executeSync().getData().getAccessToken();
        assertEquals(ResultCode.SUCCESS.getCode(), UserSystemAPI.grabSofa(1, rival, 2001, 3).executeSync().getCode());
        assertEquals(3002, room(server, 2001).getAsJsonObject("sofas").getAsJsonObject("1").get("user_id").getAsLong());
        room.pause().stop().destroy();
        ActivityController<LiveActivity> again = openRoom("Star One");
        again.get().findViewById(R.id.id_audience_count).performClick();
        waitFor(() -> text(seat(again.get())).contains("Fan Two"));
        assertEquals(again.get().getString(R.string.sofa_base_price, 400L), ((TextView) openSeat(again.get()).findViewById(R.id.id_grab_sofa_coin_count)).getText().toString());
        again.pause().stop().destroy();
    }

    /** A dialog opened before another's higher bid asks too little: the server refuses, the coins stay. */
    @Test
    public void sofaBidBelowTheSeatsPriceIsRefused() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_audience_count).performClick();
        Dialog grab = openSeat(room.get());
        String rival = UserSystemAPI.login("fan2", "secret1").executeSync().getData().getAccessToken();
        assertEquals(ResultCode.SUCCESS.getCode(), UserSystemAPI.grabSofa(1, rival, 2001, 1).executeSync().getCode());
        grab.findViewById(R.id.id_grab_confirm_btn).performClick();
        waitFor(() -> room.get().getString(R.string.job_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, coins(token));
        assertEquals(3002, room(server, 2001).getAsJsonObject("sofas").getAsJsonObject("1").get("user_id").getAsLong());
        room.pause().stop().destroy();
    }

    private static View page(ViewGroup pager, Class<? extends View> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return pager.getChildAt(i);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View seat(LiveActivity live) {
        return live.findViewById(R.id.id_item_user);
    }

    /** Taps the first sofa seat once the room's seats have come, and answers the grab dialog it opens. */
    private static Dialog openSeat(LiveActivity live) {
        waitFor(() -> {
            seat(live).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.id_grab_confirm_btn) != null;
        });
        return ShadowDialog.getLatestDialog();
    }
}
