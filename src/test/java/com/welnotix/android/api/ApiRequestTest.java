package com.welnotix.android.api;

import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.http.HttpRequest.RequestMode;
import com.welnotix.android.sdk.lib.http.HttpRequestAsyncTask;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.ws.WSRequest;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Requests as the cloudapi methods build them (GET and the POST form of PostMethodRequestV2),
 * sent to the stand-in server and answered to a RequestCallback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    // "secret1": SHA-256 hex, as the stand-in keeps passwords.
    private static final String SEED = "{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"bean_count\": 4200},"
            + "{\"id\": 3001, \"user_name\": \"viewer\", \"nick_name\": \"Viewer\", \"coin_count\": 700,"
            + " \"mobile\": \"13900139000\", \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"sms_codes\": {\"13900139000\": \"2468\"},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening songs\", \"live\": true,"
            + " \"live_type\": 1, \"visitor_count\": 12}]}";

    @Rule
    public StubServerRule server = new StubServerRule(SEED);

    @Test
    public void answersParseIntoTheirResultModels() {
        RoomListResult rooms = send(PublicAPI.getLiveRoomList(1, 20)).success;
        assertNotNull(rooms);
        assertEquals(1, rooms.getDataList().size());
        RoomListResult.Data room = rooms.getDataList().get(0);
        assertEquals(2001, room.getId());
        assertEquals("Evening songs", room.getTitle());
        assertEquals("Star One", room.getNickName());
        assertTrue(room.getIsLive());
        assertEquals(12, room.getRealVisitorCount());
        assertEquals(4200, room.getFinance().getBeanCount());

        AccessTokenResult login = send(UserSystemAPI.login("viewer", "secret1")).success;
        String token = login.getData().getAccessToken();
        assertNotNull(token);
        UserInfoResult info = send(UserSystemAPI.getUserInfo(token)).success;
        assertEquals(3001, info.getData().getId());
        assertEquals(700, info.getData().getFinance().getCoinCount());

        // A POST form (PostMethodRequestV2) carries its parameters to the server.
        assertNotNull(send(UserSystemAPI.modifyCity(token, "Hangzhou")).success);
        assertEquals("Hangzhou", send(UserSystemAPI.getUserInfo(token)).success.getData().getLocation());
    }

    @Test
    public void failuresReachOnRequestFailureWithTheirCode() {
        Outcome<AccessTokenResult> wrongPassword = send(UserSystemAPI.login("viewer", "wrong-pass"));
        assertNull(wrongPassword.success);
        assertEquals(ResultCode.ERROR_USERNAME_OR_PASSWORD, wrongPassword.failure.getResultCode());
        assertEquals(ResultCode.ACCESS_TOKEN_EXPIRED, send(UserSystemAPI.getUserInfo("no-such-token")).failure.getResultCode());
        assertEquals(ResultCode.ACCESS_TOKEN_EXPIRED, send(UserSystemAPI.modifyCity("no-such-token", "X")).failure.getResultCode());

        server.getServer().stop();
        Outcome<RoomListResult> refused = send(PublicAPI.getLiveRoomList(1, 20));
        assertNull(refused.success);
        assertEquals(ResultCode.UNABLE_CONNECT_TO_SERVER.getCode(), refused.failure.getCode());
        Outcome<BaseResult> refusedPost = send(UserSystemAPI.modifyCity("t", "X"));
        assertEquals(ResultCode.UNABLE_CONNECT_TO_SERVER.getCode(), refusedPost.failure.getCode());
    }

    @Test
    public void loginKeepsThePasswordOutOfTheUrl() throws Exception {
        List<String> urls = urlsSentDuring(() -> assertNotNull(send(UserSystemAPI.login("viewer", "secret1")).success));
        assertEquals(1, urls.size());
        assertFalse(urls.get(0), urls.get(0).contains("secret1"));
    }

    @Test
    public void passwordChangeAndResetKeepThePasswordsOutOfTheUrl() throws Exception {
        String token = send(UserSystemAPI.login("viewer", "secret1")).success.getData().getAccessToken();
        List<String> urls = urlsSentDuring(() -> {
            assertNotNull(send(UserSystemAPI.setPassword(token, "secret1", "secret2")).success);
            assertNotNull(send(UserSystemAPI.findPassword("13900139000", "2468", "secret3")).success);
        });
        assertEquals(2, urls.size());
        for (String url : urls) {
            assertFalse(url, url.contains("secret"));
        }
        assertNotNull(send(UserSystemAPI.login("viewer", "secret3")).success);
    }

    /** The URLs that the app's HTTP client sends requests to while the job runs. */
    static List<String> urlsSentDuring(Runnable job) throws ReflectiveOperationException {
        List<String> urls = new CopyOnWriteArrayList<String>();
        Field client = HttpRequest.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        Object old = client.get(null);
        client.set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            urls.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        try {
            job.run();
        } finally {
            client.set(null, old);
        }
        return urls;
    }

    /** HttpRequestAsyncTask sends its GET off the main thread and hands the answer's body to its callback. */
    @Test
    public void anAsyncTaskHandsTheAnswersBodyToItsCallback() {
        final String[] body = new String[1];
        new HttpRequestAsyncTask(PublicAPI.getLiveRoomList(1, 20).getUrl(), RequestMode.REQUEST_MODE_GET, null, null,
                new HttpRequestAsyncTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        body[0] = result;
                    }

                    @Override
                    public void onFailure() {
                        body[0] = "failure";
                    }
                }).execute();
        Screens.waitFor(() -> body[0] != null);
        assertTrue(body[0], body[0].contains("Evening songs"));
    }

    /** The first websocket request to a host waits for the handshake, then its reply reaches the callback. */
    @Test
    public void aWebSocketRequestToANewHostIsSentOnceConnected() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WebSocketServer echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                // The request's own JSON, with its request_id, answered as a success.
                conn.send(message.replaceFirst("\\{", "{\"code\": 1, "));
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }
        };
        echo.start();
        try {
            Outcome<BaseResult> outcome = send(new WSRequest<BaseResult>(BaseResult.class, "http://127.0.0.1:" + port + "/room/info", "get", "t"));
            assertNotNull(String.valueOf(outcome.failure), outcome.success);
        } finally {
            echo.stop();
        }
    }

    static final class Outcome<R extends BaseResult> implements RequestCallback<R> {
        R success;
        R failure;

        @Override
        public void onRequestSuccess(R result) {
            success = result;
        }

        @Override
        public void onRequestFailure(R result) {
            failure = result;
        }
    }

    static <R extends BaseResult> Outcome<R> send(Request<R> request) {
        Outcome<R> outcome = new Outcome<R>();
        request.execute(outcome);
        long end = System.currentTimeMillis() + 10000;
        while (outcome.success == null && outcome.failure == null && System.currentTimeMillis() < end) {
            sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer to " + request.getUrl(), outcome.success != null || outcome.failure != null);
        return outcome;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
