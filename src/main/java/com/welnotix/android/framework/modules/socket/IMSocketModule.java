/*
 * Keeps one socket.io client connection to the IM server and routes its events into the app.
 * connectWebSocket builds a query with the access token, a platform value and an encrypted device,
 * package and timestamp string. It creates the socket only when none exists, attaches the
 * listeners and connects; the registered commands map to connect, reconnect, disconnect and send.
 * Incoming "message" events go to a Handler as what 5 and on to IMUtils, while a disconnect or
 * connect error tears the socket down and posts what 6 after 5000 ms, which calls connectWebSocket
 * again.
 */
package com.welnotix.android.framework.modules.socket;

import android.os.Handler;
import android.os.Message;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.IMUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM聊天Socket
 */
public class IMSocketModule extends BaseModule {

    /**
     * Bound to the Looper of the thread that builds the module; socket callbacks hand work here by
     * what code: 5 carries a received JSON object and 6 performs a delayed reconnect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // The cast requires the server's message payload to arrive as a JSONObject;
                    // other payload types would throw ClassCastException here.
                    JSONObject json = (JSONObject) msg.obj;
                    LogUtils.log("Morgan", "json:" + json.toString());
                    IMUtils.handleIMMessage(json.toString());
                    break;
                case 6:
                    connectWebSocket();
                    break;
                default:
                    break;
            }
        }
    };

    private Emitter.Listener onMessageListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            LogUtils.log("Morgan", "onMessage");
            // args[0] is the first payload of the "message" event; this listener only forwards it
            // to the handler instead of processing it.
            Message message = new Message();
            message.what = 5;
            message.obj = args[0];
            handler.sendMessage(message);
        }
    };

    private Emitter.Listener onConnectListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            LogUtils.log("Morgan", "onConnect");
            // Elapsed milliseconds since connectWebSocket set connectStartTime, e.g. a start at
            // 1000 and a callback at 1350 give 350.
            long connectEndTime = System.currentTimeMillis() - connectStartTime;
            SensorsUtils.getInstance().trackSocketConnect(1, serverUrl, connectEndTime);
            try {
                JSONObject message = new JSONObject();
                // Each successful connect sends a "delay.check" action carrying the local time in
                // milliseconds.
                message.put("action", "delay.check");
                message.put("timestamp", System.currentTimeMillis());
                if (null != socket) {
                    socket.emit("message", message.toString());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            LogUtils.log("Morgan", "onDisconnect");
            LogUtils.log("Morgan", "disconnectedAndReconnect");
            // disconnectWebSocket removes pending what 5 and 6 messages, so the delayed reconnect
            // has to be posted after it, not before.
            disconnectWebSocket();
            handler.sendEmptyMessageDelayed(6, 5000);
            SensorsUtils.getInstance().trackSocketDisconnect(1, serverUrl);
        }
    };

    private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            LogUtils.log("Morgan", "onConnectError");
            // The failed socket is detached and nulled here, so the disconnectWebSocket call below
            // finds it null and only clears handler messages.
            if (socket != null) {
                try {
                    socket.off("connect", onConnectListener);
                    socket.off("disconnect", onDisconnectListener);
                    socket.off("connect_error", onConnectErrorListener);
                    socket.off("connect_timeout", onConnectErrorListener);
                    socket.off("message", onMessageListener);
                    socket.disconnect();
                    socket = null;
                } catch (Exception e) {
                }
            }
            LogUtils.log("Morgan", "disconnectedAndReconnect");
            disconnectWebSocket();
            // Same 5-second retry as on disconnect; each failure schedules one more attempt, so
            // retries repeat every 5 s while connects keep failing.
            handler.sendEmptyMessageDelayed(6, 5000);
            SensorsUtils.getInstance().trackSocketDisconnect(1, serverUrl);
            SensorsUtils.getInstance().trackSocketDisconnect(1, serverUrl);
        }
    };

    private long connectStartTime;
    private String serverUrl;

    /**
     * The names must match the public methods below; loadCommandMap declares NoSuchMethodException
     * for a lookup that fails.
     */
    @Override
    protected final void loadCommandMap(final Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.CONNECT_IM_SOCKET, "connectWebSocket")
                .register(CommandID.RECONNECT_IM_SOCKET, "reconnectWebSocket")
                .register(CommandID.DISCONNECT_IM_SOCKET, "disconnectWebSocket")
                .register(CommandID.SEND_IM_MESSAGE, "sendMessage");
    }

    /**
     * Null when no client is set up; connectWebSocket builds a new client only while this is null,
     * so it must be nulled for a fresh token and timestamp to take effect.
     */
    private Socket socket = null;

    /**
     * 连接WebSocket
     */
    public void connectWebSocket() {
        LogUtils.log("Morgan", "connectWebSocket");
        try {

            Map<String, Object> params = new HashMap<String, Object>();
            String token = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(token)) {
                params.put("accessToken", token);
            }
            // platform is always 2, while the access token is added only when it is non-empty.
            params.put("platform", 2);
            StringBuilder url = new StringBuilder();
            url.append("?");
            // Each entry becomes key=value&, so the query ends with & before smid, e.g.
            // "?platform=2&accessToken=abc&smid=..."; HashMap order is not fixed.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null && !StringUtils.isEmpty(value.toString())) {
                    url.append(key + "=" + value.toString() + "&");
                }
            }
            /*
             * smid 格式为：mid,p,ts（p 表示安装包名，ts 表示本地时间戳），拼接后使用 RC4 加密
             */
            String hardCodeEncryptSecret = EnvironmentUtils.GeneralParameters.getDeviceId();
            String pkg = BaseApplication.getInstance().getPackageName();
            long ts = System.currentTimeMillis();
            // Joins device id, package name and timestamp with commas, as
            // "deviceId,packageName,ts", which is passed to SecurityUtils.RC4.encrypt and sent as
            // smid.
            String md5 = new StringBuilder().append(hardCodeEncryptSecret).append(",").append(pkg).append(",").append(ts).toString();
            String rc4 = SecurityUtils.RC4.encrypt(md5);
            url.append("smid=");
            url.append(rc4);
            // Start point for the connect latency that onConnectListener reports.
            connectStartTime = System.currentTimeMillis();
            serverUrl = ShowConfig.getImSocketUrl();
            // the query carries the access token, so only the server address is logged
            LogUtils.log("Morgan", serverUrl);

            if (socket == null) {
                // The query is used only when a new client is made; an existing socket keeps the
                // query it was created with.
                socket = IO.socket(ShowConfig.getImSocketUrl() + url.toString());
                socket.io().open();
                socket.on("connect", onConnectListener);
                socket.on("disconnect", onDisconnectListener);
                socket.on("connect_error", onConnectErrorListener);
                socket.on("connect_timeout", onConnectErrorListener);
                socket.on("message", this.onMessageListener);
            }
            // Called whether the socket was just created or already existed.
            socket.connect();
        } catch (URISyntaxException e) {
            // A malformed URL from ShowConfig reaches the command caller as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * 重连WebSocket
     */
    public void reconnectWebSocket() {
        LogUtils.log("Morgan", "reconnectWebSocket");
        // Disconnecting first nulls the socket, so connectWebSocket builds a new client with a
        // fresh token and timestamp.
        disconnectWebSocket();
        connectWebSocket();
    }

    /**
     * 断开WebSocket
     */
    public void disconnectWebSocket() {
        LogUtils.log("Morgan", "disconnectWebSocket");

        if (handler != null) {
            // Removing what 6 cancels a reconnect scheduled by the listeners; removing what 5
            // drops received messages not yet passed to IMUtils.
            handler.removeMessages(6);
            handler.removeMessages(5);
        }
        if (socket != null) {
            try {
                // Listeners are detached first: the disconnect runs on the socket's own thread, and
                // its disconnect event would otherwise reach onDisconnectListener and schedule a
                // reconnect.
                socket.off("connect", onConnectListener);
                socket.off("disconnect", onDisconnectListener);
                socket.off("connect_error", onConnectErrorListener);
                socket.off("connect_timeout", onConnectErrorListener);
                socket.off("message", this.onMessageListener);
                socket.disconnect();
            } catch (Exception e) {
            }
        }
        // Outside the try, so the reference is cleared even when off or disconnect throws.
        socket = null;
    }

    public void sendMessage(String message) {
        // A missing or disconnected socket triggers connectWebSocket first; the emit below follows
        // in the same call without waiting for onConnectListener.
        if (socket == null || !socket.connected()) {
            connectWebSocket();
        }
        if (socket != null) {
            LogUtils.log("Morgan", "sendmsg:" + message);
            socket.emit("message", message);
        }
    }

}
