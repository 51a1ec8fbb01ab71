package com.welnotix.android.live;

import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.coins;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.EditLoveGroupActivity;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.widget.live.LoveGroupInfoPopMenu;
import com.welnotix.android.widget.popwindow.BarrageMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A star's love group: a fan joins it from the room's love group panel and sends its barrages,
 * the star edits it from their profile, each against what the stand-in server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveGroupTest {

    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"coin_count\": 1000, \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true},"
            + "{\"id\": 2002, \"star_id\": 2002, \"title\": \"Late songs\", \"live\": false}],"
            + "\"love_group_join_price\": 100, \"sensitive_words\": [\"spam\"],"
            + "\"love_groups\": [{\"id\": 2001, \"star_id\": 2001, \"group_name\": \"Moon Fans\", \"group_des\": \"Evening listeners\", \"status\": 1},"
            + "{\"id\": 2002, \"star_id\": 2002, \"group_name\": \"Star Fans\", \"group_des\": \"Late listeners\", \"status\": 1}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    /**
     * A fan's love group barrage is refused before they join; joining costs the join price and a
     * second join is refused; then the group's barrage is free and a common one costs a coin.
     */
    @Test
    public void fanJoinsTheStarsLoveGroupAndSendsItsBarrages() {
        String token = logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        MessageSendUtils.sendBarrage(room.get(), "hello stars", BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE);
        waitFor(() -> ShadowToast.showedToast("用户不是该主播粉丝"));

        LoveGroupInfoPopMenu panel = new LoveGroupInfoPopMenu(room.get());
        panel.refreshAndShow();
        panel.findViewById(R.id.btn_add_group).performClick();
        // Joined, the panel closes (its toast shares the app's one Toast, which a later prompt may take over).
        waitFor(() -> !panel.isShowing());
        assertEquals(900, coins(token));
        assertTrue(group(0).getAsJsonObject("members").has("3001"));
        // Joining again from the join panel (shown again, it would show a member's tasks, which
        // the app fetches before it opens the panel).
        panel.findViewById(R.id.btn_add_group).performClick();
        waitFor(() -> ShadowToast.showedToast("不能重复加入同一个真爱团！"));

        MessageSendUtils.sendBarrage(room.get(), "hello stars", BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE);
        MessageSendUtils.sendBarrage(room.get(), "hello all", BarrageMenu.BarrageType.COM_BARRAGE);
        waitFor(() -> server.state().getAsJsonArray("barrages").size() == 2);
        assertEquals(899, coins(token));
        assertEquals(2, server.state().getAsJsonArray("barrages").get(0).getAsJsonObject().get("type").getAsInt());
        room.pause().stop().destroy();
    }

    /** A common barrage carries the text as chat does: each sensitive word the app loaded is starred, every time it comes. */
    @Test
    public void aBarrageStarsEachSensitiveWord() {
        logIn("fan1");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SENSITIVE_WORD));
        waitFor(() -> Cache.getSensitiveWords() != null && Arrays.asList(Cache.getSensitiveWords()).contains("spam"));
        ActivityController<LiveActivity> room = openRoom("Star One");
        MessageSendUtils.sendBarrage(room.get(), "spam or spam", BarrageMenu.BarrageType.COM_BARRAGE);
        waitFor(() -> server.state().getAsJsonArray("barrages").size() == 1);
        assertEquals("**** or ****", server.state().getAsJsonArray("barrages").get(0).getAsJsonObject().get("content").getAsString());
        room.pause().stop().destroy();
    }

    /**
     * The star edits the group from their profile: it goes back under review, so a second edit is
     * refused until then, and another star's group name is refused too.
     */
    @Test
    public void starEditsTheLoveGroup() {
        logIn("star1");
        EditLoveGroupActivity edit = editScreen("Moon Fans");
        ((EditText) edit.findViewById(R.id.et_love_group_name)).setText("Moon Club");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> edit.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Moon Club", group(0).get("group_name").getAsString());
        assertEquals(0, group(0).get("status").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        EditLoveGroupActivity again = editScreen("Moon Club");
        ((EditText) again.findViewById(R.id.et_love_group_name)).setText("Moon Ring");
        again.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> again.getString(R.string.submit_fail_is_verifying).equals(ShadowToast.getTextOfLatestToast()));

        logIn("star2");
        EditLoveGroupActivity taken = editScreen("Star Fans");
        ((EditText) taken.findViewById(R.id.et_love_group_name)).setText("Moon Club");
        taken.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> taken.getString(R.string.submit_fail_name_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Star Fans", group(1).get("group_name").getAsString());
    }

    private JsonObject group(int index) {
        return server.state().getAsJsonArray("love_groups").get(index).getAsJsonObject();
    }

    /** The edit screen as the profile's love group row opens it, with the group's name; the star writes its description. */
    private static EditLoveGroupActivity editScreen(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLoveGroupActivity.class);
        intent.putExtra(EditLoveGroupActivity.LOVE_GROUP_NAME, name);
        EditLoveGroupActivity edit = Robolectric.buildActivity(EditLoveGroupActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_love_group_desc)).setText("Listeners of " + name);
        return edit;
    }
}
