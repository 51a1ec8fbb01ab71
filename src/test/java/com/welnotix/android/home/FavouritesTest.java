package com.welnotix.android.home;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.FollowedStarUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A logged-in fan follows a star with the follow button of the star's zone, and the star then
 * shows in the favourites tab (tab 1, FavFragment) of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"tokens\": {\"fav-token\": 3001},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"visitor_count\": 12}]}");

    @Test
    public void aFollowedStarShowsInTheFavourites() {
        // The session the app restores at start from a saved token (BaseActivity binds BaseService).
        BaseService service = Robolectric.setupService(BaseService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.onBind(new Intent()));
        Cache.setAccessToken("fav-token");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        waitFor(UserUtils::isLoggedIn);

        // The star's zone, opened as the room and chat screens open it, and its follow button.
        Intent zoneIntent = new Intent(RuntimeEnvironment.getApplication(), UserZoneActivity.class);
        zoneIntent.putExtra("from_user_name", "Star One");
        zoneIntent.putExtra("from_user_id", 2001L);
        zoneIntent.putExtra("from_user_pic_url", "");
        ActivityController<UserZoneActivity> zoneScreen = Robolectric.buildActivity(UserZoneActivity.class, zoneIntent).setup();
        UserZoneActivity zone = zoneScreen.get();
        // The button acts on the star's archive, which says the star is live once it has come.
        waitFor(() -> zone.getString(R.string.zone_is_living).contentEquals(((TextView) zone.findViewById(R.id.txt_live)).getText()));
        zone.findViewById(R.id.id_follow_layout).performClick();
        waitFor(() -> FollowedStarUtils.isFollowedStar(2001));
        zoneScreen.pause().stop().destroy();

        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = mainScreen.get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        waitFor(() -> text(main.findViewById(R.id.main_viewpager)).contains("Star One"));
        System.out.println("favourites show:" + text(main.findViewById(R.id.main_viewpager)));
        mainScreen.pause().stop().destroy();
    }
}
