package com.welnotix.android.shop;

import static com.welnotix.android.Screens.findText;
import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.Application;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the shop, wealth and pay tests share: the session the app restores at start from a saved
 * token, the screens a test opened (closed again by close()), what a screen shows, and the user as
 * the stand-in server's data file holds it.
 */
final class ShopSession {

    private final StubServerRule server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    ShopSession(StubServerRule server) {
        this.server = server;
    }

    /** The session the app restores at start from a saved token: it fetches the user's info. */
    void logIn(String token) {
        // BaseActivity binds BaseService and loads its data once it is connected.
        BaseService service = Robolectric.setupService(BaseService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.onBind(new Intent()));
        Cache.setAccessToken(token);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        waitFor(() -> UserUtils.isLoggedIn());
    }

    void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        UserUtils.clearUserData(false);
        Cache.remove(ObjectCacheID.MOUNT_MALL);
        Cache.remove(ObjectCacheID.PROPERTIES_LIST);
        Application.getInstance().releaseResources();
    }

    /** The screen started with intent (its class set), created, started and resumed. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        screens.add(controller);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    /** The screen that from started last, opened with the intent it was started with. */
    <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
        return open(type, intent);
    }

    /** The user's object in the stand-in server's data file. */
    JsonObject stateUser(long id) throws IOException {
        return stateUser(state(), id);
    }

    JsonObject state() throws IOException {
        try (FileReader reader = new FileReader(server.getDataFile())) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static JsonObject stateUser(JsonObject state, long id) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsLong() == id) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** A number of the data file, 0 when absent (the file keeps a seed's keys until the state first changes). */
    static long number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsLong() : 0;
    }

    /** The length of a list of the data file, 0 when absent. */
    static int size(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key).size() : 0;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The dialog shown last. */
    static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return root(dialog);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    /** The view with that id that has a click listener, depth first (stand-in layouts may repeat an id). */
    static View clickable(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of that type, depth first. */
    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
