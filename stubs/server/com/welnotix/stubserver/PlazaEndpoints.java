/*
 * Stand-in for the app's server: what the plaza and the start ask for beside the room lists
 * (posters, cities, meme stars, the game centre's players, bulletins, the chat's word lists) and
 * the reports the app sends (welcome-page clicks, live-notice clicks, terminal logs), as
 * cloudapi.PublicAPI calls them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class PlazaEndpoints {

    private final StubServer server;

    PlazaEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("public/poster", this::posters);
        routes.put("app/citys", this::cities);
        routes.put("public/room_citys", this::roomCities);
        routes.put("public/meme_star", this::memeStars);
        routes.put("gameuser/center", this::gamePlayers);
        routes.put("public/notice", this::notices);
        routes.put("public/inform", this::informs);
        routes.put("public/blackword_list", this::wordList);
        for (String report : new String[] {"statistic/welcome_event", "public/live_notice_click", "public/user_terminal_log"}) {
            routes.put(report, call -> report(report, call));
        }
    }

    private ServerState state() {
        return server.state();
    }

    /** public/poster/TYPE: the posters of that type by order, as BannerResult. */
    private StubServer.Reply posters(StubServer.Call call) {
        long type = StubServer.Call.toLong(call.segment(0), -1);
        List<ServerState.Banner> banners = new ArrayList<ServerState.Banner>();
        for (ServerState.Banner banner : state().banners) {
            if (banner.type == type) banners.add(banner);
        }
        banners.sort(Comparator.comparingInt(banner -> banner.order));
        JsonArray data = new JsonArray();
        for (ServerState.Banner banner : banners) {
            JsonObject json = new JsonObject();
            json.addProperty("_id", banner.id);
            json.addProperty("order", banner.order);
            json.addProperty("type", banner.type);
            json.addProperty("title", banner.title);
            json.addProperty("pic_url", banner.picUrl);
            json.addProperty("click_url", banner.clickUrl);
            json.addProperty("goto_type", banner.gotoType);
            json.addProperty("goto_val", banner.gotoVal);
            json.addProperty("status", true);
            data.add(json);
        }
        return ok(list(data));
    }

    /** app/citys: CitysResult {data {citys: rooms a city, citys_live: live rooms a city}}. */
    private StubServer.Reply cities(StubServer.Call call) {
        JsonObject all = new JsonObject();
        JsonObject live = new JsonObject();
        for (Map.Entry<String, int[]> city : roomsByCity().entrySet()) {
            all.addProperty(city.getKey(), city.getValue()[0]);
            if (city.getValue()[1] > 0) live.addProperty(city.getKey(), city.getValue()[1]);
        }
        JsonObject data = new JsonObject();
        data.add("citys", all);
        data.add("citys_live", live);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** public/room_citys: CityRoomResult {data [{_id city, count live rooms}]}, the cities with live rooms, most first. */
    private StubServer.Reply roomCities(StubServer.Call call) {
        List<Map.Entry<String, int[]>> cities = new ArrayList<Map.Entry<String, int[]>>(roomsByCity().entrySet());
        cities.sort((a, b) -> Integer.compare(b.getValue()[1], a.getValue()[1]));
        JsonArray data = new JsonArray();
        for (Map.Entry<String, int[]> city : cities) {
            if (city.getValue()[1] == 0) continue;
            JsonObject json = new JsonObject();
            json.addProperty("_id", city.getKey());
            json.addProperty("count", city.getValue()[1]);
            data.add(json);
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** City -> {rooms, live rooms}, for the rooms that name a city. */
    private Map<String, int[]> roomsByCity() {
        Map<String, int[]> cities = new LinkedHashMap<String, int[]>();
        for (ServerState.Room room : state().rooms) {
            if (room.city == null || room.city.isEmpty()) continue;
            int[] counts = cities.computeIfAbsent(room.city, city -> new int[2]);
            counts[0]++;
            if (room.live) counts[1]++;
        }
        return cities;
    }

    /** public/meme_star: the users with a meme_star card, as MemeStarResult {data [{_id, pic, name, star {cover, tags, signature}}]}. */
    private StubServer.Reply memeStars(StubServer.Call call) {
        JsonArray data = new JsonArray();
        for (ServerState.User user : state().users) {
            if (user.memeStar == null) continue;
            JsonObject star = new JsonObject();
            star.addProperty("cover", user.memeStar.cover);
            star.addProperty("tags", user.memeStar.tags);
            star.addProperty("signature", user.memeStar.signature);
            JsonObject json = new JsonObject();
            json.addProperty("_id", user.id);
            json.addProperty("pic", user.pic);
            json.addProperty("name", user.nickName);
            json.add("star", star);
            data.add(json);
        }
        return ok(list(data));
    }

    /** gameuser/center: GamePlayerCountResult {data [{game, player_count, tag}]}, each game's players now. */
    private StubServer.Reply gamePlayers(StubServer.Call call) {
        JsonArray data = new JsonArray();
        for (ServerState.Game game : state().games) {
            JsonObject json = new JsonObject();
            json.addProperty("game", game.id);
            json.addProperty("player_count", game.players.size());
            json.addProperty("tag", game.tag);
            data.add(json);
        }
        return ok(list(data));
    }

    /** public/notice/TYPE: the bulletins of that type (4: the help centre's), as HelpListResult {data [{title, url}]}. */
    private StubServer.Reply notices(StubServer.Call call) {
        long type = StubServer.Call.toLong(call.segment(0), -1);
        JsonArray data = new JsonArray();
        for (ServerState.Bulletin notice : state().bulletins) {
            if (notice.type != type) continue;
            JsonObject json = new JsonObject();
            json.addProperty("title", notice.title);
            json.addProperty("url", notice.url);
            data.add(json);
        }
        return ok(list(data));
    }

    /** public/inform?type&size: the first size bulletins of that type, as PublicInformResult {data [{msg, url}]}. */
    private StubServer.Reply informs(StubServer.Call call) {
        long type = call.longParam("type", 2);
        long size = call.longParam("size", Long.MAX_VALUE);
        JsonArray data = new JsonArray();
        for (ServerState.Bulletin notice : state().bulletins) {
            if (notice.type != type || data.size() >= size) continue;
            JsonObject json = new JsonObject();
            json.addProperty("msg", notice.title);
            json.addProperty("url", notice.url);
            data.add(json);
        }
        return ok(list(data));
    }

    /** public/blackword_list/KIND: data, the sensitive words (KIND 1) or the keywords (KIND 0). */
    private StubServer.Reply wordList(StubServer.Call call) {
        JsonArray data = new JsonArray();
        for (String word : "1".equals(call.segment(0)) ? state().sensitiveWords : state().keyWords) {
            data.add(word);
        }
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** A report (statistic/welcome_event, public/live_notice_click, public/user_terminal_log): kept in reports with its parameters. */
    private StubServer.Reply report(String kind, StubServer.Call call) throws IOException {
        ServerState.Report report = new ServerState.Report();
        report.time = System.currentTimeMillis();
        report.kind = kind;
        report.params.putAll(call.params);
        state().reports.add(report);
        server.save();
        return ok();
    }

    /** A whole list as DataListResult: data, count, one page. */
    private static JsonObject list(JsonArray data) {
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", data.size());
        answer.addProperty("all_page", 1);
        answer.addProperty("is_end", true);
        return answer;
    }
}
