package com.welnotix.android.live;

import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static com.welnotix.android.live.LiveSession.room;
import static com.welnotix.android.live.LiveSession.waitUntilWatching;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The room socket keeps to the room's management: while the room is shut up whole only its star
 * and admins are heard, and a user kicked out is sent out of the room and can't come back.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSocketRulesTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"password_hash\": \"" + passwordHash("secret1") + "\","
            + " \"shutup_room_count\": 1, \"shutup_room_seconds\": 600},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\"},"
            + "{\"id\": 3003, \"user_name\": \"admin1\", \"nick_name\": \"Admin One\"}],"
            + "\"tokens\": {\"fan2-token\": 3002, \"admin-token\": 3003},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"admins\": [3003]}]}");

    @Test
    public void shutUpRoomHearsOnlyItsAdminsAndAKickedUserIsKeptOut() throws Exception {
        String token = logIn("fan1");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> !ShowConfig.socketServerUrl.isEmpty());
        ActivityController<LiveActivity> room = openRoom("Star One");
        waitUntilWatching(server, 2001, 3001);
        List<JSONObject> fanHears = new CopyOnWriteArrayList<>();
        List<JSONObject> adminHears = new CopyOnWriteArrayList<>();
        Socket fan = join("fan2-token", fanHears, new AtomicBoolean());
        Socket admin = join("admin-token", adminHears, new AtomicBoolean());

        String star = UserSystemAPI.login("star1", "secret1").executeSync().getData().getAccessToken();
        assertEquals(ResultCode.SUCCESS.getCode(), UserSystemAPI.shutupRoom(star, 2001).executeSync().getCode());
        fan.send("{\"msg\": {\"content\": \"hello all\"}, \"user_id\": 3002}");
        waitFor(() -> said(fanHears, "manage.shutup_ttl"));
        admin.send("{\"msg\": {\"content\": \"quiet please\"}, \"user_id\": 3003}");
        waitFor(() -> said(fanHears, "quiet please"));
        assertFalse(said(adminHears, "hello all"));

        assertEquals(ResultCode.SUCCESS.getCode(), UserManageAPI.kickUser(star, 2001, 3001, 5).executeSync().getCode());
        waitFor(() -> room.get().isFinishing());
        assertEquals(room.get().getString(R.string.in_kick_up_mode), ShadowToast.getTextOfLatestToast());
        AtomicBoolean refused = new AtomicBoolean();
        Socket kicked = join(token, new CopyOnWriteArrayList<>(), refused);
        waitFor(refused::get);
        assertTrue(!room(server, 2001).getAsJsonArray("viewers").toString().contains("3001"));
        fan.disconnect();
        admin.disconnect();
        kicked.disconnect();
        room.pause().stop().destroy();
    }

    /** A plain socket.io client in room 2001 as the token's user, keeping what it hears; refused is set when the server lets it go. */
    private static Socket join(String token, List<JSONObject> hears, AtomicBoolean refused) throws URISyntaxException {
        IO.Options options = new IO.Options();
        options.reconnection = false;
        Socket socket = IO.socket(ShowConfig.socketServerUrl + "?room_id=2001&access_token=" + token, options);
        socket.on(Socket.EVENT_MESSAGE, args -> hears.add((JSONObject) args[0]));
        socket.on(Socket.EVENT_DISCONNECT, args -> refused.set(true));
        socket.connect();
        waitFor(() -> socket.connected() || refused.get());
        return socket;
    }

    private static boolean said(List<JSONObject> hears, String text) {
        return hears.toString().contains(text);
    }
}
