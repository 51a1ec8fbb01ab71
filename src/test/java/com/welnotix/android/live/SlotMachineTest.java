package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.Screens.withText;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.coins;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static com.welnotix.android.live.LiveSession.waitUntilWatching;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.widget.live.game.slotmachine.SlotMachineDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The room's slot machine: a pull of the wooden rocker costs its 100 coins and wins one of its
 * rewards (the server's open_egg property), a gift into the bag, which the room's chat announces;
 * a pull the coins don't reach is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotMachineTest {

    private static final String REWARDS = "{\\\"coin_100\\\": [{\\\"id\\\": \\\"11\\\", \\\"desc\\\": \\\"Roses x2\\\", \\\"count\\\": 2, \\\"img\\\": \\\"\\\"}],"
            + " \\\"coin_250\\\": [], \\\"coin_500\\\": []}";

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"coin_count\": 150, \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true}],"
            + "\"gifts\": [{\"id\": 11, \"name\": \"Rose\", \"coin_price\": 100}],"
            + "\"properties\": {\"open_egg\": \"" + REWARDS + "\"}}");

    @Test
    public void pullWinsARewardOfTheRockerAndOneTheCoinsDontReachIsRefused() {
        String token = logIn("fan1");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> !ShowConfig.socketServerUrl.isEmpty() && Cache.getPropertiesList().containsKey("open_egg"));
        ActivityController<LiveActivity> room = openRoom("Star One");
        waitUntilWatching(server, 2001, 3001);
        SlotMachineDialog slots = new SlotMachineDialog(room.get());
        slots.show();
        View pull = withText(slots.getWindow().getDecorView(), "拉杆 (100)");

        pull.performClick();
        waitFor(() -> chatText(room.get()).contains("Roses x2"));
        assertEquals(50, coins(token));
        assertEquals(2, server.user(3001).getAsJsonObject("bag").get("11").getAsInt());

        waitFor(pull::isEnabled);
        pull.performClick();
        waitFor(() -> "没有足够的柠檬".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, coins(token));
        slots.dismiss();
        room.pause().stop().destroy();
    }

    /** The iron rocker tapped after the wooden one shows the iron rocker's rewards (none here), not the wooden one's. */
    @Test
    public void anotherRockerTappedShowsItsOwnRewards() {
        logIn("fan1");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> Cache.getPropertiesList() != null && Cache.getPropertiesList().containsKey("open_egg"));
        ActivityController<LiveActivity> room = openRoom("Star One");
        SlotMachineDialog slots = new SlotMachineDialog(room.get());
        slots.show();
        View content = slots.getWindow().getDecorView();
        waitFor(() -> text(content).contains("x 2"));

        withText(content, "铁摇杆\n250").performClick();
        waitFor(() -> text(content).contains("拉杆 (250)"));
        waitFor(() -> !text(content).contains("x 2"));
        slots.dismiss();
        room.pause().stop().destroy();
    }

    private static String chatText(LiveActivity live) {
        ListView chat = live.findViewById(R.id.integrated_channels_chat_window);
        ListAdapter rows = chat.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            text.append(text(rows.getView(i, null, chat)));
        }
        return text.toString();
    }
}
