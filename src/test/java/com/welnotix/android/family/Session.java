package com.welnotix.android.family;

import static com.welnotix.android.Screens.findText;
import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the family, friend and rank tests share: a user's session as the app restores it from a
 * saved token, the screens opened in it (closed at the end), finding and clicking what a screen
 * shows, and the stand-in server's state.
 */
final class Session {

    private final StubServerRule server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    Session(StubServerRule server) {
        this.server = server;
    }

    /** The app's start with a saved token (LauncherController): it fetches the user's info, family and friends. */
    void logIn(String token) {
        // BaseActivity binds BaseService and loads its data once it is connected.
        BaseService service = Robolectric.setupService(BaseService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.onBind(new Intent()));
        // nobody else's session from an earlier test
        UserUtils.clearUserData(false);
        Cache.setAccessToken(token);
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_WHEN_APP_START, token));
        waitFor(() -> UserUtils.isLoggedIn() && token.equals(UserUtils.getAccessToken()));
        waitFor(() -> Cache.contains(ObjectCacheID.FRIEND_LIST));
        if (UserUtils.getUserInfo().getData().getFamily() != null) {
            waitFor(() -> Cache.getMyFamily() != null);
        }
    }

    /** Closes the screens and ends the session, as logging out does. */
    void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        UserUtils.clearUserData(false);
        Application.getInstance().releaseResources();
    }

    /**
     * Opens the screen as a device shows it: on top, its window has the focus before the answers
     * to the requests it sends come in (some screens drop answers that come without it).
     */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        // as on a device, screens that finished are gone
        screens.removeIf(screen -> screen.get().isFinishing() && screen.pause().stop().destroy() != null);
        List<Runnable> requests = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<T> controller;
        try {
            controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                    .setup().windowFocusChanged(true);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        requests.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        screens.add(controller);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    /** Opens the screen that from starts next (waiting for it), with the intent it built; it must be of type. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return open(type, intent);
    }

    /** The server's state as its data file holds it. */
    JsonObject state() {
        try (FileReader reader = new FileReader(server.getDataFile())) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The state's entry of list with that id. */
    JsonObject entry(String list, long id) {
        for (com.google.gson.JsonElement element : state().getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " " + id);
    }

    /** Clicks the index-th action of the screen's action bar (in the order the screen adds them). */
    static void clickAction(Activity activity, int index) {
        View action = ((ViewGroup) activity.findViewById(R.id.linear_abc_action)).getChildAt(index);
        assertTrue("action " + index + " hidden", action.getVisibility() == View.VISIBLE);
        action.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the row of list that shows text (a touch down and up at its middle), so the list tells
     * the row's position itself: its children also hold the refresh header while it shows.
     */
    static void clickItem(ZrcListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text)) {
                float x = (row.getLeft() + row.getRight()) / 2f;
                float y = (row.getTop() + row.getBottom()) / 2f;
                list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Confirms the standard dialog shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    static void click(Activity activity, String text) {
        Screens.click(activity.getWindow().getDecorView(), text);
    }
}
