/*
 * Stand-in for the app's server: the orders the pay screens ask for (cloudapi.PayAPI and
 * PublicAPI.requestCashCreditCardPay) and the first-charge offer. An order names its money and the
 * coins it brings and stays unpaid: the billing services (Alipay, WeChat, Tenpay, UnionPay,
 * PayPal, the carriers' SMS pay, game cards, the cash card) are outside the app and tell the app's
 * server of a payment themselves, never through the app. Here only orderPaid, the billing
 * service's word that a test gives, pays an order.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class PayEndpoints {

    /** Coins a yuan brings (PayActivity: every pay way but SMS pay and PayPal). */
    private static final int COINS_A_YUAN = 100;
    /** Coins a yuan of game card brings: carriers' cards (type 0) as money, other cards 90 (CardPayActivity). */
    private static final int COINS_A_YUAN_OTHER_CARD = 90;
    /** Coins a yuan of SMS pay brings (the order names its coins itself). */
    private static final int SMS_COINS_A_YUAN = 50;
    /** PayPal's pay way: its order names no money (PayPal's checkout does). */
    private static final String PAYPAL = "PayPal支付";
    /** The cash card's pay way: the card lends the money, which the user repays outside the app. */
    private static final String CASH_CARD = "现金卡信用付";

    private final StubServer server;

    PayEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // all on the APIConfig.getApiHost() host
        routes.put("user/first_charge", this::firstCharge);
        routes.put("pay/ali_mobile_sign", call -> order(call, "支付宝", call.param("money"), false));
        routes.put("wxpay/order_mobile", call -> order(call, "微信支付", call.param("amount"), false));
        routes.put("tenpay/order_wap", call -> order(call, "财付通", call.param("amount"), false));
        routes.put("unionpay/order", call -> order(call, "银行卡支付", call.param("amount"), false));
        routes.put("paypal/order", this::paypalOrder);
        routes.put("vpay/order_dx", this::smsOrder);
        routes.put("shenzhoufu/order_mobile", this::cardOrder);
        routes.put("platinumcard/order", call -> order(call, CASH_CARD, call.param("amount"), true));
        routes.put("platinumcard/pay", this::cashCardPage);
        routes.put("platinumcard/repay", this::cashCardRepay);
        routes.put("platinumcard/bill", this::cashCardBill);
    }

    private ServerState state() {
        return server.state();
    }

    private ServerState.PayOrder orderById(String id) {
        for (ServerState.PayOrder order : state().payOrders) {
            if (order.id.equals(id)) return order;
        }
        return null;
    }

    /**
     * The billing service's word that the order was paid: an unpaid order becomes paid, its coins go
     * to its user and into the user's recharge records. False for an unknown or paid order.
     */
    static boolean orderPaid(StubServer server, String orderId) throws IOException {
        ServerState.PayOrder order = new PayEndpoints(server).orderById(orderId);
        ServerState.User user = order == null ? null : server.state().userById(order.userId);
        if (user == null || order.paid) return false;
        order.paid = true;
        user.coinCount += order.coins;
        ServerState.Recharge recharge = new ServerState.Recharge();
        recharge.time = System.currentTimeMillis();
        recharge.via = order.via;
        recharge.coin = order.coins;
        user.recharges.add(recharge);
        server.save();
        return true;
    }

    /**
     * user/first_charge/TOKEN: FirstRecharge / FirstChargeResult {data {flag}}: true while the user
     * has no recharge (recharges, paid orders) yet.
     */
    private StubServer.Reply firstCharge(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        JsonObject data = new JsonObject();
        data.addProperty("flag", user.recharges.isEmpty());
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** A new unpaid order of the user whose id is the parameter userParam, or null (unknown user, or money ≤ 0 where it is named). */
    private ServerState.PayOrder newOrder(StubServer.Call call, String userParam, String via, double amount, long coins) throws IOException {
        ServerState.User user = state().userById(call.longParam(userParam, -1));
        if (user == null || !(amount > 0) && !via.equals(PAYPAL)) return null;
        ServerState.PayOrder order = new ServerState.PayOrder();
        order.id = "order-" + (state().payOrders.size() + 1);
        order.userId = user.id;
        order.via = via;
        order.amount = amount;
        order.coins = coins;
        order.time = System.currentTimeMillis();
        state().payOrders.add(order);
        server.save();
        return order;
    }

    private static double money(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * pay/ali_mobile_sign?_id&money, wxpay/order_mobile, tenpay/order_wap, unionpay/order,
     * platinumcard/order ?_id&amount: an unpaid order of that money (yuan) for 100 coins a yuan:
     * {data {order_id, msg, payUrl (the cash card's billing page)}, tn (UnionPay's order number)}.
     * 30406 unknown user or money ≤ 0.
     */
    private StubServer.Reply order(StubServer.Call call, String via, String amount, boolean cashCard) throws IOException {
        double money = money(amount);
        ServerState.PayOrder order = newOrder(call, "_id", via, money, Math.round(money * COINS_A_YUAN));
        if (order == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.id);
        data.addProperty("msg", "订单已提交");
        if (cashCard) data.addProperty("payUrl", call.origin + "/platinumcard/pay/" + order.id);
        JsonObject answer = success();
        answer.add("data", data);
        answer.addProperty("tn", order.id);
        return ok(answer);
    }

    /**
     * paypal/order?_id&custom: an unpaid order whose dollars PayPal names at its checkout (outside
     * the app), so money and coins 0 here: PaypalResult {data {invoice (the order), custom}}.
     */
    private StubServer.Reply paypalOrder(StubServer.Call call) throws IOException {
        ServerState.PayOrder order = newOrder(call, "_id", PAYPAL, 0, 0);
        if (order == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        data.addProperty("invoice", order.id);
        data.addProperty("custom", call.param("custom"));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * vpay/order_dx?uid&mz: an unpaid SMS pay order of mz coins (50 a yuan): SmsOrderIdResult
     * {data: the order id, which the app hands to the SMS pay screen}. 30406 unknown user, mz ≤ 0.
     */
    private StubServer.Reply smsOrder(StubServer.Call call) throws IOException {
        long coins = call.longParam("mz", 0);
        ServerState.PayOrder order = newOrder(call, "uid", "手机话费短信支付", (double) coins / SMS_COINS_A_YUAN, coins);
        if (order == null) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject answer = success();
        answer.addProperty("data", order.id);
        return ok(answer);
    }

    /**
     * shenzhoufu/order_mobile?_id&type&cardInfo&amount[&rate]: a game card (its encrypted number and
     * password in cardInfo) handed on for an unpaid order: 100 coins a yuan for a carrier's card
     * (type 0), 90 for others. SZFPayResult {data {msg}}; 30406 with data.msg for a missing card
     * or amount.
     */
    private StubServer.Reply cardOrder(StubServer.Call call) throws IOException {
        String card = call.param("cardInfo");
        double money = money(call.param("amount"));
        ServerState.PayOrder order = card == null || card.isEmpty() ? null
                : newOrder(call, "_id", "点卡", money, Math.round(money * (call.longParam("type", 1) == 0 ? COINS_A_YUAN : COINS_A_YUAN_OTHER_CARD)));
        JsonObject data = new JsonObject();
        data.addProperty("msg", order == null ? "卡号、金额或用户无效" : "订单已提交");
        JsonObject answer = order == null ? new JsonObject() : success();
        if (order == null) {
            answer.addProperty("code", Codes.PARAMETER_NOT_VALID);
            answer.addProperty("msg", Codes.PARAMETER_NOT_VALID_MSG);
        }
        answer.add("data", data);
        return ok(answer);
    }

    /** Does the user hold a cash card: has the user asked for a cash-card order (user/info's pcard). */
    static boolean holdsCashCard(ServerState state, ServerState.User user) {
        for (ServerState.PayOrder order : state.payOrders) {
            if (order.userId == user.id && order.via.equals(CASH_CARD)) return true;
        }
        return false;
    }

    /** The user's paid cash-card orders: the money the card lent, which only a repayment outside the app settles. */
    private double cashCardDebt(ServerState.User user) {
        double debt = 0;
        for (ServerState.PayOrder order : state().payOrders) {
            if (order.userId == user.id && order.via.equals(CASH_CARD) && order.paid) debt += order.amount;
        }
        return debt;
    }

    /**
     * platinumcard/repay?access_token: CashCreditCardRepayResult {data {msg, repayUrl: the cash
     * card's bill page}} while the card has lent the user money (paid cash-card orders); else no
     * data and a msg that nothing is owed.
     */
    private StubServer.Reply cashCardRepay(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        double debt = cashCardDebt(user);
        JsonObject answer = success();
        if (debt > 0) {
            JsonObject data = new JsonObject();
            data.addProperty("msg", "待还款 " + debt + " 元");
            data.addProperty("repayUrl", call.origin + "/platinumcard/bill/" + call.param("access_token"));
            answer.add("data", data);
        } else {
            answer.addProperty("msg", "现金卡没有待还款");
        }
        return ok(answer);
    }

    /** platinumcard/bill/TOKEN: the cash card's bill page stand-in (HTML): the money owed, not repaid (repaying is real money); 404 for an unknown token. */
    private StubServer.Reply cashCardBill(StubServer.Call call) {
        ServerState.User user = state().userByToken(call.segment(0));
        String text = user == null ? "没有这个用户" : "现金卡待还款 " + cashCardDebt(user) + " 元，未还款";
        return new StubServer.Reply(user == null ? 404 : 200, "text/html; charset=utf-8",
                ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** platinumcard/pay/ORDER: the cash card's billing page stand-in: the order, its money and that it is unpaid (or paid). */
    private StubServer.Reply cashCardPage(StubServer.Call call) {
        ServerState.PayOrder order = orderById(String.valueOf(call.segment(0)));
        String text = order == null ? "没有这个订单" : order.id + " " + order.amount + " 元 " + order.coins + " 柠檬 " + (order.paid ? "已支付" : "未支付");
        return new StubServer.Reply(order == null ? 404 : 200, "text/html; charset=utf-8",
                ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
