/*
 * Stand-in for the app's socket.io servers (the live room's, SocketModule's, and the private
 * messages', IMSocketModule's): what both share. The socket.io protocol is netty-socketio's; this
 * starts one on this machine's loopback and turns the state's JSON into what it sends.
 */
package com.welnotix.stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.ChannelFuture;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;

/**
 * One socket.io server (engine.io 3, as socket.io-client 1.0.2 speaks it: netty-socketio's default
 * needs no setting): start() binds 127.0.0.1 on any free port, stop() ends it. It offers long
 * polling only: a client that upgraded to a websocket right after connecting could hold what it
 * sent in the meantime until the upgrade ended, at times for longer than half a minute. Clients send
 * and receive their JSON under the event "message", as the app's socket modules do; listeners
 * work on the state under the stand-in server's lock, as its HTTP endpoints do.
 */
abstract class SocketStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();

    final StubServer server;
    private SocketIOServer socket;
    private int port = -1;

    SocketStandIn(StubServer server) {
        this.server = server;
    }

    /** Adds this server's connect, disconnect and message listeners. */
    abstract void register(SocketIOServer socket);

    void start() {
        Configuration configuration = new Configuration();
        configuration.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        configuration.setPort(0);
        configuration.setBossThreads(1);
        configuration.setWorkerThreads(1);
        configuration.setTransports(Transport.POLLING);
        socket = new SocketIOServer(configuration);
        register(socket);
        ChannelFuture bound = (ChannelFuture) socket.startAsync().syncUninterruptibly();
        port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
    }

    /**
     * Disconnects every client and ends the server on another thread: netty's graceful shutdown
     * takes a few seconds that the caller need not wait.
     */
    void stop() {
        SocketIOServer stopping = socket;
        socket = null;
        if (stopping != null) {
            for (SocketIOClient client : stopping.getAllClients()) {
                client.disconnect();
            }
            new Thread(stopping::stop, "socket stand-in stop").start();
        }
    }

    /** "http://127.0.0.1:PORT", where the app's socket.io client reaches this server. */
    String getAddress() {
        return "http://127.0.0.1:" + port;
    }

    SocketIOServer socket() {
        return socket;
    }

    ServerState state() {
        return server.state();
    }

    void save() {
        try {
            server.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {"action": action, "data": data}, the shape of every message but chat. */
    static JsonObject event(String action, JsonElement data) {
        JsonObject event = new JsonObject();
        event.addProperty("action", action);
        event.add("data", data);
        return event;
    }

    /** {"action": action, "data_d": data}: the events whose data LiveMessageParseUtils reads under data_d. */
    static JsonObject eventWithDataD(String action, JsonElement data) {
        JsonObject event = new JsonObject();
        event.addProperty("action", action);
        event.add("data_d", data);
        return event;
    }

    /** A message as the clients get it: a JSON object (IMSocketModule takes nothing else). */
    static JsonNode toClient(JsonObject message) {
        try {
            return JSON.readTree(message.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What a client sent: the app sends its JSON as text; a JSON object is read the same. */
    static JsonObject fromClient(JsonNode data) {
        String text = data == null ? "" : data.isTextual() ? data.asText() : data.toString();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static long userIdOf(SocketIOClient client) {
        Long id = client.get("user_id");
        return id == null ? -1 : id;
    }

    /**
     * A user as the messages name a sender or receiver (cloudapi.data.From and To): id, nick name,
     * picture, role (priv: 2 star, 3 user), VIP, guard of the room, spend and finance.
     */
    JsonObject userJson(ServerState.User user, ServerState.Room room) {
        long now = System.currentTimeMillis();
        JsonObject json = new JsonObject();
        json.addProperty("_id", user.id);
        json.addProperty("nick_name", user.nickName);
        json.addProperty("pic", user.pic);
        json.addProperty("priv", state().roomOfStar(user.id) != null ? 2 : 3);
        json.addProperty("vip", user.vipExpires > now ? user.vip : 0);
        Long guardEnds = room == null ? null : room.guardExpires.get(String.valueOf(user.id));
        json.addProperty("is_guard", room != null && room.guards.contains(user.id) && (guardEnds == null || guardEnds > now));
        json.addProperty("is_curr_room_star", room != null && room.starId == user.id);
        json.addProperty("spend", user.coinSpendTotal);
        json.add("finance", financeJson(user));
        return json;
    }
}
