package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.GiftUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * Opens a live room the way the room lists do (a row of RoomListAdapter clicked), checks the room
 * screen shows the star the stand-in server holds, and sends gifts there through GiftUtils.sendGift
 * as the gift panel does.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"coin_count\": 0, \"bean_count\": 0},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"coin_count\": 500, \"bag\": {\"11\": 2}, \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\", \"coin_count\": 50, \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"live_type\": 0, \"visitor_count\": 12}],"
            + "\"gift_categories\": [{\"id\": 1, \"name\": \"Common\"}],"
            + "\"gifts\": [{\"id\": 11, \"name\": \"Rose\", \"coin_price\": 100, \"category_id\": 1, \"for_sale\": true}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    @Test
    public void roomOpenedFromTheRoomListShowsTheStar() {
        ActivityController<LiveActivity> room = openRoom();
        LiveActivity live = room.get();
        TextView starName = live.findViewById(R.id.id_live_star_name);
        assertEquals("Star One", starName.getText().toString());
        assertEquals("房间号：2001", ((TextView) live.findViewById(R.id.id_live_star_id)).getText().toString());
        System.out.println("LiveActivity shows:" + text(live.getWindow().getDecorView()));
        room.pause().stop().destroy();
    }

    /** Two roses (100 coins each) from the room's gift path cost the sender 200 coins. */
    @Test
    public void giftSentInTheRoomCostsCoins() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom();
        GiftUtils.sendGift(room.get(), 2001, rose(), 2, null, true);
        waitFor(() -> coins(token) != 500);
        assertEquals(300, coins(token));
        room.pause().stop().destroy();
    }

    /**
     * Two roses from the bag (loaded as the login screen logs in) go to the star for no
     * coins and leave the bag empty; a third is not sent.
     */
    @Test
    public void bagGiftSentInTheRoomLeavesTheBag() {
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, "fan1", "secret1"));
        waitFor(() -> Cache.getBagGiftList() != null);
        String token = UserUtils.getAccessToken();
        ActivityController<LiveActivity> room = openRoom();
        BagGift rose = new BagGift(rose());
        GiftUtils.sendGift(room.get(), 2001, rose, 2, null, true);
        waitFor(() -> Cache.getBagGiftList().getData().getBagMap().get(11L) == 0);
        assertEquals(0, server.user(3001).getAsJsonObject("bag").get("11").getAsInt());
        assertEquals(200, server.user(2001).get("bean_count").getAsLong());
        assertEquals(500, coins(token));
        GiftUtils.sendGift(room.get(), 2001, rose, 1, null, true);
        assertEquals(room.get().getString(R.string.bag_gift_not_enough), ShadowToast.getTextOfLatestToast());
        room.pause().stop().destroy();
    }

    /** With 50 coins a rose is refused: the recharge screen opens and the server keeps the coins. */
    @Test
    public void giftCostingMoreThanTheCoinsIsRefused() {
        String token = logIn("fan2");
        ActivityController<LiveActivity> room = openRoom();
        shadowOf(room.get()).getNextStartedActivity();
        GiftUtils.sendGift(room.get(), 2001, rose(), 1, null, true);
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(room.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.welnotix.android.pay_platform.PayActivity", next.getComponent().getClassName());
        assertEquals(50, coins(token));
        room.pause().stop().destroy();
    }

    /**
     * Coins spent on another device since the app cached them: the app lets the gift go, the server
     * refuses it, nothing is charged and the app reloads the user's coins.
     */
    @Test
    public void giftTheServerRefusesChargesNothingAndReloadsTheCoins() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom();
        String otherDevice = UserSystemAPI.login("fan1", "secret1").executeSync().getData().getAccessToken();
        assertEquals(ResultCode.SUCCESS.getCode(), GiftAPI.sendGift(otherDevice, 11, 2001, 2001, 4, false).executeSync().getCode());
        shadowOf(room.get()).getNextStartedActivity();
        GiftUtils.sendGift(room.get(), 2001, rose(), 2, null, true);
        assertNull(shadowOf(room.get()).getNextStartedActivity());
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinCount() != 500);
        assertEquals(100, UserUtils.getUserInfo().getData().getFinance().getCoinCount());
        assertEquals(100, coins(token));
        room.pause().stop().destroy();
    }

    /** A follow that can't reach the server leaves the room's follow button to be tapped again. */
    @Test
    public void aFailedFollowLeavesTheFollowButtonToTapAgain() {
        logIn("fan1");
        ActivityController<LiveActivity> room = openRoom();
        View follow = room.get().findViewById(R.id.live_focus_icon);
        server.getServer().stop();
        follow.performClick();
        waitFor(follow::isClickable);
        room.pause().stop().destroy();
    }

    /** Opens the room the room lists open, and waits until its star's info has come. */
    private static ActivityController<LiveActivity> openRoom() {
        Intent intent = roomIntentFromList();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        TextView starName = room.get().findViewById(R.id.id_live_star_name);
        waitFor(() -> "Star One".contentEquals(starName.getText()));
        return room;
    }

    private static String logIn(String name) {
        String token = UserSystemAPI.login(name, "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
        return token;
    }

    private static long coins(String token) {
        return UserSystemAPI.getUserInfo(token).executeSync().getData().getFinance().getCoinCount();
    }

    private static GiftListResult.Gift rose() {
        for (GiftListResult.Gift gift : GiftAPI.getGiftList().executeSync().getData().getGiftList()) {
            if (gift.getId() == 11) {
                return gift;
            }
        }
        throw new AssertionError("no rose in the gift list");
    }

    /** Clicks the first row of the hot room list, as the room list screens show it. */
    private static Intent roomIntentFromList() {
        RoomListResult rooms = PublicAPI.getDefaultNewRoomList(1, 20).executeSync();
        assertEquals(1, rooms.getDataList().size());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomListAdapter adapter = new RoomListAdapter(host);
        adapter.setResult(rooms);
        View row = adapter.getView(0, null, new FrameLayout(host));
        row.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("the row opened nothing", intent);
        return intent;
    }
}
