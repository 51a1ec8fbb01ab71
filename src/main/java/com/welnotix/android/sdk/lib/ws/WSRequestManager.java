/*
 * Keeps one WebSocket connection for each server origin and carries many request and reply pairs
 * over it. send maps a request's http or https URL to a ws or wss key and reuses or opens the
 * client for that key. It then either parks the request on the client until the handshake ends, or
 * registers it in pendingRequests under its request_id and writes its JSON. Replies come in on the
 * client's onMessage, which finds the request by request_id, decodes the result and calls the
 * callback. Connection failures reach the caller through notifyError with code -1. Both maps are
 * read and written from caller threads and from socket callbacks.
 */
package com.welnotix.android.sdk.lib.ws;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public final class WSRequestManager<R extends BaseResult> {

    /**
     * Created eagerly; the raw type lets requests of every result class share one pendingRequests
     * map.
     */
    private static WSRequestManager instance = new WSRequestManager();

    private ConcurrentHashMap<String, WebSocketClient> clients = new ConcurrentHashMap<String, WebSocketClient>();

    /**
     * Holds requests whose frame was written and whose reply has not yet arrived; an entry leaves
     * when a reply with its id is handled or when the send fails.
     */
    private ConcurrentHashMap<String, WSRequest<R>> pendingRequests = new ConcurrentHashMap<String, WSRequest<R>>();

    // Shared by every wss client: Java-WebSocket speaks TLS only through such a factory, and each
    // factory keeps a thread of its own.
    private WebSocketClient.WebSocketClientFactory sslFactory;

    private WSRequestManager() {
    }

    public static WSRequestManager getInstance() {
        return instance;
    }

    /**
     * When building the JSON or parsing the URI fails, the outer catches only log the error, and
     * the request's callback is not called.
     */
    public final void send(final WSRequest<R> request) {
        try {
            WebSocketClient client = getOrCreateClient(request);
            // Java-WebSocket's connect() returns before the handshake ends, so a client created
            // just now is usually not OPEN yet: it keeps the request and sends it from onOpen.
            if (((MyWebSocketClient) client).holdUntilOpen(request)) {
                return;
            }
            if (client.getReadyState().equals(WebSocket.READYSTATE.OPEN)) {
                String requestId = request.getRequestId();
                String jsonData = request.buildJson();
                try {
                    LogUtils.debug("WSRequestManager", "send data==>" + jsonData);
                    // Registered before the frame goes out, so a reply read at once finds it; a
                    // failed send removes it again.
                    pendingRequests.put(requestId, request);
                    client.send(jsonData);
                } catch (NotYetConnectedException e) {
                    LogUtils.debug("WSRequestManager", "send error " + e.getMessage());
                    pendingRequests.remove(requestId);
                    notifyError(request, "无法连接到服务器");
                } catch (WebsocketNotConnectedException e) {
                    LogUtils.errorFormat("WSRequestManager", "send():send() WebsocketNotConnectedException ", e.getMessage());
                    pendingRequests.remove(requestId);
                    notifyError(request, "无法连接到服务器");
                }
            } else {
                // A closed client fails the request at once with code -1. It is not retried.
                notifyError(request, "无法连接到服务器");
            }
        } catch (JSONException e) {
            LogUtils.errorFormat("WSRequestManager", "send():buildJsonReqeust() JSONException ", e.getMessage());
        } catch (URISyntaxException e) {
            LogUtils.errorFormat("WSRequestManager", "send():getWSClient() URISyntaxException ", e.getMessage());
        } catch (Exception e) {
            LogUtils.errorFormat("WSRequestManager", "send():mRequestQueue.put() InterruptedException ", e.getMessage());
        }
    }

    private WebSocketClient getOrCreateClient(WSRequest request) throws URISyntaxException, NoSuchAlgorithmException {

        String newPath = request.getUrl();

        URI uri = new URI(newPath);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();

        if ("http".equals(scheme)) {
            scheme = "ws";
        } else if ("https".equals(scheme)) {
            scheme = "wss";
        }
        //组成ws的key
        String wsKey = scheme + "://" + host + ":" + (port == -1 ? ("wss".equals(scheme) ? 443 : 80) : port);

        WebSocketClient client = clients.get(wsKey);

        if (client == null) {

            try {
                LogUtils.debug("WSRequestManager", "create WebSocketClient for==>" + wsKey);
                client = new MyWebSocketClient(new URI(wsKey));
                if ("wss".equals(scheme)) {
                    if (sslFactory == null) {
                        // Built from the platform's default SSLContext when the first wss client
                        // is made; a NoSuchAlgorithmException from getDefault reaches send's
                        // generic catch.
                        sslFactory = new DefaultSSLWebSocketClientFactory(SSLContext.getDefault());
                    }
                    client.setWebSocketFactory(sslFactory);
                }
                // connect() only starts the handshake; the outcome arrives later through onOpen or
                // onClose.
                client.connect();
                LogUtils.debug("WSRequestManager", "wsClient=" + client);
                // The client is stored before it opens, so requests sent before the handshake
                // finishes see it and wait for it.
                clients.put(wsKey, client);
            } catch (URISyntaxException e) {
                LogUtils.errorFormat("WSRequestManager", "construct WebSocketClient error, mHost is %s, cause by %s", wsKey, e.getMessage());
                // Rethrown as an unchecked exception, so send handles it in its catch(Exception)
                // branch rather than the URISyntaxException one.
                throw new RuntimeException(e);
            }
        }

        return client;
    }

    /**
     * Client whose callbacks dispatch server replies to the pending requests by request_id.
     */
    final class MyWebSocketClient extends WebSocketClient {

        /**
         * Matches the key this client is stored under in clients, because the URI built from wsKey
         * always carries an explicit port; onClose depends on this to remove the right entry.
         */
        private String origin;

        // Requests sent before the handshake ended: onOpen sends them, a close before it fails
        // them, and either leaves this null.
        private List<WSRequest<R>> waiting = new ArrayList<WSRequest<R>>();

        public MyWebSocketClient(URI uri) {
            super(uri, new Draft_17());

            origin = uri.getScheme() + "://" + uri.getAuthority();
        }

        /**
         * Keeps the request and returns true only while the handshake is pending. Once onOpen or
         * onClose has set waiting to null, it returns false and send goes on directly. It shares
         * the client's monitor with onOpen and onClose, so no request can be added after the list
         * has been drained.
         */
        synchronized boolean holdUntilOpen(WSRequest<R> request) {
            return waiting != null && waiting.add(request);
        }

        @Override
        public final synchronized void onOpen(ServerHandshake handshakedata) {

            LogUtils.debug("WSRequestManager", "onOpen ==>" + handshakedata);
            LogUtils.debug("WSRequestManager", "WebSocketClient connected to ChatServer: " + getURI());
            // The list is detached before any send, so each re-entrant send finds waiting null and
            // the client OPEN, and writes the frame instead of parking the request again.
            List<WSRequest<R>> held = waiting;
            waiting = null;
            for (WSRequest<R> request : held) {
                WSRequestManager.this.send(request);
            }
        }

        /**
         * Each frame must be a JSON object with a request_id; a frame without one throws
         * JSONException and is dropped, and an id with no pending request is ignored. A result
         * whose code equals SUCCESS goes to onRequestSuccess. Anything else goes to
         * onRequestFailure, including a body that cannot be decoded into the result class; in that
         * case a new instance with ERROR_GENERAL and "error" is sent instead.
         */
        @Override
        public final void onMessage(String message) {
            LogUtils.debug("WSRequestManager", "onMessage==>" + message);

            String requestId = "";
            JSONObject root = null;
            try {
                root = new JSONObject(message);
                requestId = root.getString("request_id");
                if (!requestId.equals("")) {
                    WSRequest wsRequest = pendingRequests.get(requestId);

                    LogUtils.debug("WSRequestManager", "processRequest request=" + wsRequest);

                    if (wsRequest != null) {
                        Class resultClass = wsRequest.getResultClass();
                        BaseResult result = null;
                        try {
                            result = (BaseResult) JSONUtils.fromJson(message, resultClass);
                        } catch (Exception e) {
                            LogUtils.debug("WSRequestManager", e.getMessage());
                        }

                        RequestCallback<BaseResult> callback = wsRequest.getCallback();

                        if (callback != null) {

                            if (result != null && result.getCode() == ResultCode.SUCCESS.getCode()) {
                                callback.onRequestSuccess(result);
                            } else {

                                if (result == null) {
                                    try {
                                        result = (BaseResult) resultClass.newInstance();
                                    } catch (Exception e) {
                                        LogUtils.debug("WSRequestManager", e.getMessage());
                                    }

                                    if (result != null) {
                                        result.setCode(ResultCode.ERROR_GENERAL.getCode());
                                        result.setMessage("error");
                                    }
                                }

                                if (result != null) {
                                    callback.onRequestFailure(result);
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.errorFormat("WSRequestManager", "onMessage JSONException, cause by %s", e.getMessage());
            } finally {
                // The pending entry is removed whatever the outcome, so a later frame with the
                // same id finds no request.
                if (!requestId.equals("")) {
                    pendingRequests.remove(requestId);
                }
            }
        }

        @Override
        public final synchronized void onClose(int code, String reason, boolean remote) {
            LogUtils.debug("WSRequestManager", "onClose WebSocketClient close, Code: " + code + " " + reason);
            clients.remove(origin);
            if (waiting != null) {
                for (WSRequest<R> request : waiting) {
                    notifyError(request, "无法连接到服务器");
                }
                waiting = null;
            }
        }

        @Override
        public final void onError(Exception ex) {
            // Only logs the error; it neither removes the client nor fails any request.
            LogUtils.error("WSRequestManager", "onError " + ex.getMessage());
        }
    }

    /**
     * Creates the failure result through newInstance, so the result class needs an accessible
     * no-argument constructor; otherwise the failure is only logged and the callback is not
     * called. Nothing happens when the request has no callback yet.
     */
    private static void notifyError(WSRequest request, String message) {
        LogUtils.debug("WSRequestManager", "processResultError " + request.getRequestId() + "," + -1 + "," + message);
        RequestCallback callback = request.getCallback();
        BaseResult result = null;

        if (callback != null) {
            try {
                result = (BaseResult) request.getResultClass().newInstance();
            } catch (InstantiationException e) {
                LogUtils.error("WSRequestManager", e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtils.error("WSRequestManager", e.getMessage());
            }
            if (result != null) {
                result.setCode(-1);
                result.setMessage(message);
                callback.onRequestFailure(result);
            }

        }

    }
}
