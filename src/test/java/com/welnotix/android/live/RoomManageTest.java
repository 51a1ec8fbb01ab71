package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static com.welnotix.android.live.LiveSession.room;
import static com.welnotix.android.live.LiveSession.roomIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.widget.dialog.AdminDialog;
import com.welnotix.android.widget.dialog.MobilePrivilegeDialog;
import com.welnotix.android.widget.dialog.ShutUpDialog;
import com.welnotix.android.widget.live.menu.LiveMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A star manages their room from its audience list: a viewer shut up and kicked out for a time,
 * which the viewer's room then finds in the state; a VIP viewer may kick too, a plain viewer is not
 * allowed to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RoomManageTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3002, \"user_name\": \"fan2\", \"nick_name\": \"Fan Two\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3003, \"user_name\": \"lord\", \"nick_name\": \"Lord\", \"coin_spend_total\": 200000000000, \"shutup_room_count\": 1,"
            + " \"shutup_room_seconds\": 60, \"spoof_count\": 1, \"recommend_count\": 1, \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3004, \"user_name\": \"vip1\", \"nick_name\": \"Vip One\", \"vip\": 1, \"vip_expires\": 4102444800000,"
            + " \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"viewers\": [3001, 3002]}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /** The star shuts Fan Two up for five minutes and kicks Fan One out for ten; their rooms then find it. */
    @Test
    public void starShutsUpAndKicksOutAViewer() {
        logIn("star1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_audience_count).performClick();
        openUserMenu(room.get(), "Fan Two").findViewById(R.id.shut_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shut_up_five).performClick();
        waitFor(() -> room(server, 2001).getAsJsonObject("shutups").has("3002"));
        long shutUntil = room(server, 2001).getAsJsonObject("shutups").get("3002").getAsLong();
        assertTrue(Math.abs(shutUntil - System.currentTimeMillis() - 5 * 60 * 1000) < 60 * 1000);
        openUserMenu(room.get(), "Fan One").findViewById(R.id.kick_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kick_ten).performClick();
        waitFor(() -> room(server, 2001).getAsJsonObject("kicks").has("3001"));
        assertFalse(room(server, 2001).getAsJsonArray("viewers").toString().contains("3001"));
        room.pause().stop().destroy();

        logIn("fan2");
        ActivityController<LiveActivity> shutUp = openRoom("Star One");
        waitFor(() -> LiveCommonData.isShutUp());
        shutUp.pause().stop().destroy();
        logIn("fan1");
        ActivityController<LiveActivity> kicked = Robolectric.buildActivity(LiveActivity.class, roomIntent("Star One")).setup();
        waitFor(() -> kicked.get().getString(R.string.in_kick_up_mode).equals(ShadowToast.getTextOfLatestToast()));
        kicked.pause().stop().destroy();
    }

    /** A VIP viewer of a low level finds the kick in a plain viewer's menu and kicks them out. */
    @Test
    public void vipViewerKicksOutAPlainViewer() {
        logIn("vip1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_audience_count).performClick();
        View kick = openUserMenu(room.get(), "Fan One").findViewById(R.id.kick_out);
        assertEquals(View.VISIBLE, kick.getVisibility());
        kick.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kick_ten).performClick();
        waitFor(() -> room(server, 2001).getAsJsonObject("kicks").has("3001"));
        room.pause().stop().destroy();
    }

    /**
     * The star's admin dialog makes a viewer an admin of the room (its admin list then shows them)
     * and unmakes them; a viewer who is not the star is refused.
     */
    @Test
    public void starAddsAndRemovesAnAdmin() {
        logIn("star1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        new AdminDialog(room.get(), 3002, true).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> "成功设置管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[3002]", room(server, 2001).getAsJsonArray("admins").toString());
        assertEquals("Fan Two", LiveAPI.getRoomAdmins(2001).executeSync().getData().getUsers().get(0).getNickName());
        new AdminDialog(room.get(), 3002, false).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> "管理员已解除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", room(server, 2001).getAsJsonArray("admins").toString());
        room.pause().stop().destroy();

        logIn("fan1");
        ActivityController<LiveActivity> fanRoom = openRoom("Star One");
        new AdminDialog(fanRoom.get(), 3002, true).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> "权限不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", room(server, 2001).getAsJsonArray("admins").toString());
        fanRoom.pause().stop().destroy();
    }

    /** A viewer who is neither the star, an admin, a guard nor a VIP is refused: the server says so and nothing changes. */
    @Test
    public void plainViewerMayNotShutUpAnother() {
        logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        ShutUpDialog dialog = new ShutUpDialog(room.get(), 3002, "Fan Two");
        dialog.show();
        dialog.findViewById(R.id.shut_up_five).performClick();
        waitFor(() -> "权限不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, room(server, 2001).getAsJsonObject("shutups").size());
        room.pause().stop().destroy();
    }

    /**
     * A user with the privileges shuts the whole room up from the room's menu, and spoofs and
     * recommends the star from the privilege dialog, each once as the state allows; a second time
     * is refused.
     */
    @Test
    public void privilegesUsedOnceEachFromTheRoom() {
        logIn("lord");
        ActivityController<LiveActivity> room = openRoom("Star One");
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHUTUP_ROOM);
        confirm(room.get().getString(R.string.start_shutup_room));
        waitFor(() -> room(server, 2001).get("shutup_room_until").getAsLong() > System.currentTimeMillis());
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHUTUP_ROOM);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(room.get().getString(R.string.no_shutup_room_count)));

        String token = UserUtils.getAccessToken();
        for (String answer : new String[] {"吞噬成功", "次数不足"}) {
            MobilePrivilegeDialog spoof = new MobilePrivilegeDialog(room.get(), LiveMenuItem.SPOOF_STAR);
            spoof.showSpoofCount(PublicAPI.getSpoofCount(token).executeSync());
            spoof.show();
            spoof.findViewById(R.id.id_mobile_privilege_button).performClick();
            confirm("您将吞噬该主播");
            waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(3003, room(server, 2001).get("spoof_user_id").getAsLong());
        for (String answer : new String[] {"推荐成功", "超过每日推荐次数"}) {
            MobilePrivilegeDialog recommend = new MobilePrivilegeDialog(room.get(), LiveMenuItem.RECOMMEND_STAR);
            recommend.showRecommendCount(UserManageAPI.getRecommendCount(token).executeSync());
            recommend.show();
            recommend.findViewById(R.id.id_mobile_privilege_button).performClick();
            confirm("您将推荐该主播");
            waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(2001, server.state().getAsJsonArray("recommends").get(0).getAsJsonObject().get("room_id").getAsLong());
        room.pause().stop().destroy();
    }

    /** Confirms the dialog that shows that text, once it shows. */
    private static void confirm(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
    }

    /** Taps the audience row of that user once the list shows it, and answers the user menu it opens. */
    private static Dialog openUserMenu(LiveActivity live, String name) {
        waitFor(() -> find(live.findViewById(R.id.live_fans), name) != null);
        View row = find(live.findViewById(R.id.live_fans), name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        waitFor(() -> text(menu.getWindow().getDecorView()).contains(name));
        return menu;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
