package com.welnotix.android.framework.modules.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间Socket: the live room's message socket (socket.io). Received messages are handed to
 * LiveMessageParseUtils on the main thread; a lost connection is re-opened after 5 seconds.
 */
public class SocketModule extends BaseModule {

    private static String socketUrl = "";

    private Socket socket = null;
    private long roomId;
    private boolean nearEntry;
    /**
     * A host picked by the user (SWITCH_SOCKET_HOST_RECOMMNET); used instead of the configured
     * one until the module is unloaded.
     */
    private String switchedHost;
    private long connectStartTime;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    LiveMessageParseUtils.dispatchLiveMessage((JSONObject) msg.obj);
                    break;
                case 6:
                    connectSocket(roomId, nearEntry);
                    break;
                case 7:
                    if (socket != null) {
                        SensorsUtils.trackSocketDisconnect(0, socketUrl);
                        // disconnectSocket drops pending reconnects, so the new one is scheduled after it.
                        disconnectSocket();
                        handler.sendEmptyMessageDelayed(6, 5000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Emitter.Listener onMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args.length == 0) {
                return;
            }
            JSONObject json = null;
            if (args[0] instanceof JSONObject) {
                json = (JSONObject) args[0];
            } else if (args[0] != null) {
                try {
                    json = new JSONObject(args[0].toString());
                } catch (JSONException e) {
                    LogUtils.error("SocketModule", "bad message: " + args[0]);
                }
            }
            if (json != null) {
                handler.obtainMessage(5, json).sendToTarget();
            }
        }
    };

    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SensorsUtils.trackSocketConnect(0, socketUrl, System.currentTimeMillis() - connectStartTime);
            try {
                JSONObject message = new JSONObject();
                message.put("action", "delay.check");
                message.put("timestamp", System.currentTimeMillis());
                Socket current = socket;
                if (current != null) {
                    current.emit("message", message.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Handled on the main thread, after the messages already received.
            handler.sendEmptyMessage(7);
        }
    };

    @Override
    protected final void loadCommandMap(final Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.CONNECT_SOCKET, "connectSocket")
                .register(CommandID.RECONNECT_SOCKET, "reconnectSocket")
                .register(CommandID.DISCONNECT_SOCKET, "disconnectSocket")
                .register(CommandID.SWITCH_SOCKET_HOST_RECOMMNET, "switchSocketHost")
                .register(CommandID.SEND_MESSAGE, "sendMessage");
    }

    /**
     * The address of the live socket last connected to.
     */
    public static String getSocketUrl() {
        return socketUrl;
    }

    private String getServerUrl() {
        if (!StringUtils.isEmpty(switchedHost)) {
            return switchedHost;
        }
        return ShowConfig.socketServerUrl;
    }

    /**
     * 连接直播间Socket
     */
    public void connectSocket(Long roomId, Boolean nearEntry) {
        this.roomId = roomId == null ? 0 : roomId;
        this.nearEntry = nearEntry != null && nearEntry;
        if (socket != null) {
            if (!socket.connected()) {
                socket.connect();
            }
            return;
        }
        String serverUrl = getServerUrl();
        if (StringUtils.isEmpty(serverUrl)) {
            LogUtils.error("SocketModule", "no socket server address");
            return;
        }
        StringBuilder url = new StringBuilder(serverUrl);
        url.append("?room_id=").append(this.roomId);
        String token = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(token)) {
            url.append("&access_token=").append(token);
        }
        url.append("&platform=2");
        socketUrl = serverUrl;
        connectStartTime = System.currentTimeMillis();
        try {
            IO.Options options = new IO.Options();
            // Reconnects are scheduled here, after 5 seconds.
            options.reconnection = false;
            options.forceNew = true;
            socket = IO.socket(url.toString(), options);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        socket.on(Socket.EVENT_CONNECT, onConnectListener);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnectListener);
        socket.on(Socket.EVENT_CONNECT_ERROR, onDisconnectListener);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onDisconnectListener);
        socket.on(Socket.EVENT_MESSAGE, onMessageListener);
        socket.connect();
    }

    /**
     * 重连直播间Socket
     */
    public void reconnectSocket(Long roomId, Boolean nearEntry) {
        disconnectSocket();
        connectSocket(roomId, nearEntry);
    }

    /**
     * Connects the room again over the given host.
     */
    public void switchSocketHost(String host, Long roomId, Boolean nearEntry) {
        switchedHost = host;
        reconnectSocket(roomId, nearEntry);
    }

    /**
     * 断开直播间Socket
     */
    public void disconnectSocket() {
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        Socket current = socket;
        socket = null;
        if (current != null) {
            current.off(Socket.EVENT_CONNECT, onConnectListener);
            current.off(Socket.EVENT_DISCONNECT, onDisconnectListener);
            current.off(Socket.EVENT_CONNECT_ERROR, onDisconnectListener);
            current.off(Socket.EVENT_CONNECT_TIMEOUT, onDisconnectListener);
            current.off(Socket.EVENT_MESSAGE, onMessageListener);
            current.disconnect();
        }
    }

    public void sendMessage(String message) {
        if (socket == null || !socket.connected()) {
            connectSocket(roomId, nearEntry);
        }
        if (socket != null) {
            socket.emit(Socket.EVENT_MESSAGE, message);
        }
    }

    @Override
    public void onDestroy() {
        disconnectSocket();
        super.onDestroy();
    }
}
