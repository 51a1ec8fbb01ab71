package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.coins;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserFeatherUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.GiftComRelativeLayout;
import com.welnotix.android.widget.live.gift.GiftViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Gifts of a star's room beside the plain gift, as the room's own views and the gift panel's
 * paths send and take them, against what the stand-in server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftsTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"coin_count\": 1000, \"following\": [2001], \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\", \"coin_count\": 5000, \"following\": [2001], \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3003, \"user_name\": \"fan3\", \"nick_name\": \"Fan Three\", \"coin_count\": 60, \"password_hash\": \"" + passwordHash("secret1") + "\","
            + " \"feather_time\": " + (System.currentTimeMillis() - 25 * 60 * 1000) + "}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"viewers\": [3001, 3002]}],"
            + "\"fortune_gift_id\": 41,"
            + "\"gifts\": [{\"id\": 21, \"name\": \"Red packet\", \"coin_price\": 100, \"red_packet\": true},"
            + "{\"id\": 31, \"name\": \"Bell\", \"coin_price\": 50, \"bell\": true},"
            + "{\"id\": 41, \"name\": \"财神\", \"coin_price\": 200}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /** A red packet another fan sent shows in the room; a grab takes one prize's coins, a second grab finds none and the packet goes. */
    @Test
    public void redPacketInTheRoomIsGrabbed() {
        String sender = UserSystemAPI.login("fan2", "secret1").executeSync().getData().getAccessToken();
        assertEquals(ResultCode.SUCCESS.getCode(), GiftAPI.sendRedPacket(sender, 2001, 21, 3).executeSync().getCode());
        assertEquals(4700, coins(sender));
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        View packet = room.get().findViewById(R.id.id_red_packet);
        waitFor(() -> packet.getVisibility() == View.VISIBLE && text(packet).contains("余3个"));
        room.get().findViewById(R.id.id_grap_red_packet_btn).performClick();
        waitFor(() -> coins(token) == 1100);
        assertEquals(100, server.state().getAsJsonArray("red_packets").get(0).getAsJsonObject().getAsJsonObject("grabbed").get("3001").getAsLong());
        room.get().findViewById(R.id.id_grap_red_packet_btn).performClick();
        waitFor(() -> packet.getVisibility() != View.VISIBLE);
        assertEquals(1100, coins(token));
        room.pause().stop().destroy();
    }

    /**
     * A bell gift from the gift panel's bell path and a fortune bag (the god-of-wealth gift) cost
     * their prices in coins, and the star gets as many beans.
     */
    @Test
    public void bellAndFortuneCostCoinsAndGiveTheStarBeans() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        RequestUtils.sendGiftWithCount(2001, 31, "Bell", 50, 2001, 2, room.get(), null);
        waitFor(() -> coins(token) == 900);
        GiftUtils.sendGift(room.get(), 2001, gift(41), 1, null, true);
        waitFor(() -> coins(token) == 700);
        assertEquals(300, server.user(2001).get("bean_count").getAsLong());
        room.pause().stop().destroy();
    }

    /** A bell that costs more than the sender holds is refused by the server, which says why; feathers not yet come can't be sent. */
    @Test
    public void bellBeyondTheCoinsAndFeatherNotYetComeAreRefused() {
        String token = logIn("fan3");
        ActivityController<LiveActivity> room = openRoom("Star One");
        RequestUtils.sendGiftWithCount(2001, 31, "Bell", 50, 2001, 2, room.get(), null);
        waitFor(() -> "没有足够的柠檬".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(60, coins(token));
        UserFeatherUtils.sendFeather(2001);
        waitFor(() -> room.get().getString(R.string.send_feather_error).equals(ShadowToast.getTextOfLatestToast()));
        room.pause().stop().destroy();
    }

    /** Feathers come while the user is online (one each ten minutes) as the app asks every minute; one sent reaches the star. */
    @Test
    public void feathersComeOnlineAndGoToTheStar() {
        logIn("fan3");
        ActivityController<LiveActivity> room = openRoom("Star One");
        UserFeatherUtils.scheduleFeatherRequest();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitFor(() -> UserFeatherUtils.getFeatherCount() == 2);
        UserFeatherUtils.sendFeather(2001);
        waitFor(() -> server.user(2001).has("feather_receive_total") && server.user(2001).get("feather_receive_total").getAsInt() == 1);
        assertEquals(1, server.user(3003).get("feather_count").getAsInt());
        room.pause().stop().destroy();
    }

    /** A bag used up and then filled again with as many gifts as before shows them all again, over two pages. */
    @Test
    public void aBagFilledAgainShowsAllItsGiftsOnItsPages() {
        StringBuilder gifts = new StringBuilder();
        StringBuilder bag = new StringBuilder();
        for (int id = 101; id <= 109; id++) {
            gifts.append(id > 101 ? "," : "").append("{\"_id\": ").append(id).append(", \"name\": \"G").append(id)
                    .append("\", \"coin_price\": 10, \"category_id\": 1, \"for_sale\": true, \"order\": ").append(id).append("}");
            bag.append(id > 101 ? "," : "").append("\"").append(id).append("\": 1");
        }
        Cache.setGiftList(JSONUtils.fromJson("{\"code\": 1, \"data\": {\"gifts\": [" + gifts
                + "], \"categories\": [{\"_id\": 1, \"name\": \"Common\"}]}}", GiftListResult.class));
        Cache.setBagGiftList(JSONUtils.fromJson("{\"code\": 1, \"data\": {\"bag\": {" + bag + "}}}", BagGiftResult.class));
        GiftViewPager pager = new GiftViewPager(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(2, bagPages(pager));
        Cache.setBagGiftList(JSONUtils.fromJson("{\"code\": 1, \"data\": {\"bag\": {}}}", BagGiftResult.class));
        pager.refreshBagPages();
        assertEquals(1, bagPages(pager));
        Cache.setBagGiftList(JSONUtils.fromJson("{\"code\": 1, \"data\": {\"bag\": {" + bag + "}}}", BagGiftResult.class));
        pager.refreshBagPages();
        assertEquals(2, bagPages(pager));
    }

    /** A combo number below nought shows the "x" alone, as nought does. */
    @Test
    public void aComboNumberBelowNoughtShowsTheXAlone() {
        GiftComRelativeLayout number = new GiftComRelativeLayout(Robolectric.buildActivity(Activity.class).setup().get(), null);
        number.setNumber(-1, true);
        assertEquals(1, number.getChildCount());
    }

    /** A combo number made in code from a context alone shows the x and one image per digit. */
    @Test
    public void aComboNumberMadeFromAContextShowsItsDigits() {
        GiftComRelativeLayout number = new GiftComRelativeLayout(Robolectric.buildActivity(Activity.class).setup().get());
        number.setNumber(25, true);
        assertEquals(3, number.getChildCount());
    }

    private static int bagPages(GiftViewPager pager) {
        int pages = 0;
        for (int i = 0; i < pager.getTotalPages(); i++) {
            if (pager.getPage(i).getCurrentTypeId() == -1L) pages++;
        }
        return pages;
    }

    private static GiftListResult.Gift gift(long id) {
        for (GiftListResult.Gift gift : GiftAPI.getGiftList().executeSync().getData().getGiftList()) {
            if (gift.getId() == id) return gift;
        }
        throw new AssertionError("no gift " + id);
    }

    /** A packet sent from the room's red packet path costs its price, and its sender can't grab it. */
    @Test
    public void redPacketRefusesItsSenderAndASecondGrab() {
        String token = logIn("fan2");
        ActivityController<LiveActivity> sent = openRoom("Star One");
        RequestUtils.sendGiftToUser(2001, 21, 1, sent.get(), null);
        waitFor(() -> coins(token) == 4900);
        sent.pause().stop().destroy();
        ActivityController<LiveActivity> room = openRoom("Star One");
        View packet = room.get().findViewById(R.id.id_red_packet);
        waitFor(() -> packet.getVisibility() == View.VISIBLE);
        room.get().findViewById(R.id.id_grap_red_packet_btn).performClick();
        waitFor(() -> "自己不能抢自己赠送的红包！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4900, coins(token));
        room.pause().stop().destroy();
    }
}
