package com.welnotix.android.live;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.Screens.withText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.family.FamilyRoomListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A family room not live, opened from the family room list, shows its greetings and when its last show ended. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRoomStateTest {

    private static final long END_TIME = 1700000900000L;

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\"}],"
            + "\"rooms\": [{\"id\": 9001, \"star_id\": 2002, \"title\": \"Room 9001\", \"live\": false, \"live_type\": 3,"
            + " \"leave_message\": \"Family night on Sunday\", \"live_end_time\": " + END_TIME + "}],"
            + "\"families\": [{\"id\": 1, \"family_name\": \"Old Guard\", \"badge_name\": \"OG\", \"leader_id\": 2001,"
            + " \"members\": [2001, 2002], \"room_id\": 9001}]}");

    @Test
    public void closedFamilyRoomShowsItsGreetingsAndEndTime() {
        ActivityController<FamilyRoomListActivity> list = Robolectric.buildActivity(FamilyRoomListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilyRoomListActivity.class)).setup();
        waitFor(() -> withText(list.get().getWindow().getDecorView(), "Room 9001") != null);
        View row = withText(list.get().getWindow().getDecorView(), "Room 9001");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ActivityController<LiveActivity> room = openNext(list.get());
        View prompt = room.get().findViewById(R.id.ijk_video_cover);
        TextView message = prompt.findViewById(R.id.id_room_message);
        waitFor(() -> "Family night on Sunday".contentEquals(message.getText()));
        System.out.println("closed family room shows:" + text(prompt));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.layout_video_room_close).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(END_TIME)),
                ((TextView) prompt.findViewById(R.id.id_room_date_text)).getText().toString());
        room.get().closeActivity();
        room.pause().stop().destroy();
        list.pause().stop().destroy();
    }
}
