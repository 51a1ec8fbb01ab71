package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.logIn;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.widget.live.title.MobileLiveTitleView;
import com.welnotix.android.widget.popwindow.BarrageMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * A viewer's free gifts in a mobile show opened from the mobile room list: the day's tasks taken
 * from the free gift panel of the room's title, and the gifts given to the star.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileRoomTest {

    private static final String FREE_GIFT = "{\\\"gift_id\\\": 51, \\\"gift_name\\\": \\\"Heart\\\", \\\"login_number\\\": 2, \\\"speak_number\\\": 3, \\\"follow_number\\\": 1}";

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Mobile Star\", \"bean_count_total\": 5000},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"mobile\": \"13800000000\", \"register_time\": 1600000000000, \"coin_count\": 1000, \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\"},"
            + "{\"id\": 3003, \"user_name\": \"fan3\", \"nick_name\": \"Fan Three\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening walk\", \"live\": true, \"live_type\": 2, \"found_time\": 1700000000000}],"
            + "\"gifts\": [{\"id\": 51, \"name\": \"Heart\", \"coin_price\": 0}, {\"id\": 52, \"name\": \"Rose\", \"coin_price\": 50, \"for_sale\": true}],"
            + "\"gift_records\": [{\"from_user_id\": 3002, \"to_user_id\": 2001, \"room_id\": 2001, \"gift_id\": 52, \"count\": 5, \"cost\": 250, \"time\": 1},"
            + "{\"from_user_id\": 3003, \"to_user_id\": 2001, \"room_id\": 2001, \"gift_id\": 52, \"count\": 3, \"cost\": 150, \"time\": 1},"
            + "{\"from_user_id\": 3001, \"to_user_id\": 2001, \"room_id\": 2001, \"gift_id\": 52, \"count\": 2, \"cost\": 100, \"time\": 1}],"
            + "\"properties\": {\"free_gift\": \"" + FREE_GIFT + "\"}}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /**
     * The login gift is taken once (its button then says so), the speaking gift after a chat
     * line (kept in the speak records as the room hears it back); given to the star, the free
     * gifts leave the viewer's count and count in the room's free-gift rank, and more than are
     * left are not sent.
     */
    @Test
    public void freeGiftsOfTheDayTakenAndGiven() {
        logIn("fan1");
        // The app loads the server's properties (the free gift's among them) at its start.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> Cache.getPropertiesList() != null && Cache.getPropertiesList().containsKey("free_gift"));
        ActivityController<MobileLiveActivity> room = RoomEventsTest.openMobileRoom();
        View title = find(room.get().getWindow().getDecorView(), MobileLiveTitleView.class);
        title.findViewById(R.id.id_mobile_free_gift).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        TextView login = panel.findViewById(R.id.free_gift_login_bt);
        waitFor(() -> room.get().getString(R.string.free_gift_receive).contentEquals(login.getText()));
        login.performClick();
        waitFor(() -> room.get().getString(R.string.free_gift_already_receive).contentEquals(login.getText()));
        assertEquals(2, server.user(3001).get("free_gift_amount").getAsInt());

        MessageSendUtils.sendBarrage(room.get(), "hello", BarrageMenu.BarrageType.MESSAGE);
        waitFor(() -> server.state().has("speak_logs") && server.state().getAsJsonArray("speak_logs").toString().contains("hello"));
        TextView speak = panel.findViewById(R.id.free_gift_speak_bt);
        waitFor(() -> room.get().getString(R.string.free_gift_receive).contentEquals(speak.getText()));
        speak.performClick();
        TextView count = panel.findViewById(R.id.id_free_gift_bag_cont);
        waitFor(() -> "5".contentEquals(count.getText()));
        assertEquals(5, server.user(3001).get("free_gift_amount").getAsInt());

        BagGift heart = new BagGift();
        heart.setId(51);
        GiftUtils.sendGift(room.get(), 2001, heart, 4, null, true);
        waitFor(() -> "1".contentEquals(count.getText()));
        assertEquals(1, server.user(3001).get("free_gift_amount").getAsInt());
        RankSpendResult.Data first = LiveAPI.getFreeGiftRank(2001).executeSync().getDataList().get(0);
        assertEquals(3001, first.getId());
        assertEquals(4, first.getCoinSpend());
        GiftUtils.sendGift(room.get(), 2001, heart, 2, null, true);
        waitFor(() -> ShadowToast.showedToast(room.get().getString(R.string.bag_gift_not_enough)));
        assertEquals(1, server.user(3001).get("free_gift_amount").getAsInt());
        room.pause().stop().destroy();
    }

    /**
     * Fan One (100 coins spent in this show, third on the title's top list) gives two roses of 50:
     * with 200 they pass Fan Three (150) but not Fan Two (250) on the title's top list.
     */
    @Test
    public void aGiftFromAShownTopSpenderCountsItsPriceOnce() {
        logIn("fan1");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> !ShowConfig.socketServerUrl.isEmpty());
        ActivityController<MobileLiveActivity> room = RoomEventsTest.openMobileRoom();
        // Once the room's chat shows Fan One's line, its socket brings the room's gifts too.
        ListView chat = room.get().findViewById(R.id.id_live_chat_view);
        MessageSendUtils.sendBarrage(room.get(), "hello", BarrageMenu.BarrageType.MESSAGE);
        waitFor(() -> rows(chat).contains("hello"));
        waitFor(() -> LiveCommonData.getTopTwoUserId() == 3003);
        GiftListResult.Gift rose = GiftAPI.getGiftList().executeSync().getData().getGiftList().stream().filter(gift -> gift.getId() == 52).findFirst().get();
        GiftUtils.sendGift(room.get(), 2001, rose, 2, null, true);
        waitFor(() -> LiveCommonData.getTopTwoUserId() == 3001);
        assertEquals(3002, LiveCommonData.getTopOneUserId());
        room.pause().stop().destroy();
    }

    /** The texts of a chat list's rows, each as its adapter draws it. */
    private static String rows(ListView chat) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; chat.getAdapter() != null && i < chat.getAdapter().getCount(); i++) {
            text.append(text(chat.getAdapter().getView(i, null, chat)));
        }
        return text.toString();
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
