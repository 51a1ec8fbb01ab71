/*
 * Stand-in for the app's server: the shop endpoints (the mount catalogue, buying a mount with
 * coins, the user's mounts, the recharge records, pretty numbers, VIP and its daily experience,
 * guards, broadcast horns, the bell, red-packet and mobile-room gift lists), as cloudapi.ShopAPI,
 * PublicAPI, GiftAPI, MobileLiveAPI, UserSystemAPI and UpgradeVipActivity call them. Real-money
 * recharges are not made here: the billing services are outside the app (PayEndpoints).
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class ShopEndpoints {

    /** Days one purchase of a mount lasts (the app reports "30" with every purchase). */
    static final long MOUNT_DAYS = 30;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** Property holding the coins one month (30 days) of VIP costs (MemberCenterActivity's VIP_FEE_KEY). */
    static final String VIP_PRICE_PROPERTY = "new_vip_price";
    /** The VIP type a purchase gives (cloudapi.config.VipType.SUPER_VIP, as the app sets it on success). */
    static final int SUPER_VIP = 2;
    /** Days one month of VIP lasts (the app reports "30"). */
    static final long VIP_MONTH_DAYS = 30;
    /** cloudapi.config.VipType.COMMON_VIP, what shop/buy_vip gives. */
    static final int COMMON_VIP = 1;
    /** Property holding UpgradeVipActivity's prices: {"vip": [...], "exvip": [...]}, four {money, save} each. */
    static final String VIP_PRICES_PROPERTY = "vip_price";
    /** Months bought by the price entries 0..3 (cloudapi.config.VipMonth ONE, THREE, SIX, TWELVE). */
    private static final int[] VIP_MONTHS = {1, 3, 6, 12};
    /** Days a guard lasts, by GuardType value: 30 days, 3 months and 10 days, 6 months and one, 12 months and three. */
    private static final int[] GUARD_DAYS = {30, 100, 210, 450};
    /** Coins a broadcast costs when the user holds no horn (SendBroadcastActivity.COST_PRE_BROADCAST). */
    static final long HORN_PRICE = 2000;
    /** Pretty number sale states (cloudapi.data.CuteNum). */
    private static final int PRETTY_NUM_ON_SALE = 1;
    private static final int PRETTY_NUM_SOLD = 3;

    private final StubServer server;

    ShopEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("show/cars_list", this::mountList);
        routes.put("shop/buy_car", this::buyMount);
        routes.put("user/car_info", this::userMounts);
        routes.put("user/pay_log", this::rechargeRecords);
        routes.put("prettynum/show", this::prettyNums);
        routes.put("properties/list", this::properties);
        routes.put("shop/buy_new_vip", this::buyVip);
        routes.put("shop/buy_prettynum", this::buyPrettyNum);
        routes.put("shop/vip_exp_awrad_count", this::vipExpAwardCount);
        routes.put("shop/vip_exp_awrad", this::claimVipExpAward);
        routes.put("shop/buy_vip", call -> buyVipMonths(call, COMMON_VIP));
        routes.put("shop/buy_vip2", call -> buyVipMonths(call, SUPER_VIP));
        routes.put("guard/price", this::guardPrice);
        routes.put("guard/buy", this::buyGuard);
        routes.put("user/horn_info", this::hornInfo);
        routes.put("room/broadcast", this::broadcast);
        routes.put("show/bell_gift_list", call -> giftList(call, gift -> gift.bell, false));
        routes.put("activity/packet_list", call -> giftList(call, gift -> gift.redPacket, false));
        routes.put("show/gift_list", call -> giftList(call, gift -> gift.appLive, true));
    }

    private ServerState state() {
        return server.state();
    }

    /**
     * show/cars_list: MountListResult; mounts on sale in data (by order, then id), the others (the
     * mount centre's) in no_sale_data_list, the state's mount_categories in categories_list.
     */
    private StubServer.Reply mountList(StubServer.Call call) {
        List<ServerState.Mount> mounts = new ArrayList<ServerState.Mount>(state().mounts);
        mounts.sort((a, b) -> a.order != b.order ? Integer.compare(a.order, b.order) : Long.compare(a.id, b.id));
        JsonArray onSale = new JsonArray();
        JsonArray noSale = new JsonArray();
        for (ServerState.Mount mount : mounts) {
            (mount.forSale ? onSale : noSale).add(mountJson(mount));
        }
        JsonObject answer = success();
        answer.add("data", onSale);
        answer.addProperty("count", onSale.size());
        answer.add("no_sale_data_list", noSale);
        JsonArray categories = new JsonArray();
        for (ServerState.MountCategory category : state().mountCategories) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", category.id);
            item.addProperty("name", category.name);
            item.addProperty("order", category.order);
            item.addProperty("status", true);
            categories.add(item);
        }
        answer.add("categories_list", categories);
        return ok(answer);
    }

    private static JsonObject mountJson(ServerState.Mount mount) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", mount.id);
        item.addProperty("name", mount.name);
        item.addProperty("price", mount.price);
        item.addProperty("format_price", new DecimalFormat("#,###").format(mount.price));
        item.addProperty("pic_url", mount.picUrl);
        item.addProperty("swf_url", mount.swfUrl);
        item.addProperty("enter_info", mount.enterInfo);
        item.addProperty("vip_mount", mount.vipMount);
        item.addProperty("sale", mount.forSale);
        item.addProperty("order", mount.order);
        item.addProperty("unlock", mount.unlock);
        item.addProperty("unlock_level", mount.unlockLevel);
        item.addProperty("award_days", mount.awardDays);
        item.addProperty("renew", mount.renew);
        item.addProperty("status", mount.forSale || mount.renew);
        item.addProperty("category_id", mount.categoryId);
        item.addProperty("desc", mount.desc);
        return item;
    }

    /**
     * prettynum/show?length&size: up to size (default 5) numbers of that many digits on sale, by
     * number; prettynum/show?num: that number whatever its state (30406 when unknown).
     */
    private StubServer.Reply prettyNums(StubServer.Call call) {
        String num = call.param("num");
        long length = call.longParam("length", -1);
        long size = call.longParam("size", 5);
        List<ServerState.PrettyNum> found = new ArrayList<ServerState.PrettyNum>();
        for (ServerState.PrettyNum prettyNum : state().prettyNums) {
            if (num != null ? String.valueOf(prettyNum.id).equals(num.trim())
                    : prettyNum.sale == 1 && String.valueOf(prettyNum.id).length() == length) {
                found.add(prettyNum);
            }
        }
        if (num != null && found.isEmpty()) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        found.sort((a, b) -> Long.compare(a.id, b.id));
        JsonArray data = new JsonArray();
        for (ServerState.PrettyNum prettyNum : found.subList(0, (int) Math.min(found.size(), Math.max(size, 0)))) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", prettyNum.id);
            item.addProperty("length", String.valueOf(prettyNum.id).length());
            item.addProperty("price", prettyNum.price);
            item.addProperty("show_price", prettyNum.price);
            item.addProperty("sale", prettyNum.sale);
            data.add(item);
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", data.size());
        return ok(answer);
    }

    /**
     * shop/buy_car/TOKEN/MOUNT_ID: the mount's price in coins buys 30 days of it (a mount still
     * held is extended from its expiry); coin_count falls and coin_spend_total rises by the price.
     * A mount centre mount that is not for sale is renewed this way by a user who held it (renew).
     * 30412 when the coins don't reach (nothing changes), 30406 for an unknown or unsold mount.
     */
    private StubServer.Reply buyMount(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Mount mount = state().mountById(StubServer.Call.toLong(call.segment(1), -1));
        boolean renewal = mount != null && mount.renew && user.cars.containsKey(String.valueOf(mount.id));
        if (mount == null || !mount.forSale && !renewal) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.coinCount < mount.price) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= mount.price;
        user.coinSpendTotal += mount.price;
        long now = System.currentTimeMillis();
        Long expiry = user.cars.get(String.valueOf(mount.id));
        user.cars.put(String.valueOf(mount.id), Math.max(now, expiry == null ? 0 : expiry) + MOUNT_DAYS * DAY_MILLIS);
        server.save();
        return ok();
    }

    /** user/car_info/TOKEN: MyMountResult {_id, car {mount id: expiry, curr: id}, custom_car {mount id: the name the user gave it}}. */
    private StubServer.Reply userMounts(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject cars = new JsonObject();
        for (Map.Entry<String, Long> car : user.cars.entrySet()) {
            cars.addProperty(car.getKey(), car.getValue());
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", user.id);
        data.add("car", cars);
        JsonObject names = new JsonObject();
        for (Map.Entry<String, String> name : user.carNames.entrySet()) {
            names.addProperty(name.getKey(), name.getValue());
        }
        data.add("custom_car", names);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * user/pay_log?access_token&page&size: RechargeRecordListResult, newest first; page 0 and 1
     * are both the first page. timestamp is the time in ms as text, as the app parses it.
     */
    private StubServer.Reply rechargeRecords(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        List<ServerState.Recharge> recharges = new ArrayList<ServerState.Recharge>(user.recharges);
        recharges.sort((a, b) -> Long.compare(b.time, a.time));
        long size = call.longParam("size", 20);
        if (size <= 0) size = 20;
        long page = Math.max(1, call.longParam("page", 1));
        int from = (int) Math.min(recharges.size(), (page - 1) * size);
        int to = (int) Math.min(recharges.size(), from + size);
        JsonArray data = new JsonArray();
        for (ServerState.Recharge recharge : recharges.subList(from, to)) {
            JsonObject item = new JsonObject();
            item.addProperty("timestamp", String.valueOf(recharge.time));
            item.addProperty("via", recharge.via);
            item.addProperty("coin", recharge.coin);
            data.add(item);
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", recharges.size());
        answer.addProperty("all_page", (recharges.size() + size - 1) / size);
        answer.addProperty("is_end", to >= recharges.size());
        return ok(answer);
    }

    /** properties/list: PropertiesListResult, one {_id, content} per entry of the state's properties. */
    private StubServer.Reply properties(StubServer.Call call) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> property : state().properties.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", property.getKey());
            item.addProperty("content", property.getValue());
            data.add(item);
        }
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("count", data.size());
        return ok(answer);
    }

    /**
     * shop/buy_new_vip/TOKEN[?months]: months (default 1, as the app buys) × the new_vip_price
     * property in coins buys that many 30-day months of super VIP (extended from an unexpired
     * VIP's expiry); coin_count falls and coin_spend_total rises by the cost. 30412 when the coins
     * don't reach (nothing changes); 30406 for months < 1 or no valid price property.
     */
    private StubServer.Reply buyVip(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        long months = call.longParam("months", 1);
        long price = StubServer.Call.toLong(state().properties.get(VIP_PRICE_PROPERTY), -1);
        if (months < 1 || price < 0) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        long cost = price * months;
        if (user.coinCount < cost) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= cost;
        user.coinSpendTotal += cost;
        user.vip = SUPER_VIP;
        user.vipExpires = Math.max(System.currentTimeMillis(), user.vipExpires) + months * VIP_MONTH_DAYS * DAY_MILLIS;
        server.save();
        return ok();
    }

    /**
     * shop/buy_prettynum?access_token&num: the number's price in coins buys it: coin_count falls,
     * coin_spend_total rises, the number is sold (sale 3) and the user's (mm_nos; mm_no when the user
     * had none). 30406 unknown or not on sale, 30412 when the coins don't reach (nothing changes).
     */
    private StubServer.Reply buyPrettyNum(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        long num = call.longParam("num", -1);
        ServerState.PrettyNum found = null;
        for (ServerState.PrettyNum prettyNum : state().prettyNums) {
            if (prettyNum.id == num) found = prettyNum;
        }
        if (found == null || found.sale != PRETTY_NUM_ON_SALE) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.coinCount < found.price) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= found.price;
        user.coinSpendTotal += found.price;
        found.sale = PRETTY_NUM_SOLD;
        user.ownedPrettyNums.add(num);
        if (user.prettyNum == 0) user.prettyNum = num;
        server.save();
        return ok();
    }

    private boolean isVip(ServerState.User user) {
        return user.vip > 0 && user.vipExpires > System.currentTimeMillis();
    }

    /** shop/vip_exp_awrad_count/TOKEN: VipExpAwradCountResult {data {count}}: 1 while a VIP has not taken today's award, else 0. */
    private StubServer.Reply vipExpAwardCount(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("count", isVip(user) && !user.vipExpDays.contains(MissionEndpoints.day(System.currentTimeMillis())) ? 1 : 0);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * shop/vip_exp_awrad/TOKEN: today's VIP experience award: coin_spend_total (the experience the
     * level counts) rises by vip_daily_exp, today goes into vip_exp_days. 30413 not a VIP, 30307
     * taken today.
     */
    private StubServer.Reply claimVipExpAward(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        String today = MissionEndpoints.day(System.currentTimeMillis());
        if (!isVip(user)) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        if (user.vipExpDays.contains(today)) return fail(Codes.VALUE_EXIST, Codes.VALUE_EXIST_MSG);
        user.vipExpDays.add(today);
        user.coinSpendTotal += state().vipDailyExp;
        server.save();
        return ok();
    }

    /**
     * shop/buy_vip/TOKEN/INDEX (common VIP) and shop/buy_vip2/TOKEN/INDEX (super VIP): the INDEXth
     * entry (0..3) of the vip_price property's "vip" / "exvip" list: its money in coins buys 1, 3, 6
     * or 12 months of that VIP (extended from an unexpired VIP's expiry). 30413 when the user is
     * already a VIP of that type or higher, 30412 when the coins don't reach, 30406 bad index/prices.
     */
    private StubServer.Reply buyVipMonths(StubServer.Call call, int type) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        int index = (int) StubServer.Call.toLong(call.segment(1), -1);
        long cost = -1;
        try {
            JsonElement prices = JsonParser.parseString(state().properties.get(VIP_PRICES_PROPERTY))
                    .getAsJsonObject().get(type == SUPER_VIP ? "exvip" : "vip");
            cost = prices.getAsJsonArray().get(index).getAsJsonObject().get("money").getAsLong();
        } catch (RuntimeException e) {
            // no such price: answered below
        }
        if (cost < 0 || index < 0 || index >= VIP_MONTHS.length) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (isVip(user) && user.vip >= type) return fail(Codes.PERMISSION_DENIED, Codes.PERMISSION_DENIED_MSG);
        if (user.coinCount < cost) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= cost;
        user.coinSpendTotal += cost;
        user.vipExpires = Math.max(System.currentTimeMillis(), user.vipExpires) + VIP_MONTHS[index] * VIP_MONTH_DAYS * DAY_MILLIS;
        user.vip = type;
        server.save();
        return ok();
    }

    /** guard/price?access_token: GuardPriceResult {price}: the state's guard_price. */
    private StubServer.Reply guardPrice(StubServer.Call call) {
        if (state().userByToken(call.param("access_token")) == null) return tokenExpired();
        JsonObject answer = success();
        answer.addProperty("price", state().guardPrice);
        return ok(answer);
    }

    /** The room with that id, else the room of the star with that id, else null. */
    private ServerState.Room roomByIdOrStar(long id) {
        ServerState.Room room = state().roomById(id);
        return room != null ? room : state().roomOfStar(id);
    }

    /**
     * guard/buy?access_token&room_id (room or star id)&type (GuardType 0..3): guard_price coins (the
     * price the screens show for every duration) make the user a guard of the room for 30, 100, 210
     * or 450 days (extended from an unexpired guard). 30406 unknown room or type, 30412 when the
     * coins don't reach.
     */
    private StubServer.Reply buyGuard(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.Room room = roomByIdOrStar(call.longParam("room_id", -1));
        int type = (int) call.longParam("type", -1);
        if (room == null || type < 0 || type >= GUARD_DAYS.length) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.coinCount < state().guardPrice) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= state().guardPrice;
        user.coinSpendTotal += state().guardPrice;
        String key = String.valueOf(user.id);
        long now = System.currentTimeMillis();
        Long expiry = room.guards.contains(user.id) ? room.guardExpires.get(key) : null;
        if (!room.guards.contains(user.id)) room.guards.add(user.id);
        room.guardExpires.put(key, Math.max(now, expiry == null ? 0 : expiry) + GUARD_DAYS[type] * DAY_MILLIS);
        server.save();
        // Every room hears of it (the marquee); the room's own chat shows it too.
        JsonObject guard = new JsonObject();
        guard.addProperty("room_id", room.id);
        guard.add("from", server.roomSocket().userJson(user, room));
        ServerState.User star = state().userById(room.starId);
        if (star != null) guard.add("to", server.roomSocket().userJson(star, room));
        server.pushToRoom(0, SocketStandIn.event("guard.buy", guard));
        return ok();
    }

    /** /user/horn_info/TOKEN: HornResult {data {horn}}: the horns the user holds. */
    private StubServer.Reply hornInfo(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("horn", user.horns);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * room/broadcast/TOKEN/ID?content&horn&type: sends the content to the room (id: room or star)
     * as a broadcast (kept in broadcasts, pushed to every room as message.broadcast): a horn held
     * goes, else a horn is bought for 2000 coins. 30406 empty content or unknown room, 30412 no
     * horn and too few coins.
     */
    private StubServer.Reply broadcast(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Room room = roomByIdOrStar(StubServer.Call.toLong(call.segment(1), -1));
        String content = call.param("content");
        if (room == null || content == null || content.trim().isEmpty()) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.horns > 0) {
            user.horns--;
        } else if (user.coinCount >= HORN_PRICE) {
            user.coinCount -= HORN_PRICE;
            user.coinSpendTotal += HORN_PRICE;
        } else {
            return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        }
        ServerState.Broadcast broadcast = new ServerState.Broadcast();
        broadcast.time = System.currentTimeMillis();
        broadcast.userId = user.id;
        broadcast.roomId = room.id;
        broadcast.content = content;
        broadcast.type = (int) call.longParam("type", 0);
        state().broadcasts.add(broadcast);
        server.save();
        // Every room's broadcast marquee shows it (BroadCastModel): who, in which room, the text.
        ServerState.User star = state().userById(room.starId);
        JsonObject data = new JsonObject();
        data.add("from", server.roomSocket().userJson(user, room));
        data.addProperty("room_type", room.liveType);
        data.addProperty("star_name", star == null ? null : star.nickName);
        data.addProperty("room_name", room.title);
        data.addProperty("message", content);
        data.addProperty("room_id", room.id);
        server.pushToRoom(0, SocketStandIn.event("message.broadcast", data));
        return ok();
    }

    /**
     * show/bell_gift_list, activity/packet_list: {data: [gifts]}; show/gift_list (mobile rooms):
     * {data: {gifts: [...]}}: the state's gifts marked bell, red_packet, app_live, by order and id.
     */
    private StubServer.Reply giftList(StubServer.Call call, Predicate<ServerState.Gift> offered, boolean inData) {
        List<ServerState.Gift> gifts = new ArrayList<ServerState.Gift>();
        for (ServerState.Gift gift : state().gifts) {
            if (offered.test(gift)) gifts.add(gift);
        }
        gifts.sort((a, b) -> a.order != b.order ? Integer.compare(a.order, b.order) : Long.compare(a.id, b.id));
        JsonArray list = new JsonArray();
        for (ServerState.Gift gift : gifts) {
            JsonObject json = new JsonObject();
            json.addProperty("_id", gift.id);
            json.addProperty("name", gift.name);
            json.addProperty("coin_price", gift.coinPrice);
            json.addProperty("category_id", gift.categoryId);
            json.addProperty("pic_url", gift.picUrl);
            json.addProperty("pic_pre_url", gift.picUrl);
            json.addProperty("for_sale", gift.forSale);
            json.addProperty("status", gift.forSale);
            json.addProperty("order", gift.order);
            list.add(json);
        }
        JsonObject answer = success();
        if (inData) {
            JsonObject data = new JsonObject();
            data.add("gifts", list);
            answer.add("data", data);
        } else {
            answer.add("data", list);
        }
        return ok(answer);
    }
}
