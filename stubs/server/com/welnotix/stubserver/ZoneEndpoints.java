/*
 * Stand-in for the app's server: a user's zone (zone/user_info/ID as UserSystemAPI.getUserArchive
 * asks it, answered as UserArchiveResult), a star's photo wall (zone/photo_list, photo/add,
 * photo/del, photo/praise), medals (zone/user_medal, show/medals_list, activitygift/user_medals)
 * and reports (user/accuse), as PublicAPI and UserSystemAPI call them.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.financeJson;
import static com.welnotix.stubserver.AccountEndpoints.privOf;
import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class ZoneEndpoints {

    private final StubServer server;

    ZoneEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("zone/user_info", this::userArchive);
        routes.put("zone/photo_list", this::photoList);
        routes.put("photo/add", this::addPhoto);
        routes.put("photo/del", this::deletePhoto);
        routes.put("photo/praise", this::praisePhoto);
        routes.put("zone/user_medal", this::userMedals);
        routes.put("show/medals_list", this::medalCatalogue);
        routes.put("activitygift/user_medals", this::medalCounts);
        routes.put("user/accuse", this::accuse);
    }

    private ServerState state() {
        return server.state();
    }

    /** The user whose id is the first path segment, or null. */
    private ServerState.User userOfPath(StubServer.Call call) {
        return state().userById(StubServer.Call.toLong(call.segment(0), -1));
    }

    /**
     * zone/user_info/ID: the user's name, picture, place, sex, constellation and finance, star or
     * not (and live when the star's room is), followers (users following them) and followings,
     * mounts (cars), cute number and VIP; 30406 for an unknown id.
     */
    private StubServer.Reply userArchive(StubServer.Call call) {
        ServerState.User user = userOfPath(call);
        if (user == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        ServerState state = state();
        ServerState.Room room = state.roomOfStar(user.id);
        JsonObject data = new JsonObject();
        data.addProperty("_id", user.id);
        data.addProperty("nick_name", user.nickName);
        data.addProperty("pic_url", user.pic);
        data.addProperty("location", user.location);
        data.addProperty("sex", user.sex);
        data.addProperty("constellation", user.constellation);
        data.addProperty("priv", privOf(user, room));
        data.addProperty("live", room != null && room.live);
        data.addProperty("followers", state.followerCount(user.id));
        data.addProperty("followings", user.following.size());
        data.add("finance", financeJson(user));
        JsonObject cars = new JsonObject();
        for (Map.Entry<String, Long> car : user.cars.entrySet()) {
            cars.addProperty(car.getKey(), car.getValue());
        }
        data.add("cars", cars);
        data.addProperty("mm_no", user.prettyNum);
        data.addProperty("vip_type", user.vipExpires > System.currentTimeMillis() ? user.vip : 0);
        data.addProperty("m_vip", user.mVip);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    // ---------------------------------------------------------------- photos

    /**
     * zone/photo_list/STAR_ID?page&size: StarPhotoListResult, newest first: pic_url and thumbnail
     * (the stored file's address), short_url (its path here), title, praise (users who liked it),
     * timestamp. 30406 for an unknown user.
     */
    private StubServer.Reply photoList(StubServer.Call call) {
        ServerState.User star = userOfPath(call);
        if (star == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonArray photos = new JsonArray();
        for (int i = star.photos.size() - 1; i >= 0; i--) {
            ServerState.Photo photo = star.photos.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("pic_url", call.origin + photo.path);
            item.addProperty("thumbnail", call.origin + photo.path);
            item.addProperty("short_url", photo.path);
            item.addProperty("title", photo.title);
            item.addProperty("praise", photo.praisedBy.size());
            item.addProperty("timestamp", photo.time);
            photos.add(item);
        }
        return ok(page(photos, call.longParam("page", 1), call.longParam("size", 30)));
    }

    /**
     * photo/add/TOKEN?type&path&title: adds a file uploaded here (path /upload/file/NAME, as the
     * upload answered it) to the star's wall. 30413 for a user who is not a star, 30406 for a path
     * that names no uploaded file or is on the wall already.
     */
    private StubServer.Reply addPhoto(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        if (state().roomOfStar(user.id) == null) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        String path = call.param("path");
        if (UploadEndpoints.uploadedFile(server, path) == null || photoAt(user, path) != null) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        ServerState.Photo photo = new ServerState.Photo();
        photo.path = path;
        photo.title = call.param("title");
        photo.time = System.currentTimeMillis();
        user.photos.add(photo);
        server.save();
        return ok();
    }

    /** photo/del/TOKEN?path: takes the photo off the user's wall; 30406 when it is not there. */
    private StubServer.Reply deletePhoto(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Photo photo = photoAt(user, call.param("path"));
        if (photo == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        user.photos.remove(photo);
        server.save();
        return ok();
    }

    /**
     * photo/praise/TOKEN?path: the token's user likes the photo with that path, on whichever wall
     * it is; 30406 when no wall has it, 30307 when this user liked it already.
     */
    private StubServer.Reply praisePhoto(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        for (ServerState.User star : state().users) {
            ServerState.Photo photo = photoAt(star, call.param("path"));
            if (photo != null) {
                if (photo.praisedBy.contains(user.id)) return fail(Codes.VALUE_EXIST, Codes.VALUE_EXIST_MSG);
                photo.praisedBy.add(user.id);
                server.save();
                return ok();
            }
        }
        return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
    }

    private static ServerState.Photo photoAt(ServerState.User user, String path) {
        for (ServerState.Photo photo : user.photos) {
            if (photo.path.equals(path)) return photo;
        }
        return null;
    }

    // ---------------------------------------------------------------- medals

    /**
     * zone/user_medal/ID: UserBadgeResult, every medal of the catalogue with award = the user
     * holds it and it has not ended; 30406 for an unknown user.
     */
    private StubServer.Reply userMedals(StubServer.Call call) {
        ServerState.User user = userOfPath(call);
        if (user == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonArray medals = new JsonArray();
        for (ServerState.Medal medal : state().medals) {
            medals.add(medalJson(medal, user));
        }
        return ok(page(medals, 1, medals.size()));
    }

    /** show/medals_list: BadgeResult, the whole catalogue as all_medals. */
    private StubServer.Reply medalCatalogue(StubServer.Call call) {
        JsonArray medals = new JsonArray();
        for (ServerState.Medal medal : state().medals) {
            medals.add(medalJson(medal, null));
        }
        JsonObject answer = success();
        answer.add("all_medals", medals);
        return ok(answer);
    }

    /**
     * activitygift/user_medals/ID: UserMedalsResult {medal1, medal2, medal3 (the user's M
     * privilege medals held, by grade: bronze, silver, gold), medal_list (the M privilege medals,
     * award as in zone/user_medal)}; 30406 for an unknown user.
     */
    private StubServer.Reply medalCounts(StubServer.Call call) {
        ServerState.User user = userOfPath(call);
        if (user == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        int[] grades = new int[4];
        JsonArray medals = new JsonArray();
        for (ServerState.Medal medal : state().medals) {
            if (!medal.isMvip) continue;
            JsonObject json = medalJson(medal, user);
            if (json.get("award").getAsBoolean() && medal.grade >= 1 && medal.grade <= 3) grades[medal.grade]++;
            medals.add(json);
        }
        JsonObject data = new JsonObject();
        data.addProperty("medal1", grades[1]);
        data.addProperty("medal2", grades[2]);
        data.addProperty("medal3", grades[3]);
        data.add("medal_list", medals);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** A medal as UserBadgeResult.Data; with a user, award and expire say whether and until when the user holds it. */
    private static JsonObject medalJson(ServerState.Medal medal, ServerState.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", medal.id);
        json.addProperty("name", medal.name);
        json.addProperty("pic_url", medal.picUrl);
        json.addProperty("grey_pic", medal.greyPic);
        json.addProperty("small_pic", medal.smallPic);
        json.addProperty("medal_type", medal.medalType);
        json.addProperty("type", medal.type);
        json.addProperty("is_mvip", medal.isMvip);
        json.addProperty("desc", medal.desc);
        if (user != null) {
            Long expire = user.medals.get(String.valueOf(medal.id));
            json.addProperty("award", expire != null && (expire == 0 || expire > System.currentTimeMillis()));
            json.addProperty("expire", expire == null ? 0 : expire);
        }
        return json;
    }

    // ---------------------------------------------------------------- reports

    /**
     * user/accuse (POST)?access_token&id1 (the reported user)&type&desc&pics[] (a picture
     * uploaded here for the report): the report is kept in accusations and costs the state's
     * accuse_cost coins. 30406 for an unknown user, oneself or no uploaded picture; 30412 when
     * the coins fall short (nothing changes).
     */
    private StubServer.Reply accuse(StubServer.Call call) throws IOException {
        ServerState state = state();
        ServerState.User user = state.userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.User accused = state.userById(call.longParam("id1", -1));
        String pic = call.param("pics[]");
        if (accused == null || accused == user || UploadEndpoints.uploadedFile(server, pic) == null) {
            return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        }
        if (user.coinCount < state.accuseCost) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= state.accuseCost;
        user.coinSpendTotal += state.accuseCost;
        ServerState.Accusation accusation = new ServerState.Accusation();
        accusation.time = System.currentTimeMillis();
        accusation.fromUserId = user.id;
        accusation.userId = accused.id;
        accusation.type = call.param("type");
        accusation.desc = call.param("desc");
        accusation.pic = pic;
        state.accusations.add(accusation);
        server.save();
        return ok();
    }

    // ---------------------------------------------------------------- lists

    /** One page (from 1; 0 is the first page too) of items as DataListResult: data, count, all_page, is_end. */
    static JsonObject page(JsonArray items, long page, long size) {
        if (size <= 0) size = 20;
        if (page <= 0) page = 1;
        int from = (int) Math.min(items.size(), (page - 1) * size);
        int to = (int) Math.min(items.size(), from + size);
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(items.get(i));
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", items.size());
        answer.addProperty("all_page", (items.size() + size - 1) / size);
        answer.addProperty("is_end", to >= items.size());
        return answer;
    }
}
