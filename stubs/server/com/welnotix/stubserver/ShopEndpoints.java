/*
 * Stand-in for the app's server: the shop endpoints (the mount catalogue, buying a mount with
 * coins, the user's mounts, the recharge records), as cloudapi.ShopAPI and UserSystemAPI call
 * them. Real-money recharges are not made here: the billing services are outside the app.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class ShopEndpoints {

    /** Days one purchase of a mount lasts (the app reports "30" with every purchase). */
    static final long MOUNT_DAYS = 30;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** Key of the cars map holding the id of the mount in use. */
    private static final String CURRENT_CAR = "curr";
    /** Property holding the coins one month (30 days) of VIP costs (MemberCenterActivity's VIP_FEE_KEY). */
    static final String VIP_PRICE_PROPERTY = "new_vip_price";
    /** The VIP type a purchase gives (cloudapi.config.VipType.SUPER_VIP, as the app sets it on success). */
    static final int SUPER_VIP = 2;
    /** Days one month of VIP lasts (the app reports "30"). */
    static final long VIP_MONTH_DAYS = 30;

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
    }

    private ServerState state() {
        return server.state();
    }

    /**
     * show/cars_list: MountListResult; mounts on sale in data (by order, then id), the others in
     * no_sale_data_list.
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
        answer.add("categories_list", new JsonArray());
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
        return item;
    }

    /**
     * prettynum/show?length&size: up to size (default 5) numbers of that many digits on sale, by
     * number; prettynum/show?num: that number whatever its state (none when unknown).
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
     * 30412 when the coins don't reach (nothing changes), 30406 for an unknown or unsold mount.
     */
    private StubServer.Reply buyMount(StubServer.Call call) throws IOException {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        ServerState.Mount mount = state().mountById(StubServer.Call.toLong(call.segment(1), -1));
        if (mount == null || !mount.forSale) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        if (user.coinCount < mount.price) return fail(Codes.NOT_ENOUGH_MONEY, Codes.NOT_ENOUGH_MONEY_MSG);
        user.coinCount -= mount.price;
        user.coinSpendTotal += mount.price;
        long now = System.currentTimeMillis();
        Long expiry = user.cars.get(String.valueOf(mount.id));
        user.cars.put(String.valueOf(mount.id), Math.max(now, expiry == null ? 0 : expiry) + MOUNT_DAYS * DAY_MILLIS);
        if (!user.cars.containsKey(CURRENT_CAR)) {
            user.cars.put(CURRENT_CAR, mount.id);
        }
        server.save();
        return ok();
    }

    /** user/car_info/TOKEN: MyMountResult {_id, car {mount id: expiry, curr: id}, custom_car {}}. */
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
        data.add("custom_car", new JsonObject());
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
}
