package com.welnotix.android.mobile;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.widget.dialog.LineConversationDialog;
import com.welnotix.android.widget.live.menu.LiveMenuItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The video phone of a star's room, as a viewer uses it from the star's data card: applying,
 * withdrawing, and the star's refusals the room shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPhoneTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 5001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 5002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\"},"
            + "{\"id\": 5003, \"user_name\": \"star3\", \"nick_name\": \"Star Three\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 5001, \"star_id\": 5001, \"title\": \"Evening songs\", \"live\": true, \"mic_open\": true},"
            + " {\"id\": 5002, \"star_id\": 5002, \"title\": \"Morning talk\", \"live\": true, \"mic_open\": false},"
            + " {\"id\": 5003, \"star_id\": 5003, \"title\": \"Noon chat\", \"live\": true, \"mic_open\": true, \"mic_applicants\": [3001]}]}");

    @Before
    public void logIn() {
        String token = UserSystemAPI.login("fan1", "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
    }

    /**
     * The card's video phone page follows the application: applied at once, still applied after
     * the viewer leaves the page and comes back (leaving keeps it), and free again once withdrawn.
     */
    @Test
    public void aViewerAppliesAndWithdraws() throws Exception {
        ActivityController<LiveActivity> room = openRoom(5001, "Star One");
        ViewGroup phone = openPhonePage(room.get());
        phone.getChildAt(2).performClick();
        waitFor(() -> stateLine(phone).equals("已申请连麦，等待主播同意"));
        assertEquals("[3001]", micApplicants(5001));

        phone.findViewById(R.id.video_phone_back_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("已申请连麦，等待主播同意", stateLine(openPhonePage(room.get())));
        assertEquals("[3001]", micApplicants(5001));

        phone.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> stateLine(phone).equals("与主播视频连麦"));
        assertEquals("[]", micApplicants(5001));
        leave(room);
    }

    /** A star who takes no calls, and an application the star has already, are refused with the room's words. */
    @Test
    public void refusalsShowTheirReason() throws Exception {
        ActivityController<LiveActivity> closed = openRoom(5002, "Star Two");
        ((ViewGroup) closed.get().findViewById(R.id.video_phone_view)).getChildAt(2).performClick();
        waitFor(() -> shownDialog(closed.get().getString(R.string.text_video_phone_mic_switch_off_error)));
        assertEquals("[]", micApplicants(5002));
        leave(closed);

        ActivityController<LiveActivity> waiting = openRoom(5003, "Star Three");
        ((ViewGroup) waiting.get().findViewById(R.id.video_phone_view)).getChildAt(2).performClick();
        waitFor(() -> shownDialog(waiting.get().getString(R.string.text_video_phone_had_applied_error)));
        assertEquals("[3001]", micApplicants(5003));
        leave(waiting);
    }

    /** The star calls the viewer from the star's own client: the room offers the line, and the viewer's refusal ends the call. */
    @Test
    public void aViewerRefusesTheStarsCall() throws Exception {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> !ShowConfig.socketServerUrl.isEmpty());
        ActivityController<LiveActivity> room = openRoom(5001, "Star One");
        waitFor(() -> micList(5001, "viewers").contains("3001"));
        assertTrue(server.getServer().starCallsViewer(5001, 3001));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LineConversationDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[3001]", micList(5001, "mic_invited"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_line_dialog_cancel).performClick();
        waitFor(() -> micList(5001, "mic_invited").equals("[]"));
        leave(room);
    }

    /** Opens the video phone page as a viewer does: the star tab, then the video phone item of the star's card. */
    private static ViewGroup openPhonePage(LiveActivity room) {
        room.findViewById(R.id.id_data_card_channels).performClick();
        GridView grid = room.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_fn_bottom_item_root);
            if (item.getTag(R.id.tag_second) == LiveMenuItem.VIDEO_PHONE) {
                item.performClick();
            }
        }
        ViewGroup phone = room.findViewById(R.id.video_phone_view);
        assertTrue(phone.isShown());
        return phone;
    }

    private static String stateLine(ViewGroup phone) {
        return ((TextView) phone.getChildAt(1)).getText().toString();
    }

    private static boolean shownDialog(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && text(dialog.getWindow().getDecorView()).contains(words);
    }

    /** Leaves the room as a user does (its close), so the next live screen doesn't close it again. */
    private static void leave(ActivityController<LiveActivity> room) {
        room.get().finish();
        ShadowLooper.idleMainLooper();
        room.pause().stop().destroy();
    }

    /** Opens the room as the room lists do, and waits until its star's info has come. */
    private static ActivityController<LiveActivity> openRoom(long roomId, String star) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomListAdapter rows = new RoomListAdapter(host);
        rows.setResult(PublicAPI.getRoomById(roomId).executeSync());
        rows.getView(0, null, new FrameLayout(host)).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        waitFor(() -> star.contentEquals(((TextView) room.get().findViewById(R.id.id_live_star_name)).getText()));
        return room;
    }

    private String micApplicants(long roomId) {
        return micList(roomId, "mic_applicants");
    }

    private String micList(long roomId, String key) {
        return server.state().getAsJsonArray("rooms").get((int) roomId - 5001).getAsJsonObject().get(key).toString();
    }
}
