package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.widget.live.menu.LiveMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the live room tests share: a user logged in as the app keeps one, the room opened the way
 * the room lists open it (a row of RoomListAdapter clicked), and a room of the state the stand-in
 * server's data file holds. Every seeded user's password is "secret1".
 */
final class LiveSession {

    private LiveSession() {
    }

    /** The user logged in, with their info and the stars they follow as the app keeps them. */
    static String logIn(String name) {
        String token = UserSystemAPI.login(name, "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
        Cache.setFavStarList(null);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST_FORCE));
        waitFor(() -> Cache.getFavStarList() != null);
        return token;
    }

    static long coins(String token) {
        return UserSystemAPI.getUserInfo(token).executeSync().getData().getFinance().getCoinCount();
    }

    /** The row of the room list for that star's room clicked, the room that opens set up, once its star has come. */
    static ActivityController<LiveActivity> openRoom(String starName) {
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntent(starName)).setup();
        TextView name = room.get().findViewById(R.id.id_live_star_name);
        waitFor(() -> starName.contentEquals(name.getText()));
        return room;
    }

    /** What the row of the room list for that star's room starts when clicked. */
    static Intent roomIntent(String starName) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomListAdapter adapter = new RoomListAdapter(host);
        adapter.setResult(PublicAPI.getDefaultNewRoomList(1, 20).executeSync());
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, new FrameLayout(host));
            if (text(view).contains(starName)) {
                view.performClick();
            }
        }
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no row opened " + starName + "'s room", intent);
        return intent;
    }

    /** Taps an item of the room card's menu grid as a viewer does, and answers the screen it starts. */
    static Intent cardItem(LiveActivity room, LiveMenuItem item) {
        while (shadowOf(room).getNextStartedActivity() != null) {
            // screens the room started on its own before the tap
        }
        GridView grid = room.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View root = grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_fn_bottom_item_root);
            if (root.getTag(R.id.tag_second) == item) {
                root.performClick();
                return shadowOf(room).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + item + " in the room card");
    }

    /** The room with that id in the state. */
    static JsonObject room(StubServerRule server, long id) {
        for (JsonElement room : server.state().getAsJsonArray("rooms")) {
            if (room.getAsJsonObject().get("id").getAsLong() == id) return room.getAsJsonObject();
        }
        throw new AssertionError("no room " + id);
    }

    /** Waits until the room's socket watches it for the user: the user among its viewers, the connection among its visitors. */
    static void waitUntilWatching(StubServerRule server, long roomId, long userId) {
        waitFor(() -> {
            JsonObject room = room(server, roomId);
            return room.getAsJsonArray("viewers").toString().contains(String.valueOf(userId)) && room.get("visitor_count").getAsInt() > 0;
        });
    }
}
