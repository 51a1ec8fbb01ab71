package com.welnotix.android.user;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.restoreSession;
import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.user.my.MyMountActivity;
import com.welnotix.android.activity.user.my.MyTagStarsActivity;
import com.welnotix.android.fragment.main.MyGuardFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The pages a user reaches from the mine tab, the favourites tab and the plaza: records with a
 * star's live totals, prerogatives and M privilege, an agent's stars, the mounts held (one put in
 * use), a managed room left, the guarded stars, and favourite tags with the stars that carry them. The stand-in server holds star 2001 (agent 4001's, one
 * two-hour show and 500 beans of gifts this month), fan 3001 (super VIP, M1 with one silver medal,
 * two mounts, an admin of room 2001, a guard of room 2002 and formerly of room 2001) and agent 4001.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    private static final long MONTH_START = monthStart();
    private static final long FAR = 4102444800000L;

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 2001, \"nick_name\": \"Star One\", \"pic\": \"\", \"bean_count\": 500, \"broker_id\": 4001,"
            + "   \"live_sessions\": [{\"start\": " + (MONTH_START + 3600000) + ", \"end\": " + (MONTH_START + 3 * 3600000) + ", \"memes\": 30}]},"
            + "  {\"id\": 2002, \"nick_name\": \"Star Two\", \"pic\": \"\"},"
            + "  {\"id\": 3001, \"nick_name\": \"Fan One\", \"pic\": \"\", \"vip\": 2, \"vip_expires\": " + FAR + ", \"m_vip\": 1,"
            + "   \"medals\": {\"5\": 0}, \"cars\": {\"1\": " + FAR + ", \"2\": " + FAR + ", \"curr\": 1}},"
            + "  {\"id\": 4001, \"nick_name\": \"Agent One\", \"pic\": \"\", \"broker\": {\"bank_acc_name\": \"Agent One\"}}],"
            + "\"tokens\": {\"star-token\": 2001, \"fan-token\": 3001, \"agent-token\": 4001},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"live\": true, \"tags\": [\"music\"], \"admins\": [3001],"
            + "             \"guards\": [3001], \"guard_expires\": {\"3001\": " + (MONTH_START - 1) + "}},"
            + "            {\"id\": 2002, \"star_id\": 2002, \"live\": true, \"tags\": [\"dance\"], \"guards\": [3001]}],"
            + "\"gift_records\": [{\"time\": " + (MONTH_START + 2 * 3600000) + ", \"from_user_id\": 3001, \"to_user_id\": 2001, \"cost\": 500}],"
            + "\"privileges\": [{\"id\": 1, \"title\": \"Purple name\", \"order\": 1, \"vip\": 1},"
            + "                 {\"id\": 2, \"title\": \"Royal seat\", \"order\": 2, \"vip\": 3}],"
            + "\"medals\": [{\"id\": 5, \"name\": \"Silver M\", \"is_mvip\": true, \"grade\": 2}],"
            + "\"mounts\": [{\"id\": 1, \"name\": \"Red Racer\", \"price\": 300}, {\"id\": 2, \"name\": \"Blue Cruiser\", \"price\": 300}]}");

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void close() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountTest.settle();
        Cache.remove(ObjectCacheID.MOUNT_MALL);
    }

    @Test
    public void aStarsRecordsShowTheMonthsLiveTotals() {
        restoreSession("star-token");
        Activity main = mineTab();
        main.findViewById(R.id.id_my_assets_layout).performClick();
        Activity records = next(main);
        assertEquals(View.VISIBLE, records.findViewById(R.id.id_my_assets_star_layout).getVisibility());
        records.findViewById(R.id.id_my_assets_live_record_layout).performClick();
        Activity live = next(records);
        waitFor(() -> text(live.getWindow().getDecorView()).contains("2.00"));
        String shown = text(live.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[500]") && shown.contains("[30]") && shown.contains("[1]"));
    }

    @Test
    public void prerogativesFollowTheVipAndMPrivilegeCountsTheMedals() {
        restoreSession("fan-token");
        Activity main = mineTab();
        main.findViewById(R.id.id_my_privilege_layer).performClick();
        Activity prerogatives = next(main);
        waitFor(() -> text(prerogatives.getWindow().getDecorView()).contains("功能特权 (1/2)"));
        assertTrue(text(prerogatives.getWindow().getDecorView()).contains("Royal seat"));

        prerogatives.findViewById(R.id.btn_m_prerogative).performClick();
        Activity privilege = next(prerogatives);
        // M1 needs three silver or gold medals for M2; one is held.
        String hint = privilege.getString(R.string.m_privilege_upgrade_silver_hint, 2, privilege.getString(R.string.m_level_2));
        waitFor(() -> withText(privilege.getWindow().getDecorView(), hint) != null);
        assertShipped(privilege.findViewById(R.id.id_m_privilege_webview));

        prerogatives.findViewById(R.id.btn_badge_atta).performClick();
        Activity badges = next(prerogatives);
        assertShipped(badges.findViewById(R.id.id_layout_webView));
    }

    /** The page the web view loads is one of the app's assets, as file:///android_asset/ reads them. */
    private static void assertShipped(View webView) {
        String url = shadowOf((WebView) webView).getLastLoadedUrl();
        String asset = url.replaceFirst("^file:///android_asset/", "").replaceFirst("\\?.*$", "");
        try (InputStream page = webView.getContext().getAssets().open(asset)) {
            assertTrue(url, page.read() != -1);
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    @Test
    public void anAgentSeesTheirStarsTotals() {
        restoreSession("agent-token");
        Activity main = mineTab();
        main.findViewById(R.id.id_agent_layout).performClick();
        Activity agent = next(main);
        waitFor(() -> text(agent.getWindow().getDecorView()).contains("ID : 2001"));
        String shown = text(agent.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[500]") && shown.contains("[2]"));
        assertFalse(shown.contains("ID : 2002"));
    }

    @Test
    public void aMountHeldIsPutInUseAndStoppedAgain() {
        restoreSession("fan-token");
        // The app loads the mount catalogue at start; SimpleInfoFragment opens the page without extras.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MOUNTS));
        waitFor(() -> Cache.getMountMall() != null);
        MyMountActivity mounts = open(MyMountActivity.class);
        ZrcListView list = mounts.findViewById(R.id.refresh_load_list_view);
        // the header, two mounts, the footer
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && row(list, 1).findViewById(R.id.id_set_default).getVisibility() == View.VISIBLE);

        row(list, 1).findViewById(R.id.id_set_default).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sure).performClick();
        waitFor(() -> server.user(3001).getAsJsonObject("cars").get("curr").getAsLong() == 2);
        waitFor(() -> row(list, 1).findViewById(R.id.id_unset_mount).getVisibility() == View.VISIBLE);

        row(list, 1).findViewById(R.id.id_unset_mount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sure).performClick();
        waitFor(() -> !server.user(3001).getAsJsonObject("cars").has("curr"));
    }

    @Test
    public void favouriteTagsArePickedAndFindTheirStars() {
        restoreSession("fan-token");
        // The plaza's tag button opens it without extras.
        MyTagStarsActivity stars = open(MyTagStarsActivity.class);
        stars.findViewById(R.id.id_action_view).performClick();
        Activity edit = next(stars);
        GridView tags = edit.findViewById(R.id.grid_view);
        waitFor(() -> tags.getAdapter().getCount() == 2);
        edit.findViewById(R.id.id_btn_next).performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            View tag = tags.getAdapter().getView(i, null, tags);
            if (withText(tag, "music") != null) tag.performClick();
        }
        edit.findViewById(R.id.id_btn_next).performClick();
        waitFor(edit::isFinishing);
        assertEquals("music", server.user(3001).getAsJsonArray("labels").get(0).getAsString());

        shadowOf(stars).receiveResult(shadowOf(stars).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Until then it showed stars of random tags; now only those of the tag picked.
        waitFor(() -> !text(stars.getWindow().getDecorView()).contains("Star Two")
                && text(stars.getWindow().getDecorView()).contains("Star One"));
    }

    @Test
    public void aManagedRoomIsLeftFromTheFavouritesTab() {
        restoreSession("fan-token");
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        waitFor(() -> main.findViewById(R.id.id_tab_my_manage) != null);
        main.findViewById(R.id.id_tab_my_manage).performClick();
        ListView[] managed = new ListView[1];
        waitFor(() -> (managed[0] = listShowing(main.getWindow().getDecorView(), "Star One")) != null);

        View row = managed[0].getAdapter().getView(0, null, managed[0]);
        shadowOf(row).getOnLongClickListener().onLongClick(row);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.remove_manage)).performClick();
        waitFor(() -> server.state().getAsJsonArray("rooms").get(0).getAsJsonObject().getAsJsonArray("admins").size() == 0);
        waitFor(() -> listShowing(main.getWindow().getDecorView(), "Star One") == null);
    }

    @Test
    public void aGuardedStarIsListedInTheFavouritesTabTillTheGuardEnds() {
        restoreSession("fan-token");
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        waitFor(() -> main.findViewById(R.id.id_tab_my_guard) != null);
        main.findViewById(R.id.id_tab_my_guard).performClick();
        View guarded = fragmentView(main.getSupportFragmentManager(), MyGuardFragment.class);
        waitFor(() -> text(guarded).contains("Star Two"));
        // The guard of room 2001 ended before this month.
        assertFalse(text(guarded).contains("Star One"));
    }

    /** A pull of the mount list by a few pixels over several moves, let go, starts no refresh. */
    @Test
    public void aShortPullOfTheMountListStartsNoRefresh() {
        restoreSession("fan-token");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MOUNTS));
        waitFor(() -> Cache.getMountMall() != null);
        ZrcListView list = open(MyMountActivity.class).findViewById(R.id.refresh_load_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && !list.isRefreshing());
        float y = 10 + ViewConfiguration.get(list.getContext()).getScaledTouchSlop() + 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE, 10, y + 2 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, y + 6, 0));
        assertFalse(list.isRefreshing());
    }

    // ---------------------------------------------------------------- helpers

    /** The view of the first fragment of type under manager, its fragments' included. */
    private static View fragmentView(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
            View found = fragment.isAdded() ? fragmentView(fragment.getChildFragmentManager(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The main screen on its mine tab, as the bottom bar opens it. */
    private Activity mineTab() {
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.id_my_assets_layout) != null);
        return main;
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        screens.add(screen);
        return screen.get();
    }

    private <T extends Activity> T next(Activity from) {
        ActivityController<T> screen = openNext(from);
        screens.add(screen);
        return screen.get();
    }

    /** The list under view whose first row shows text, or null. */
    private static ListView listShowing(View view, String text) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0) {
            ListView list = (ListView) view;
            View first = list.getAdapter().getView(0, null, list);
            if (first != null && text(first).contains(text)) return list;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listShowing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The mount list's row at index as its adapter draws it. */
    private static View row(ZrcListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static long monthStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
