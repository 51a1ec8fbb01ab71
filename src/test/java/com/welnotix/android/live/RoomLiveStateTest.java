package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.PromptUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A star room opened from the room list as the stand-in server holds it: a live one plays (the
 * prompt over the picture goes), a closed one shows the star's leave message and when the last
 * show ended, and a viewer may follow its star from there.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLiveStateTest {

    private static final long END_TIME = 1700000900000L;

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\"},"
            + "{\"id\": 2003, \"user_name\": \"star3\", \"nick_name\": \"Mobile Star\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"live_type\": 0,"
            + " \"visitor_count\": 12, \"live_start_time\": 1700000100000},"
            + " {\"id\": 2002, \"star_id\": 2002, \"title\": \"Morning talk\", \"live\": false, \"live_type\": 0,"
            + " \"leave_message\": \"Back on Friday\", \"live_end_time\": " + END_TIME + "},"
            + " {\"id\": 2003, \"star_id\": 2003, \"title\": \"Evening walk\", \"live\": false, \"live_type\": 2,"
            + " \"leave_message\": \"Back on Friday\", \"live_end_time\": " + END_TIME + "}]}");

    @Test
    public void liveRoomFromTheListPlays() {
        ActivityController<LiveActivity> room = openRoom("Star One");
        LiveActivity live = room.get();
        View prompt = live.findViewById(R.id.ijk_video_cover);
        waitFor(() -> live.findViewById(R.id.id_room_number).getVisibility() == View.VISIBLE);
        assertTrue(LiveCommonData.isLive());
        assertEquals(View.INVISIBLE, prompt.findViewById(R.id.layout_video_loading).getVisibility());
        assertEquals(View.INVISIBLE, prompt.findViewById(R.id.layout_video_room_close).getVisibility());
        assertEquals("房间号：2001", ((TextView) live.findViewById(R.id.id_room_number)).getText().toString());
        System.out.println("live room shows:" + text(live.getWindow().getDecorView()));
        live.closeActivity();
        room.pause().stop().destroy();
    }

    /**
     * A star or mobile room not live opens its star's zone from the list; the zone's live room
     * button opens the room (mobile style, the default), which shows the closed state.
     */
    @Test
    public void closedRoomsShowTheLeaveMessageAndTime() {
        for (String star : new String[] {"Star Two", "Mobile Star"}) {
            Intent zoneIntent = clickRow(star);
            assertEquals(StarZoneActivity.class.getName(), zoneIntent.getComponent().getClassName());
            ActivityController<StarZoneActivity> zoneScreen = Robolectric.buildActivity(StarZoneActivity.class, zoneIntent).setup();
            zoneScreen.get().findViewById(R.id.id_live_layout).performClick();
            Intent intent = shadowOf(zoneScreen.get()).getNextStartedActivity();
            assertEquals(MobileLiveActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<MobileLiveActivity> roomScreen = Robolectric.buildActivity(MobileLiveActivity.class, intent).setup();
            View prompt = roomScreen.get().findViewById(R.id.ijk_video_cover);
            TextView message = prompt.findViewById(R.id.id_room_message);
            waitFor(() -> "Back on Friday".contentEquals(message.getText()));
            System.out.println(star + "'s closed room shows:" + text(prompt));
            assertEquals(View.VISIBLE, prompt.findViewById(R.id.layout_video_room_close).getVisibility());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(END_TIME)),
                    ((TextView) prompt.findViewById(R.id.id_room_date_text)).getText().toString());
            roomScreen.get().closeActivity();
            roomScreen.pause().stop().destroy();
            zoneScreen.pause().stop().destroy();
        }
    }

    /** A viewer follows the star from a closed mobile room's closed state: the button goes, and so does the loading prompt. */
    @Test
    public void followingFromTheClosedStateClosesTheLoadingPrompt() {
        LiveSession.logIn("fan1");
        ActivityController<StarZoneActivity> zoneScreen = Robolectric.buildActivity(StarZoneActivity.class, clickRow("Mobile Star")).setup();
        zoneScreen.get().findViewById(R.id.id_live_layout).performClick();
        ActivityController<MobileLiveActivity> roomScreen = Robolectric.buildActivity(MobileLiveActivity.class,
                shadowOf(zoneScreen.get()).getNextStartedActivity()).setup();
        View closedState = roomScreen.get().findViewById(R.id.mobile_close_state_content);
        waitFor(() -> closedState.findViewById(R.id.add_fav_star) != null);
        View follow = closedState.findViewById(R.id.add_fav_star);
        follow.performClick();
        waitFor(() -> follow.getVisibility() == View.GONE);
        assertFalse(PromptUtils.isLoadingShowing());
        roomScreen.get().closeActivity();
        roomScreen.pause().stop().destroy();
        zoneScreen.pause().stop().destroy();
    }

    /** Clicks the star's row of the room list (all rooms) and answers the screen it starts. */
    private static Intent clickRow(String starName) {
        RoomListResult rooms = PublicAPI.getDefaultNewRoomList(1, 20).executeSync();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomListAdapter adapter = new RoomListAdapter(host);
        adapter.setResult(rooms);
        for (int i = 0; i < rooms.getDataList().size(); i++) {
            if (starName.equals(rooms.getDataList().get(i).getNickName())) {
                adapter.getView(i, null, new FrameLayout(host)).performClick();
            }
        }
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no row of " + starName, intent);
        return intent;
    }

    /** Opens the live room of the star's row, as the room list opens it. */
    private static ActivityController<LiveActivity> openRoom(String starName) {
        Intent intent = clickRow(starName);
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        TextView name = room.get().findViewById(R.id.id_live_star_name);
        waitFor(() -> starName.contentEquals(name.getText()));
        return room;
    }
}
