package com.welnotix.android.mobile;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.CropImageActivity;
import com.welnotix.android.activity.mobile.show.AudienceListActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A star's mobile show from the phone, opened as LiveUtils.startLiveWithCheck opens it for an
 * approved star: the cover, its audit, going live and ending the show.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileShowTest {

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Mobile Star\", \"email\": \"star1@example.com\","
            + " \"apply_status\": 2, \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + " {\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Second Star\", \"apply_status\": 2, \"password_hash\": \"" + passwordHash("secret2") + "\"},"
            + " {\"id\": 3002, \"user_name\": \"admin2\", \"nick_name\": \"Admin Two\"}, {\"id\": 3003, \"user_name\": \"fan3\", \"nick_name\": \"Fan Three\", \"coin_count\": 500}],"
            + "\"tokens\": {\"fan3-token\": 3003}, \"gifts\": [{\"id\": 11, \"name\": \"Rose\", \"coin_price\": 100}],"
            + "\"gift_records\": [{\"time\": 1700000000000, \"from_user_id\": 3003, \"to_user_id\": 2002, \"cost\": 50}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening walk\", \"live\": true, \"live_type\": 2, \"admins\": [3002],"
            + " \"found_time\": 1700000000000, \"live_start_time\": 1700000100000},"
            + " {\"id\": 2002, \"star_id\": 2002, \"title\": \"Night run\", \"live_type\": 2, \"app_pic_url\": \"http://covers.test/2002.png\", \"audit_app_pic_status\": 2}]}");

    @Before
    public void logIn() {
        logIn("star1", "secret1");
    }

    private static void logIn(String name, String password) {
        String token = UserSystemAPI.login(name, password).executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
    }

    /**
     * A star whose cover passed its audit starts the show: it publishes, the room goes live and is
     * listed; ending it closes the room, and the closed screen shows the 维C of the gifts received
     * during the show (not those of before).
     */
    @Test
    public void aStarWithAPassedCoverGoesLiveAndEndsTheShow() {
        logIn("star2", "secret2");
        ActivityController<MobileLiveActivity> screen = openShow(2002L);
        MobileLiveActivity show = screen.get();
        show.findViewById(R.id.start_show_btn).performClick();
        // Once live/on has answered, the star's panel gives way to the show's.
        waitFor(() -> show.findViewById(R.id.star_panel).getVisibility() == View.GONE);
        assertTrue(secondRoom().get("live").getAsBoolean());
        assertEquals("rtmp://" + System.getProperty("zego.server") + "/2002", secondRoom().get("rtmp_url").getAsString());
        assertEquals(2, MobileLiveAPI.getRoomList(1, 20).executeSync().getDataList().size());
        GiftAPI.sendGift("fan3-token", 11, 2002, 2002, 2, false).executeSync();

        show.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> !secondRoom().get("live").getAsBoolean());
        assertTrue(secondRoom().get("live_end_time").getAsLong() > 0);
        waitFor(() -> text(show.getWindow().getDecorView()).contains("[200] [获得维C]"));
        screen.pause().stop().destroy();
    }

    /**
     * The star uploads a cover: the server keeps it for audit and serves it back, so the show
     * can't start until it has passed; the star then ends the show left running, and the room
     * leaves the mobile room list.
     */
    @Test
    public void aNewCoverWaitsForAuditAndEndingTheShowTakesTheRoomOffTheList() throws Exception {
        assertEquals(1, MobileLiveAPI.getRoomList(1, 20).executeSync().getDataList().size());
        ActivityController<MobileLiveActivity> screen = openShow(2001L);
        MobileLiveActivity show = screen.get();

        show.findViewById(R.id.set_cover_btn).performClick();
        ((TextListDialog<?>) ShadowDialog.getLatestDialog()).getController().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(show).getNextStartedActivityForResult();
        shadowOf(show).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        byte[] cover = "a cover".getBytes(StandardCharsets.UTF_8);
        File output = new File(crop.intent.getStringExtra("output"));
        output.getParentFile().mkdirs();
        Files.write(output.toPath(), cover);
        shadowOf(show).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> "上传成功，审核通过后开播".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject room = server.state().getAsJsonArray("rooms").get(0).getAsJsonObject();
        assertEquals(3, room.get("audit_app_pic_status").getAsInt());
        assertArrayEquals(cover, fetch(room.get("audit_app_pic_url").getAsString()));

        show.findViewById(R.id.start_show_btn).performClick();
        waitFor(() -> "封面审核中，请稍后开播".equals(ShadowToast.getTextOfLatestToast()));

        show.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> MobileLiveAPI.getRoomList(1, 20).executeSync().getDataList().isEmpty());
        assertTrue(show.isFinishing());
        screen.pause().stop().destroy();
    }

    /** The star's audience list, from the show's title, lists the room's admins under its admin tab. */
    @Test
    public void theAudienceListsAdminTabShowsTheRoomsAdmins() {
        ActivityController<MobileLiveActivity> screen = openShow(2001L);
        MobileLiveActivity show = screen.get();
        waitFor(() -> show.findViewById(R.id.id_audience_num) != null);
        show.findViewById(R.id.id_audience_num).performClick();
        Intent audienceIntent = shadowOf(show).getNextStartedActivity();
        assertEquals(AudienceListActivity.class.getName(), audienceIntent.getComponent().getClassName());
        ActivityController<AudienceListActivity> audienceScreen = Robolectric.buildActivity(AudienceListActivity.class, audienceIntent).setup();
        AudienceListActivity audience = audienceScreen.get();
        // The admin tab shows the online admins once they have come.
        waitFor(() -> audience.findViewById(R.id.id_toggle_admin) != null && LiveCommonData.getAdminListResult() != null
                && LiveCommonData.getAdminListResult().getData().getUsers().size() == 1);
        audience.findViewById(R.id.id_toggle_admin).performClick();
        waitFor(() -> text(audience.getWindow().getDecorView()).contains("Admin Two"));
        assertFalse(text(audience.getWindow().getDecorView()).contains("Fan Three"));
        audienceScreen.pause().stop().destroy();
        // The star leaves the show as the first test does, so no show is left on for the next room.
        show.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        assertTrue(show.isFinishing());
        screen.pause().stop().destroy();
    }

    private JsonObject secondRoom() {
        return server.state().getAsJsonArray("rooms").get(1).getAsJsonObject();
    }

    /** Opens the show as LiveUtils.startLiveWithCheck does for an approved star, with the window's focus. */
    private static ActivityController<MobileLiveActivity> openShow(long roomId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileLiveActivity.class);
        intent.putExtra("INTENT_KEY_LIVE_SHOW_MODE", true);
        intent.putExtra("room_id", roomId);
        ShadowChoreographer.setPaused(true);
        ActivityController<MobileLiveActivity> screen = Robolectric.buildActivity(MobileLiveActivity.class, intent).setup();
        MobileLiveActivity show = screen.get();
        waitFor(() -> show.findViewById(R.id.start_show_btn).isEnabled());
        // With the window's focus the show's operation panel loads.
        show.onWindowFocusChanged(true);
        return screen;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
