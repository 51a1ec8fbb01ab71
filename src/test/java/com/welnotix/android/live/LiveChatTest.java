package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.widget.live.chat.ChatWindow;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live room's chat through its socket (SocketModule, joined to the stand-in's room socket that
 * the socket_ip_v2 property names): what one viewer says reaches another, and a gift sent in the
 * room shows in its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"coin_count\": 500, \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\"}],"
            + "\"tokens\": {\"fan2-token\": 3002},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"visitor_count\": 12, \"black_words\": [\"spam\"]}],"
            + "\"gift_categories\": [{\"id\": 1, \"name\": \"Common\"}],"
            + "\"gifts\": [{\"id\": 11, \"name\": \"Rose\", \"coin_price\": 100, \"category_id\": 1}]}");

    /** Fan One says something in the room; Fan Two, in the same room on another connection, sees it with the room's black words starred out. */
    @Test
    public void chatInTheRoomIsSeenByASecondClientInTheRoom() throws Exception {
        ActivityController<LiveActivity> room = openRoomAs("fan1");
        List<JSONObject> seen = new CopyOnWriteArrayList<>();
        Socket other = IO.socket(ShowConfig.socketServerUrl + "?room_id=2001&access_token=fan2-token");
        other.on(Socket.EVENT_MESSAGE, args -> seen.add((JSONObject) args[0]));
        other.connect();
        waitFor(other::connected);

        MessageSendUtils.sendMessage(room.get(), "Hello spam room");
        waitFor(() -> !seen.isEmpty());
        JSONObject chat = seen.get(0);
        assertEquals("Hello **** room", chat.getString("content"));
        assertEquals(3001, chat.getJSONObject("from").getLong("_id"));
        assertEquals("Fan One", chat.getJSONObject("from").getString("nick_name"));
        assertEquals(2001, chat.getLong("room_id"));
        waitFor(() -> chatText(room.get()).contains("Hello **** room"));
        other.disconnect();
        room.pause().stop().destroy();
    }

    /** Text typed into the middle of the room's input box is cut back to the level's limit (10 for a new fan). */
    @Test
    public void textTypedIntoTheMiddleOfTheInputIsCutToTheLimit() {
        ActivityController<LiveActivity> room = openRoomAs("fan1");
        EditText box = room.get().findViewById(R.id.input_box);
        box.setText("12345678");
        box.getText().insert(4, "abcde");
        assertEquals("1234abcde5", box.getText().toString());
        room.pause().stop().destroy();
    }

    /** Two roses sent from the room's gift path show in the room's chat, from the sender to the star. */
    @Test
    public void giftSentInTheRoomShowsInItsChat() {
        ActivityController<LiveActivity> room = openRoomAs("fan1");
        GiftUtils.sendGift(room.get(), 2001, rose(), 2, null, true);
        waitFor(() -> chatText(room.get()).contains("Rose"));
        String chat = chatText(room.get());
        System.out.println("room chat shows:" + chat);
        assertTrue(chat, chat.contains("Fan One") && chat.contains("Star One") && chat.contains("2"));
        room.pause().stop().destroy();
    }

    /**
     * Logs in, loads the server properties as the app does at start, opens the room and waits until
     * its socket has joined the room (the room's viewers went up with the app's watch.start).
     */
    private static ActivityController<LiveActivity> openRoomAs(String name) {
        String token = UserSystemAPI.login(name, "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> !ShowConfig.socketServerUrl.isEmpty());
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntentFromList()).setup();
        TextView starName = room.get().findViewById(R.id.id_live_star_name);
        waitFor(() -> "Star One".contentEquals(starName.getText()));
        waitFor(() -> LiveAPI.getRoomStars(2001).executeSync().getData().getRoom().getRealVisitorCount() == 13);
        return room;
    }

    /** The intent a row of the hot room list starts, as the room list screens show it. */
    private static Intent roomIntentFromList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomListAdapter adapter = new RoomListAdapter(host);
        adapter.setResult(PublicAPI.getDefaultNewRoomList(1, 20).executeSync());
        adapter.getView(0, null, new FrameLayout(host)).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static String chatText(LiveActivity live) {
        ChatWindow chat = live.findViewById(R.id.integrated_channels_chat_window);
        ListAdapter rows = chat.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            text.append(text(rows.getView(i, null, chat)));
        }
        return text.toString();
    }

    private static GiftListResult.Gift rose() {
        for (GiftListResult.Gift gift : GiftAPI.getGiftList().executeSync().getData().getGiftList()) {
            if (gift.getId() == 11) {
                return gift;
            }
        }
        throw new AssertionError("no rose in the gift list");
    }
}
