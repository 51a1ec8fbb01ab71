package com.welnotix.android.home;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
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
            + "\"families\": [{\"id\": 1, \"family_name\": \"Night Family\", \"badge_name\": \"NF\", \"leader_id\": 2001, \"members\": [2001, 3001]}],"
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

    /** The family page of the tab, opened while logged out, lists the family's stars once the user logs in. */
    @Test
    public void theFamilyPageListsItsStarsAfterLogIn() {
        BaseService service = Robolectric.setupService(BaseService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.onBind(new Intent()));
        UserUtils.clearUserData(false);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ViewPager mainPages = mainScreen.get().findViewById(R.id.main_viewpager);
        mainPages.setCurrentItem(1);
        ViewPager favPages = mainPages.findViewById(R.id.content_viewpager);
        favPages.setCurrentItem(1);

        Cache.setAccessToken("fav-token");
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_WHEN_APP_START, "fav-token"));
        waitFor(() -> text(((FragmentPagerAdapter) favPages.getAdapter()).getItem(1).getView()).contains("Star One"));
        mainScreen.pause().stop().destroy();
    }

    /** After a swipe to the guard list, the favourites button of the tab brings the favourites list back. */
    @Test
    public void theFavouritesButtonWorksAfterASwipe() {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ViewPager mainPages = mainScreen.get().findViewById(R.id.main_viewpager);
        mainPages.setCurrentItem(1);
        ViewPager favPages = mainPages.findViewById(R.id.content_viewpager);
        View starPage = ((FragmentPagerAdapter) favPages.getAdapter()).getItem(0).getView();
        ViewPager starPages = starPage.findViewById(R.id.content_viewpager);
        starPages.setCurrentItem(1);
        starPage.findViewById(R.id.id_tab_my_fav).performClick();
        assertEquals(0, starPages.getCurrentItem());
        mainScreen.pause().stop().destroy();
    }

    /** The tab bar lights the favourites tab once the pager slides over to it, as the plaza asks it to. */
    @Test
    public void theFavouritesTabLightsUpAfterThePagerSlidesToIt() {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = mainScreen.get();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SWITCH_MAIN_TAB, 1);
        waitFor(() -> ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem() == 1);
        View favTab = ((ViewGroup) main.findViewById(R.id.sliding_tab)).getChildAt(1);
        assertEquals(main.getResources().getColor(R.color.color_main_bottom_item_select),
                ((TextView) favTab.findViewById(R.id.tab_text)).getCurrentTextColor());
        mainScreen.pause().stop().destroy();
    }
}
