package com.welnotix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the stand-in server on loopback with a fresh data file (optionally seeded with JSON) and
 * points the app's custom host setting (APIConfig environment 2) at it for one test.
 */
public class StubServerRule extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private final String seed;
    private StubServer server;

    public StubServerRule() {
        this(null);
    }

    public StubServerRule(String seedJson) {
        this.seed = seedJson;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        File data = new File(folder.getRoot(), "server.json");
        if (seed != null) {
            try (FileWriter writer = new FileWriter(data)) {
                writer.write(seed);
            }
        }
        server = new StubServer(data, 0);
        server.start();
        APIConfig.setEnvironment(2);
        APIConfig.setApiHost(server.getAddress());
        ShowConfig.setServerType(2);
        ShowConfig.setServerImHost(server.getImAddress());
        // The video stand-in (stubs/zego) gives a published stream its addresses on this server.
        System.setProperty("zego.server", "127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        // Requests still on their way answer now, not in the next test, and so does the work that
        // their answers start (the properties' answer resolves the room socket's address).
        ThreadPoolExecutor tasks = requestThreads();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && (tasks.getActiveCount() + requests.getActiveCount() + requests.getQueue().size() > 0
                || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Screens.tick();
        }
        ShadowLooper.idleMainLooper();
        // As the app exits (Application.exit, BaseApplication.clearAllDelayed): the screens left
        // open close, the room's socket, the user's session, the caches and the local database go,
        // so the next test starts as a new process does.
        ActivityManager.getInstance().finishAll();
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
        UserUtils.clearUserData(false);
        AppDataManager.getInstance(RuntimeEnvironment.getApplication()).close();
        Application.getInstance().releaseResources();
        server.stop();
        APIConfig.setEnvironment(1);
        ShowConfig.setServerType(1);
        ShowConfig.release();
        System.clearProperty("zego.server");
        folder.delete();
    }

    /** TaskScheduler's pool, which the app's background work and some of its requests run on. */
    private static ThreadPoolExecutor requestThreads() {
        try {
            Field executor = TaskScheduler.class.getDeclaredField("executor");
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public StubServer getServer() {
        return server;
    }

    public File getDataFile() throws IOException {
        return server.getDataFile();
    }

    /** A password as the stand-in server keeps it in its data file: SHA-256, lower-case hex. */
    public static String passwordHash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The state as the server last wrote it to its data file (the seed until the first change). */
    public JsonObject state() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(server.getDataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user with that id in the state. */
    public JsonObject user(long id) {
        for (JsonElement user : state().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsLong() == id) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id + " in the state");
    }
}
