package com.welnotix.android.home;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.StarFollowingMissionActivity;
import com.welnotix.android.activity.user.wealth.CoinMissionActivity;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The star-following mission: from the coin missions' "做任务", the new stars (fewer than 106000
 * beans had) are offered, all ticked, and followed with one button.
 */
@RunWith(RobolectricTestRunner.class)
public class StarFollowingMissionTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"New Star\", \"bean_count_total\": 1000},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Big Star\", \"bean_count_total\": 900000},"
            + "{\"id\": 2003, \"user_name\": \"star3\", \"nick_name\": \"Fresh Star\", \"bean_count_total\": 5000},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\"}],"
            + "\"tokens\": {\"fan-token\": 3001},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"live\": true}, {\"id\": 2002, \"star_id\": 2002, \"live\": true},"
            + " {\"id\": 2003, \"star_id\": 2003, \"live\": false}],"
            + "\"missions\": [{\"id\": \"add_following\", \"title\": \"Follow a star\", \"coin\": 20}]}");

    @Before
    public void logIn() {
        // The session the app restores at start from a saved token (BaseActivity binds BaseService).
        BaseService service = Robolectric.setupService(BaseService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.onBind(new Intent()));
        Cache.setAccessToken("fan-token");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        waitFor(UserUtils::isLoggedIn);
    }

    @Test
    public void theNewStarsOfferedAreFollowedWithOneButton() {
        ActivityController<StarFollowingMissionActivity> screen = openFromTheMissions();
        StarFollowingMissionActivity mission = screen.get();
        ListView stars = mission.findViewById(R.id.id_listview);
        assertTrue(text(stars).contains("New Star") && text(stars).contains("Fresh Star"));
        assertFalse(text(stars).contains("Big Star"));
        mission.findViewById(R.id.id_star_following).performClick();
        waitFor(() -> following().equals("[2003,2001]") || following().equals("[2001,2003]"));
        assertTrue(mission.isFinishing());
        screen.pause().stop().destroy();
    }

    /** With every star unticked the button only says a star must be followed, and nobody is followed. */
    @Test
    public void nothingTickedFollowsNobody() {
        ActivityController<StarFollowingMissionActivity> screen = openFromTheMissions();
        StarFollowingMissionActivity mission = screen.get();
        ViewGroup row = (ViewGroup) ((ListView) mission.findViewById(R.id.id_listview)).getChildAt(0);
        ((CheckBox) row.findViewById(R.id.id_star_name_left)).setChecked(false);
        ((CheckBox) row.findViewById(R.id.id_star_name_right)).setChecked(false);
        mission.findViewById(R.id.id_star_following).performClick();
        assertEquals(mission.getString(R.string.star_following_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(mission.isFinishing());
        assertEquals("[]", following());
        screen.pause().stop().destroy();
    }

    /** The coin missions' "做任务" of the following mission opens the offer, which shows the new stars. */
    private ActivityController<StarFollowingMissionActivity> openFromTheMissions() {
        ActivityController<CoinMissionActivity> missionsScreen = Robolectric.buildActivity(CoinMissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoinMissionActivity.class)).setup();
        CoinMissionActivity missions = missionsScreen.get();
        waitFor(() -> find(missions.getWindow().getDecorView(), missions.getString(R.string.do_task)) != null);
        find(missions.getWindow().getDecorView(), missions.getString(R.string.do_task)).performClick();
        Intent intent = shadowOf(missions).getNextStartedActivity();
        assertEquals(StarFollowingMissionActivity.class.getName(), intent.getComponent().getClassName());
        missionsScreen.pause().stop().destroy();
        ActivityController<StarFollowingMissionActivity> screen = Robolectric.buildActivity(StarFollowingMissionActivity.class, intent).setup();
        ListView stars = screen.get().findViewById(R.id.id_listview);
        waitFor(() -> text(stars).contains("New Star"));
        return screen;
    }

    private static Button find(View view, String words) {
        if (view instanceof Button && words.contentEquals(((TextView) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String following() {
        return server.state().getAsJsonArray("users").get(3).getAsJsonObject().get("following").toString();
    }
}
