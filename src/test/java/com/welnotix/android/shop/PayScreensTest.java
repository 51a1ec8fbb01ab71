package com.welnotix.android.shop;

import static com.welnotix.android.Screens.click;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.shop.ShopSession.findView;
import static com.welnotix.android.shop.ShopSession.root;
import static com.welnotix.android.shop.ShopSession.shows;
import static com.welnotix.android.shop.ShopSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnelia.yhxfpay.MActivity_vpaysmszf;
import com.telnelia.yhxfpay.pra;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.SmsPayCustomActivity;
import com.welnotix.android.pay_platform.CardPayActivity;
import com.welnotix.android.pay_platform.CreditCashPayActivity;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.pay_platform.PayResultActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Recharging: each pay way of the pay screen asks the server for an order that stays unpaid until
 * its billing service says otherwise; the cash card's order and the first-charge offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    private static final String TOKEN = "pay-token";
    private static final long USER_ID = 3001;

    @Rule
    public StubServerRule server = new StubServerRule(("{"
            + "'users': [{'id': 3001, 'nick_name': 'Payer', 'coin_count': 500}],"
            + "'tokens': {'" + TOKEN + "': 3001}"
            + "}").replace('\'', '"'));

    private final ShopSession session = new ShopSession(server);

    @After
    public void logOut() {
        MActivity_vpaysmszf.setAnswer(MActivity_vpaysmszf.RESULT_UNPAID);
        session.close();
    }

    @Test
    public void anSmsPayOrderPaidByItsBillingServiceBringsItsCoins() throws IOException {
        session.logIn(TOKEN);
        // Screens short of coins open it through AppUtils.startRechargeActivity, without extras.
        PayActivity pay = session.open(PayActivity.class, new Intent());
        click(root(pay), "手机话费短信支付");
        click(root(pay), "10 元");
        click(root(pay), "立即充值");
        // The order is handed to the SMS pay screen; its billing service pays it (a test's word).
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        String orderId = pra.a().g;
        JsonObject order = order(0);
        assertEquals(orderId, order.get("id").getAsString());
        assertEquals(500, order.get("coins").getAsLong());
        assertTrue(server.getServer().orderPaid(orderId));
        MActivity_vpaysmszf.setAnswer(0);
        SmsPayCustomActivity smsPay = session.openStarted(pay, SmsPayCustomActivity.class);

        PayResultActivity result = session.openStarted(pay, PayResultActivity.class);
        assertEquals(result.getString(R.string.pay_success_notice), text(result, R.id.notice_tv));
        assertEquals("500", text(result, R.id.recharge_coin_num_tv));
        waitFor(() -> result.getString(R.string.account_balance, "1,000").equals(text(result, R.id.account_balance_tv)));
        JsonObject user = session.stateUser(USER_ID);
        assertEquals(1000, user.get("coin_count").getAsLong());
        assertEquals("手机话费短信支付", user.getAsJsonArray("recharges").get(0).getAsJsonObject().get("via").getAsString());
        assertTrue(smsPay.isFinishing());
    }

    @Test
    public void ordersStayUnpaidUntilTheBillingServicePaysThem() throws IOException {
        session.logIn(TOKEN);
        PayActivity pay = session.open(PayActivity.class, new Intent());
        assertTrue(shows(root(pay), pay.getString(R.string.account_balance, "500")));
        // Alipay (the first pay way) is outside the app: its order stays unpaid.
        click(root(pay), "100 元");
        click(root(pay), "立即充值");
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra(PayResultActivity.PAY_STATUS_KEY, true));
        assertTrue(pay.isFinishing());
        assertEquals("支付宝", order(0).get("via").getAsString());
        assertEquals(10000, order(0).get("coins").getAsLong());

        // SMS pay's own service answers unpaid unless it is told otherwise.
        PayActivity again = session.open(PayActivity.class, new Intent());
        click(root(again), "手机话费短信支付");
        click(root(again), "5 元");
        click(root(again), "立即充值");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        session.openStarted(again, SmsPayCustomActivity.class);
        assertFalse(shadowOf(again).getNextStartedActivity().getBooleanExtra(PayResultActivity.PAY_STATUS_KEY, true));
        assertFalse(order(1).get("paid").getAsBoolean());
        assertEquals(500, session.stateUser(USER_ID).get("coin_count").getAsLong());
    }

    @Test
    public void payingNeedsAnAmount() throws IOException {
        session.logIn(TOKEN);
        PayActivity pay = session.open(PayActivity.class, new Intent());
        // The amount field after the preset amounts, left at 0.
        GridView amounts = findView(root(pay), GridView.class);
        ((EditText) amounts.getChildAt(amounts.getChildCount() - 1).findViewById(R.id.amount_et)).setText("0");
        click(root(pay), "立即充值");
        assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShopSession.size(session.state(), "pay_orders"));
    }

    @Test
    public void theCashCardOrderOpensItsBillingPage() throws IOException {
        session.logIn(TOKEN);
        // PayActivity opens it for the cash-card pay way, without extras (500 yuan).
        CreditCashPayActivity cashCard = session.open(CreditCashPayActivity.class, new Intent());
        cashCard.findViewById(R.id.enter_cash_credit_recharge).performClick();
        waitFor(() -> shadowOf(cashCard).peekNextStartedActivity() != null);
        BannerActivity page = session.openStarted(cashCard, BannerActivity.class);
        JsonObject order = order(0);
        assertEquals(500, order.get("amount").getAsLong());
        assertEquals(50000, order.get("coins").getAsLong());
        assertFalse(order.get("paid").getAsBoolean());
        assertTrue(page.getIntent().getStringExtra("click_url").endsWith("/platinumcard/pay/" + order.get("id").getAsString()));
    }

    @Test
    public void cardPayOffersTheFirstChargeGiftBeforeTheFirstRecharge() {
        session.logIn(TOKEN);
        // PayActivity's game-card item opens it without extras.
        CardPayActivity card = session.open(CardPayActivity.class, new Intent());
        waitFor(() -> shows(root(card), card.getString(R.string.recharge_have_gift)));
    }

    private JsonObject order(int index) throws IOException {
        JsonArray orders = session.state().getAsJsonArray("pay_orders");
        return orders.get(index).getAsJsonObject();
    }
}
