/*
 * Stand-in for the app's server. The app's HTTP API (cloudapi, through sdk.lib.request) can't be
 * had, so this plain server answers those requests on this machine's loopback from a state it
 * keeps in a JSON data file: a registered user can log in, a wrong password is refused, a
 * followed star shows in the favourites, a gift costs coins. Point the app at it with
 * APIConfig.setEnvironment(2) and APIConfig.setApiHost(server.getAddress()).
 */
package com.welnotix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server: start() binds 127.0.0.1 (port 0 picks a free port), stop() ends it.
 * Requests are routed by their first two path segments ("user/info/TOKEN" goes to "user/info"
 * with the rest ["TOKEN"]), or by the one segment of a one-segment path ("login"); a leading "api/v1" or "api/v2" (the cryolite and pebble hosts' base path)
 * is skipped. Query and form parameters are read alike. Every answer is JSON with "code" (1 on
 * success) and "msg", as BaseResult reads it; the state is written to the data file after each
 * change.
 */
public class StubServer {

    /** System property naming the data file. */
    public static final String DATA_PROPERTY = "stubserver.data";
    /** System property naming the port (0 or unset: any free port). */
    public static final String PORT_PROPERTY = "stubserver.port";
    /** Data file used when neither the constructor nor the property names one. */
    public static final String DEFAULT_DATA_FILE = "stubserver-data.json";

    /** One endpoint: reads the call, answers it. */
    interface Endpoint {
        Reply handle(Call call) throws IOException;
    }

    /** A request as the endpoints see it. */
    static class Call {
        final String method;
        /** Path segments after the route's own. */
        final List<String> rest;
        /** Query and form parameters. */
        final Map<String, String> params;
        /** "http://host:port" as the client addressed this server. */
        final String origin;
        /** The request body and its content type (uploads read them). */
        byte[] body;
        String contentType;
        /** The files of a multipart/form-data body, by part name. */
        final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

        Call(String method, List<String> rest, Map<String, String> params, String origin) {
            this.method = method;
            this.rest = rest;
            this.params = params;
            this.origin = origin;
        }

        String param(String name) {
            return params.get(name);
        }

        /** The index-th path segment after the route, or null. */
        String segment(int index) {
            return index < rest.size() ? rest.get(index) : null;
        }

        /** Parameter name as a long, or fallback when absent or not a number. */
        long longParam(String name, long fallback) {
            return toLong(params.get(name), fallback);
        }

        static long toLong(String value, long fallback) {
            if (value == null) return fallback;
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A file posted in a multipart/form-data body. */
    static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** An answer: status, content type and body. */
    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JsonObject object) {
            return new Reply(200, "application/json; charset=utf-8", new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final File dataFile;
    private final int requestedPort;
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private ServerState state;
    private HttpServer server;
    /** The live room's and the private messages' socket.io servers, beside the HTTP one. */
    private final RoomSocket roomSocket = new RoomSocket(this);
    private final ImSocket imSocket = new ImSocket(this);

    /** Data file and port from the system properties (defaults: stubserver-data.json, any port). */
    public StubServer() {
        this(new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA_FILE)), Integer.getInteger(PORT_PROPERTY, 0));
    }

    /** The given data file, on any free port. */
    public StubServer(File dataFile) {
        this(dataFile, 0);
    }

    public StubServer(File dataFile, int port) {
        this.dataFile = dataFile;
        this.requestedPort = port;
        new AccountEndpoints(this).register(routes);
        new RoomEndpoints(this).register(routes);
        new LiveEndpoints(this).register(routes);
        new ShopEndpoints(this).register(routes);
        new ProfileEndpoints(this).register(routes);
        new ZoneEndpoints(this).register(routes);
        new MobileEndpoints(this).register(routes);
        new FamilyEndpoints(this).register(routes);
        new MyInfoEndpoints(this).register(routes);
        new PlazaEndpoints(this).register(routes);
        new MobileShowEndpoints(this).register(routes);
        new VideoPhoneEndpoints(this).register(routes);
        new UploadEndpoints(this).register(routes);
        new MessageEndpoints(this).register(routes);
        new TagEndpoints(this).register(routes);
        new MyMountEndpoints(this).register(routes);
        new AgentEndpoints(this).register(routes);
        new MissionEndpoints(this).register(routes);
        new WealthEndpoints(this).register(routes);
        new PayEndpoints(this).register(routes);
        new TopicEndpoints(this).register(routes);
        new FriendEndpoints(this).register(routes);
        new RankEndpoints(this).register(routes);
        new RoomPanelEndpoints(this).register(routes);
        new RoomGiftEndpoints(this).register(routes);
        new LoveGroupEndpoints(this).register(routes);
        new SongEndpoints(this).register(routes);
        new RoomManageEndpoints(this).register(routes);
        new RoomExtrasEndpoints(this).register(routes);
    }

    /** Reads the data file (creating it when missing) and starts answering. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        state = ServerState.load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::dispatch);
        server.start();
        roomSocket.start();
        imSocket.start();
        // The app finds the room's socket server in the server properties (GlobalModule).
        state.properties.put("socket_ip_v2", roomSocket.getAddress());
        save();
    }

    public void stop() {
        // Stopping waits for a request under way, which needs this lock: let go of it first.
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
            roomSocket.stop();
            imSocket.stop();
        }
    }

    /** The bound port; -1 before start(). */
    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for APIConfig.setApiHost. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public File getDataFile() {
        return dataFile;
    }

    /** "http://127.0.0.1:PORT" of the private messages' socket server, for ShowConfig.setServerImHost. */
    public String getImAddress() {
        return imSocket.getAddress();
    }

    /**
     * Sends an event ({"action": ..., "data": {...}}, as LiveMessageParseUtils reads it) to the
     * clients of a room's socket; room id 0 sends it to every room. Endpoints call it after the
     * write that causes the event.
     */
    void pushToRoom(long roomId, JsonObject event) {
        roomSocket.push(roomId, event);
    }

    RoomSocket roomSocket() {
        return roomSocket;
    }

    /**
     * Sends user userId the IM event action (system.friend.add, system.friend.accept,
     * system.friend.del, system.liveOpen) about user fromId, as IMUtils reads it, or keeps it in
     * the user's im_inbox while the user is offline. Endpoints call it after the write that causes it.
     */
    void pushToImUser(long userId, String action, long fromId) {
        imSocket.pushEvent(userId, action, fromId);
    }

    ServerState state() {
        return state;
    }

    /**
     * The billing service's word that the pay order orderId was paid (it reaches the app's server
     * outside the app, so only a test gives it): the order's coins go to its user once. False for
     * an unknown or paid order.
     */
    public synchronized boolean orderPaid(String orderId) throws IOException {
        return PayEndpoints.orderPaid(this, orderId);
    }

    /**
     * The star's call to viewer userId of room roomId on the video phone (it comes from the star's
     * own client, not this app, so only a test gives it); see VideoPhoneEndpoints.starCalls.
     */
    public synchronized boolean starCallsViewer(long roomId, long userId) throws IOException {
        return VideoPhoneEndpoints.starCalls(this, roomId, userId);
    }

    /** Writes the state to the data file; every endpoint that changes the state calls this. */
    void save() throws IOException {
        state.save(dataFile);
    }

    // ---------------------------------------------------------------- answers

    static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", Codes.SUCCESS);
        answer.addProperty("msg", "请求成功");
        return answer;
    }

    static Reply ok() {
        return Reply.json(success());
    }

    static Reply ok(JsonObject answer) {
        return Reply.json(answer);
    }

    static Reply fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return Reply.json(answer);
    }

    // ---------------------------------------------------------------- routing

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            List<String> segments = new ArrayList<String>();
            for (String s : exchange.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            if (segments.size() >= 2 && segments.get(0).equals("api") && segments.get(1).matches("v\\d+")) {
                segments = segments.subList(2, segments.size());
            }
            Endpoint endpoint = null;
            int used = 0;
            if (segments.size() >= 2) {
                endpoint = routes.get(segments.get(0) + "/" + segments.get(1));
                used = 2;
            }
            if (endpoint == null && segments.size() == 1) {
                endpoint = routes.get(segments.get(0));
                used = 1;
            }
            if (endpoint == null) {
                reply = new Reply(404, "application/json; charset=utf-8",
                        ("{\"code\":0,\"msg\":\"no such endpoint: " + exchange.getRequestURI().getPath().replace("\"", "") + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> params = new LinkedHashMap<String, String>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(exchange.getRequestBody());
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                String origin = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
                Call call = new Call(exchange.getRequestMethod(), new ArrayList<String>(segments.subList(used, segments.size())), params, origin);
                call.body = body;
                call.contentType = type;
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(type, body, call);
                }
                synchronized (this) {
                    reply = endpoint.handle(call);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // The app's own pages (assets/html, a file: origin) read it too.
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    /** Text parts of a multipart/form-data body go to the call's parameters, file parts to its files. */
    private static void parseMultipart(String type, byte[] body, Call call) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (fileName.find()) {
                call.files.put(name.group(1), new Upload(fileName.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                call.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Starts the server and prints its address. Arguments, both optional: the data file, the
     * port; else the system properties stubserver.data and stubserver.port.
     */
    public static void main(String[] args) throws IOException {
        List<String> list = Arrays.asList(args);
        File data = new File(list.size() > 0 ? list.get(0) : System.getProperty(DATA_PROPERTY, DEFAULT_DATA_FILE));
        int port = list.size() > 1 ? Integer.parseInt(list.get(1)) : Integer.getInteger(PORT_PROPERTY, 0);
        StubServer server = new StubServer(data, port);
        server.start();
        System.out.println("Stand-in server listening on " + server.getAddress() + " (data file " + data.getAbsolutePath() + ")");
        System.out.println("Room socket " + server.roomSocket.getAddress() + ", IM socket " + server.getImAddress());
    }
}
