package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.cardItem;
import static com.welnotix.android.live.LiveSession.coins;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.shop.SongOrderActivity;
import com.welnotix.android.widget.live.menu.LiveMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Songs ordered in a live star's room from the song order screen its card opens: the star's song
 * list, a song bought with coins, the songs ordered with the star's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SongOrderTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"coin_count\": 1000, \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\", \"coin_count\": 300, \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"preset_songs\": [\"Moon River\", \"Yesterday\"]},"
            + " {\"id\": 2002, \"star_id\": 2002, \"title\": \"Morning talk\", \"live\": true}],"
            + "\"song_orders\": [{\"id\": 1, \"room_id\": 2001, \"user_id\": 3002, \"song_name\": \"Earlier song\", \"timestamp\": 1700000000000, \"status\": 1}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /**
     * A song of the star's list costs the room's price (500 for a new star) once, though a song
     * screen was opened and left before in another star's room, and waits in the ordered list
     * beside the star's answer to an earlier one.
     */
    @Test
    public void songFromTheStarsListIsOrdered() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> earlier = openRoom("Star Two");
        ActivityController<SongOrderActivity> before = Robolectric.buildActivity(SongOrderActivity.class, cardItem(earlier.get(), LiveMenuItem.SONG_ORDER)).setup();
        before.get().finish();
        before.pause().stop().destroy();
        earlier.pause().stop().destroy();
        ActivityController<LiveActivity> room = openRoom("Star One");
        ActivityController<SongOrderActivity> songs = Robolectric.buildActivity(SongOrderActivity.class, cardItem(room.get(), LiveMenuItem.SONG_ORDER)).setup();
        orderFromTheList(songs.get(), "Moon River");
        waitFor(() -> songs.get().getString(R.string.query_song_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, coins(token));
        assertEquals(2, server.state().getAsJsonArray("song_orders").size());
        JsonObject order = server.state().getAsJsonArray("song_orders").get(1).getAsJsonObject();
        assertEquals("Moon River", order.get("song_name").getAsString());
        assertEquals(3001, order.get("user_id").getAsLong());

        ((ViewPager) songs.get().findViewById(R.id.song_request_pager)).setCurrentItem(1);
        View ordered = songs.get().findViewById(R.id.song_request_pager);
        waitFor(() -> text(ordered).matches(".*Moon River.*" + songs.get().getString(R.string.wait_to_query_song)
                + ".*Earlier song.*" + songs.get().getString(R.string.agree_to_query_song) + ".*"));
        songs.pause().stop().destroy();
        room.pause().stop().destroy();
    }

    /**
     * Too few coins open the recharge screen without an order; a free order with an empty name is
     * refused by the server.
     */
    @Test
    public void songOrdersRefused() {
        String token = logIn("fan2");
        ActivityController<LiveActivity> room = openRoom("Star One");
        ActivityController<SongOrderActivity> songs = Robolectric.buildActivity(SongOrderActivity.class, cardItem(room.get(), LiveMenuItem.SONG_ORDER)).setup();
        orderFromTheList(songs.get(), "Moon River");
        assertEquals(songs.get().getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(songs.get()).getNextStartedActivity());

        logIn("fan1");
        songs.get().findViewById(R.id.id_order_song_free).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_order_song_edittext)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.id_order_song_free_button).performClick();
        waitFor(() -> songs.get().getString(R.string.query_song_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state().getAsJsonArray("song_orders").size());
        assertEquals(300, coins(token));
        songs.pause().stop().destroy();
        room.pause().stop().destroy();
    }

    /** Taps the order button of that song's row once the star's list shows it. */
    private static void orderFromTheList(SongOrderActivity songs, String song) {
        ViewGroup list = songs.findViewById(R.id.preset_song_list);
        waitFor(() -> text(list).contains(song));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(song)) {
                list.getChildAt(i).findViewById(R.id.query_song).performClick();
                return;
            }
        }
    }
}
