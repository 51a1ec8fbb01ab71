package com.welnotix.android.live;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.live.LiveSession.logIn;
import static com.welnotix.android.live.LiveSession.openRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.utils.EmotionLoader;
import com.welnotix.android.wxapi.dialog.ShareSelectDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** What a star's room loads beside its show: the chat's emotion pack, the star PK over the picture, the share prompt, the recharge bulletins. */
@RunWith(RobolectricTestRunner.class)
public class RoomExtrasTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\","
            + " \"share_award_days\": {\"1\": \"2020-01-01\"}}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"pk_room_id\": 2002, \"pk_total\": 1000, \"pk_start\": 1700000000000},"
            + "{\"id\": 2002, \"star_id\": 2002, \"title\": \"Late songs\", \"live\": true}],"
            + "\"bulletins\": [{\"type\": 2, \"title\": \"Double coins this week\", \"url\": \"http://127.0.0.1/recharge\"}],"
            + "\"gift_records\": [{\"time\": 1700000100000, \"from_user_id\": 3001, \"to_user_id\": 2002, \"room_id\": 2002, \"gift_id\": 11, \"count\": 3, \"cost\": 300}]}");

    /**
     * The room fetches the emotion pack and unpacks a picture for each code of the chat's three
     * emotion sets, by the names the chat looks them up by; and shows the star PK with the rival's
     * coins.
     */
    @Test
    public void roomUnpacksTheEmotionPackAndShowsTheStarPk() throws ReflectiveOperationException {
        // The loader is the app's singleton, made for an earlier test's files folder: the room
        // makes it anew.
        Field loader = EmotionLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
        ActivityController<LiveActivity> room = openRoom("Star One");
        waitFor(() -> EmotionLoader.getInstance().isLoaded());
        File emotions = new File(ShowConfig.getEmotionDir());
        assertEquals(80 + 36 + 37, emotions.list((dir, name) -> name.endsWith(".gif")).length);
        assertNotNull(BitmapFactory.decodeFile(new File(emotions, "gif_vip_expression_36.gif").getPath()));
        View pk = room.get().findViewById(R.id.id_star_pk_widget);
        waitFor(() -> pk.getVisibility() == View.VISIBLE && text(pk).contains("300ML"));
        room.pause().stop().destroy();
    }

    /** A signed-in viewer who has a share award left today sees the share prompt over the room's menu. */
    @Test
    public void shareAwardLeftTodayShowsTheSharePrompt() {
        logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        View prompt = room.get().findViewById(R.id.id_new_share_message);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        room.pause().stop().destroy();
    }

    /**
     * A signed-in viewer's tap on the room's menu opens the share dialog, which the app can find
     * again to close it, with each target's name under its icon.
     */
    @Test
    public void theRoomsMenuOpensTheShareDialog() {
        logIn("fan1");
        ActivityController<LiveActivity> room = openRoom("Star One");
        room.get().findViewById(R.id.id_live_title).findViewById(R.id.id_menu).performClick();
        ShareSelectDialog dialog = ShareSelectDialog.getInstance();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        GridView targets = dialog.findViewById(R.id.id_share_select);
        assertTrue(text(targets.getAdapter().getView(0, null, targets)).contains(room.get().getString(R.string.qq)));
        dialog.dismiss();
        room.pause().stop().destroy();
    }

    /** The recharge bulletins the app loads at its start show in the chat of a room a signed-in viewer opens. */
    @Test
    public void rechargeBulletinsShowInTheRoomsChat() {
        logIn("fan1");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PUBLIC_INFO));
        waitFor(() -> Cache.getRechargeAward() != null);
        ActivityController<LiveActivity> room = openRoom("Star One");
        ListView chat = room.get().findViewById(R.id.integrated_channels_chat_window);
        waitFor(() -> {
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < chat.getAdapter().getCount(); i++) {
                rows.append(text(chat.getAdapter().getView(i, null, chat)));
            }
            return rows.toString().contains("Double coins this week");
        });
        room.pause().stop().destroy();
    }
}
