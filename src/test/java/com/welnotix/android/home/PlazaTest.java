package com.welnotix.android.home;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.ChooseCityActivity;
import com.welnotix.android.activity.CompetitionMemberListActivity;
import com.welnotix.android.activity.HistoryActivity;
import com.welnotix.android.activity.HomePublicActivity;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.RoomListActivity;
import com.welnotix.android.activity.SearchActivity;
import com.welnotix.android.activity.StarListActivity;
import com.welnotix.android.adapter.RoomListAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.widget.dropdown.PullDownPanel;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;

/** The plaza tab of the main screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PlazaTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + "{\"id\": 2002, \"user_name\": \"star2\", \"nick_name\": \"Star Two\"},"
            + "{\"id\": 2003, \"user_name\": \"star3\", \"nick_name\": \"Star Three\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true, \"visitor_count\": 12, \"free_gift_count\": 3,"
            + "  \"province\": \"山东\", \"city\": \"济南\", \"latitude\": 36.65, \"longitude\": 117.0},"
            + " {\"id\": 2002, \"star_id\": 2002, \"title\": \"Morning talk\", \"live\": true, \"visitor_count\": 3, \"free_gift_count\": 9,"
            + "  \"province\": \"山东\", \"city\": \"青岛\", \"latitude\": 36.07, \"longitude\": 120.38},"
            + " {\"id\": 2003, \"star_id\": 2003, \"title\": \"Resting\", \"live\": false, \"province\": \"山东\", \"city\": \"济南\"}],"
            + "\"banners\": [{\"id\": 1, \"type\": 2, \"title\": \"Summer contest\", \"click_url\": \"http://127.0.0.1:9/contest.html\"}],"
            + "\"categories\": [{\"id\": 7, \"title\": \"Summer contest finals\", \"link_url\": \"http://127.0.0.1:9/finals.html\", \"room_ids\": [2002, 2003]}]}");

    @Test
    public void aPosterOfThePlazaOpensItsPage() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        waitFor(() -> main.findViewById(R.id.sib_rectangle) != null);
        ViewGroup banner = main.findViewById(R.id.sib_rectangle);
        waitFor(() -> find(banner, ImageView.class) != null);
        System.out.println("plaza shows:" + text(main.findViewById(R.id.main_viewpager)));
        ImageView poster = find(banner, ImageView.class);
        long now = SystemClock.uptimeMillis();
        poster.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        poster.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(BannerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/contest.html", page.getStringExtra("click_url"));
        screen.pause().stop().destroy();
    }

    /** The poster's page, on the app's own host, gets the signed-in user's token; a site it links to does not. */
    @Test
    public void onlyThePostersOwnPageGetsTheUsersToken() throws Exception {
        String token = UserSystemAPI.login("star1", "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        ActivityController<BannerActivity> screen = Robolectric.buildActivity(BannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("click_url", "http://127.0.0.1:9/contest.html")).setup();
        WebView web = screen.get().findViewById(R.id.id_web_view);
        ReactJSObject bridge = (ReactJSObject) shadowOf(web).getJavascriptInterface(ReactJSObject.JSOBJECT_NAME);
        assertTrue(askForToken(bridge).contains(token));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.elsewhere.example/news.html");
        assertFalse(askForToken(bridge).contains(token));
        screen.pause().stop().destroy();
    }

    /** The poster's page asks for the user of a visitor who has not signed in and is told no one is. */
    @Test
    public void aPageAskingForTheUserOfAVisitorIsToldNoOneIsSignedIn() {
        ActivityController<BannerActivity> screen = Robolectric.buildActivity(BannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("click_url", "http://127.0.0.1:9/contest.html")).setup();
        ReactJSObject bridge = (ReactJSObject) shadowOf((WebView) screen.get().findViewById(R.id.id_web_view)).getJavascriptInterface(ReactJSObject.JSOBJECT_NAME);
        assertEquals("{\"code\":" + ReactJSObject.RESULT_CODE_UNLOGIN + "}", bridge.callNative("{\"action\": \"get_user_info\"}"));
        screen.pause().stop().destroy();
    }

    /** The page's get_token call, made on a thread of its own as the WebView's bridge makes it. */
    private static String askForToken(ReactJSObject bridge) throws Exception {
        FutureTask<String> answer = new FutureTask<String>(() -> bridge.callNative("{\"action\": \"get_token\"}"));
        new Thread(answer).start();
        waitFor(answer::isDone);
        return answer.get();
    }

    @Test
    public void historyShowsTheRoomsWatchedAsTheyAreNowAndIsCleared() {
        // Watch a room, opened as the room lists open it; then its star ends the show.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomListAdapter rows = new RoomListAdapter(host);
        rows.setResult(PublicAPI.getRoomById(2001).executeSync());
        rows.getView(0, null, new FrameLayout(host)).performClick();
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        waitFor(() -> "Star One".contentEquals(((TextView) room.get().findViewById(R.id.id_live_star_name)).getText()));
        room.get().finish();
        ShadowLooper.idleMainLooper();
        room.pause().stop().destroy();
        String starToken = UserSystemAPI.login("star1", "secret1").executeSync().getData().getAccessToken();
        assertEquals(ResultCode.SUCCESS.getCode(), LiveAPI.stopLive(starToken, 2001).executeSync().getCode());

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        waitFor(() -> screen.get().findViewById(R.id.img_plaza_action_history_look) != null);
        screen.get().findViewById(R.id.img_plaza_action_history_look).performClick();
        Intent historyIntent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), historyIntent.getComponent().getClassName());
        ActivityController<HistoryActivity> historyScreen = Robolectric.buildActivity(HistoryActivity.class, historyIntent).setup();
        HistoryActivity history = historyScreen.get();
        View list = history.findViewById(R.id.id_fragment_history_look);
        waitFor(() -> text(list).contains("Star One") && text(list).contains("正在休息"));
        System.out.println("history shows:" + text(list));
        history.getActionBarController().getShareButton().performClick();
        assertFalse(text(list).contains("Star One"));
        assertNull(Cache.getRecentlyViewStarList());
        historyScreen.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void nearbyRoomsComeNearestFirstAndACityIsChosenFromTheCitiesWithLiveRooms() {
        LocationClient.setLocation(new BDLocation(BDLocation.TypeGpsLocation, 36.67, 116.99, "山东省", "济南市", "历下区", ""));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        waitFor(() -> main.findViewById(R.id.plaza_view_pager) != null);
        ((ViewPager) main.findViewById(R.id.plaza_view_pager)).setCurrentItem(1);
        waitFor(() -> main.findViewById(R.id.id_lbs_room_recycler_view) != null && text(main.findViewById(R.id.id_lbs_room_recycler_view)).contains("Star Two"));
        String nearby = text(main.findViewById(R.id.id_lbs_room_recycler_view));
        System.out.println("nearby shows:" + nearby);
        assertTrue(nearby.indexOf("Star One") < nearby.indexOf("Star Two"));
        assertFalse(nearby.contains("Star Three"));

        // The province strip's last entry, "更多", opens the city chooser.
        RecyclerView strip = ((UltimateRecyclerView) main.findViewById(R.id.id_lbs_top_listView)).mRecyclerView;
        strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        strip.getLayoutManager().findViewByPosition(strip.getAdapter().getItemCount() - 1).findViewById(R.id.id_lbs_top_img).performClick();
        ShadowActivity.IntentForResult chooserIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseCityActivity.class.getName(), chooserIntent.intent.getComponent().getClassName());
        ActivityController<ChooseCityActivity> chooserScreen = Robolectric.buildActivity(ChooseCityActivity.class, chooserIntent.intent).setup();
        ChooseCityActivity chooser = chooserScreen.get();
        ListView cities = chooser.findViewById(R.id.city_list_view);
        waitFor(() -> cities.getAdapter().getCount() == 3);
        View qingdao = cities.getAdapter().getView(2, null, cities);
        assertEquals(" [青岛] [1人]", text(qingdao));
        qingdao.performClick();
        shadowOf(main).receiveResult(chooserIntent.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        chooserScreen.pause().stop().destroy();

        Intent cityIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(HomePublicActivity.class.getName(), cityIntent.getComponent().getClassName());
        ActivityController<HomePublicActivity> cityScreen = Robolectric.buildActivity(HomePublicActivity.class, cityIntent).setup();
        waitFor(() -> text(cityScreen.get().findViewById(R.id.id_lbs_room_recycler_view)).contains("Star Two"));
        assertFalse(text(cityScreen.get().findViewById(R.id.id_lbs_room_recycler_view)).contains("Star One"));
        cityScreen.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void theFreeGiftSectionsMoreOpensItsStarList() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        waitFor(() -> main.findViewById(R.id.recycler_view) != null && text(main.findViewById(R.id.recycler_view)).contains("Star One"));
        // Scroll down to the free-gift section ("人气女神").
        RecyclerView plaza = ((UltimateRecyclerView) main.findViewById(R.id.recycler_view)).mRecyclerView;
        for (int i = 0; i < plaza.getAdapter().getItemCount() && find(plaza, "人气女神") == null; i++) {
            plaza.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        // The free-gift section's "更多" opens its star list: the live rooms by free gifts had.
        ((View) find(plaza, "人气女神").getParent()).findViewById(R.id.show_tag_title).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(StarListActivity.class.getName(), listIntent.getComponent().getClassName());
        ActivityController<StarListActivity> listScreen = Robolectric.buildActivity(StarListActivity.class, listIntent).setup();
        View list = listScreen.get().findViewById(R.id.recycler_view);
        waitFor(() -> text(list).contains("Star One"));
        assertTrue(text(list).indexOf("Star Two") < text(list).indexOf("Star One"));
        listScreen.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void searchFindsStarsByNameAndByIdAndKeepsItsHistory() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        waitFor(() -> main.findViewById(R.id.img_plaza_action_search) != null);
        main.findViewById(R.id.img_plaza_action_search).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        screen.pause().stop().destroy();

        ActivityController<SearchActivity> searchScreen = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup();
        SearchActivity search = searchScreen.get();
        EditText words = search.findViewById(R.id.et_search_action_bar);
        View results = search.findViewById(R.id.result);
        words.setText("Two");
        waitFor(() -> text(results).contains("Star Two"));
        assertFalse(text(results).contains("Star One"));
        // Opening a result keeps the words in the search history.
        View row = find(results, "Star Two");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        assertEquals(LiveActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        words.setText("2001");
        waitFor(() -> text(results).contains("Star One"));
        assertFalse(text(results).contains("Star Two"));
        searchScreen.pause().stop().destroy();

        ActivityController<SearchActivity> againScreen = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup();
        View history = againScreen.get().findViewById(R.id.id_history_search);
        assertTrue(text(history).contains("搜索历史") && text(history).contains("Two"));
        againScreen.pause().stop().destroy();
    }

    /** A competition in play, opened as the plaza's match strip opens it, lists its rooms; its banner opens its page. */
    @Test
    public void aCompetitionListsItsRooms() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionMemberListActivity.class);
        intent.putExtra("title", "Summer contest");
        intent.putExtra("id", 7L);
        intent.putExtra("click_url", "http://127.0.0.1:9/contest.html");
        ActivityController<CompetitionMemberListActivity> screen = Robolectric.buildActivity(CompetitionMemberListActivity.class, intent).setup();
        CompetitionMemberListActivity competition = screen.get();
        View list = competition.findViewById(R.id.tag_star_list_view);
        waitFor(() -> text(list).contains("Star Two") && text(list).contains("Star Three"));
        assertFalse(text(list).contains("Star One"));
        assertEquals("Summer contest finals", competition.getActionBarController().getTitleText().getText().toString());
        competition.findViewById(R.id.id_banner_iv).performClick();
        assertEquals("http://127.0.0.1:9/finals.html", shadowOf(competition).getNextStartedActivity().getStringExtra("click_url"));
        screen.pause().stop().destroy();
    }

    @Test
    public void aRoomListOpenedAgainWithinFiveMinutesShowsItsKeptRoomsWithNoLoadingPrompt() {
        RoomListType.FAST_FAV_STAR_SORT.setSubTypes(new String[] {"0", "true", null, null});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomListActivity.class);
        intent.putExtra(RoomListActivity.INTENT_KEY_ROOM_TYPE, RoomListType.FAST_FAV_STAR_SORT);
        ActivityController<RoomListActivity> first = Robolectric.buildActivity(RoomListActivity.class, intent).setup();
        waitFor(() -> RoomResultUtils.getCachedRoomList(RoomListType.FAST_FAV_STAR_SORT) != null && !PromptUtils.isLoadingShowing());
        first.pause().stop().destroy();

        ActivityController<RoomListActivity> again = Robolectric.buildActivity(RoomListActivity.class, intent).setup();
        assertFalse(PromptUtils.isLoadingShowing());
        again.pause().stop().destroy();
    }

    @Test
    public void aRoomListLeftBehindAnotherOfOtherTypeRefreshesItsOwnType() {
        RoomListType.FAST_FAV_STAR_SORT.setSubTypes(new String[] {"0", "true", null, null});
        RoomListType.LATEST.setSubTypes(new String[] {"0"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomListActivity.class);
        intent.putExtra(RoomListActivity.INTENT_KEY_ROOM_TYPE, RoomListType.FAST_FAV_STAR_SORT);
        ActivityController<RoomListActivity> first = Robolectric.buildActivity(RoomListActivity.class, intent).setup();
        waitFor(() -> RoomResultUtils.getCachedRoomList(RoomListType.FAST_FAV_STAR_SORT) != null && !PromptUtils.isLoadingShowing());
        first.pause().stop();
        intent.putExtra(RoomListActivity.INTENT_KEY_ROOM_TYPE, RoomListType.LATEST);
        ActivityController<RoomListActivity> second = Robolectric.buildActivity(RoomListActivity.class, intent).setup();
        waitFor(() -> RoomResultUtils.getCachedRoomList(RoomListType.LATEST) != null && !PromptUtils.isLoadingShowing());
        second.pause().stop().destroy();

        Cache.remove(RoomListType.FAST_FAV_STAR_SORT.getIdentifier());
        Cache.remove(RoomListType.LATEST.getIdentifier());
        first.start().resume();
        first.get().onRefresh();
        waitFor(() -> RoomResultUtils.getCachedRoomList(RoomListType.FAST_FAV_STAR_SORT) != null
                || RoomResultUtils.getCachedRoomList(RoomListType.LATEST) != null);
        assertNotNull(RoomResultUtils.getCachedRoomList(RoomListType.FAST_FAV_STAR_SORT));
        assertNull(RoomResultUtils.getCachedRoomList(RoomListType.LATEST));
        first.pause().stop().destroy();
    }

    @Test
    public void aPullDownPanelGetsNoMoreNotificationsOnceItsScreenIsClosed() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.get().setContentView(new PullDownPanel(screen.get(), null));
        assertTrue(DataChangeNotification.getInstance().hasObserver(IssueKey.ISSUE_TONGLE_SELECT_PANEL_NOTIFY));
        screen.pause().stop().destroy();
        assertFalse(DataChangeNotification.getInstance().hasObserver(IssueKey.ISSUE_TONGLE_SELECT_PANEL_NOTIFY));
    }

    /** The nearby page (search's nearby entry) on a phone that gets no location fix: no loading prompt stays, its no-location state shows. */
    @Test
    public void theNearbyPageWithNoLocationFixDropsItsLoadingPrompt() {
        LocationClient.setLocation(new BDLocation(167, 0, 0, null, null, null, null));
        ActivityController<HomePublicActivity> nearby = Robolectric.buildActivity(HomePublicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePublicActivity.class).putExtra("intent_id", 4).putExtra("category_type", true)).setup();
        waitFor(() -> !PromptUtils.isLoadingShowing());
        assertTrue(nearby.get().findViewById(R.id.id_no_data_state).isShown());
        LocationClient.setLocation(null);
        nearby.pause().stop().destroy();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
