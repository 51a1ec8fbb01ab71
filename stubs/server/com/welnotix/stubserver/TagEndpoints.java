/*
 * Stand-in for the app's server: the room tags (labelpub/list), rooms by tag (labelpub/search)
 * and a user's favourite tags (label/edit_label), as cloudapi.PublicAPI calls them. The tags are
 * those the state's rooms carry.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class TagEndpoints {

    /** MyTagEditActivity lets a user pick up to three tags. */
    private static final int MAX_LABELS = 3;

    private final StubServer server;
    private Map<String, StubServer.Endpoint> routes;

    TagEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        this.routes = routes;
        // APIConfig.getApiHost() host
        routes.put("labelpub/list", this::tagList);
        routes.put("labelpub/search", this::search);
        routes.put("label/edit_label", this::editLabels);
    }

    /** The distinct tags of the state's rooms, in the rooms' order. */
    private List<String> tags() {
        Set<String> tags = new LinkedHashSet<String>();
        for (ServerState.Room room : server.state().rooms) {
            tags.addAll(room.tags);
        }
        return new ArrayList<String>(tags);
    }

    /** labelpub/list: TagListResult {items [{_id (from 1), name, type 0}]}. */
    private StubServer.Reply tagList(StubServer.Call call) {
        JsonArray items = new JsonArray();
        List<String> tags = tags();
        for (int i = 0; i < tags.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", i + 1);
            item.addProperty("name", tags.get(i));
            item.addProperty("type", 0);
            items.add(item);
        }
        JsonObject answer = success();
        answer.add("items", items);
        return ok(answer);
    }

    /**
     * labelpub/search?labels (comma-separated)&offset&limit (20): TagStarsResult {items}: the
     * rooms carrying any of the tags, as the room lists answer them (room_by_ids' order), from
     * offset on.
     */
    private StubServer.Reply search(StubServer.Call call) throws IOException {
        List<String> labels = Arrays.asList(String.valueOf(call.param("labels")).split(","));
        StringBuilder ids = new StringBuilder();
        for (ServerState.Room room : server.state().rooms) {
            for (String tag : room.tags) {
                if (labels.contains(tag)) {
                    ids.append(ids.length() > 0 ? "," : "").append(room.id);
                    break;
                }
            }
        }
        long offset = Math.max(0, call.longParam("offset", 0));
        long limit = call.longParam("limit", 20);
        JsonArray items = new JsonArray();
        if (ids.length() > 0) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("ids", ids.toString());
            params.put("size", String.valueOf(offset + limit));
            StubServer.Reply rooms = routes.get("public/room_by_ids").handle(new StubServer.Call("GET", new ArrayList<String>(), params, call.origin));
            JsonArray all = JsonParser.parseString(new String(rooms.body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
            for (int i = (int) offset; i < all.size(); i++) {
                items.add(all.get(i));
            }
        }
        JsonObject answer = success();
        answer.add("items", items);
        return ok(answer);
    }

    /**
     * label/edit_label (POST)?access_token&labels (comma-separated): the user's favourite tags
     * (user info shows them as labels); 30406 for none, more than three or a tag no room carries.
     */
    private StubServer.Reply editLabels(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        String labels = call.param("labels");
        List<String> picked = labels == null || labels.isEmpty() ? new ArrayList<String>() : Arrays.asList(labels.split(","));
        if (picked.isEmpty() || picked.size() > MAX_LABELS || !tags().containsAll(picked)) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        user.labels = new ArrayList<String>(picked);
        server.save();
        return ok();
    }
}
