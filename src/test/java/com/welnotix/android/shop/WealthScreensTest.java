package com.welnotix.android.shop;

import static com.welnotix.android.Screens.click;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.shop.ShopSession.latestDialog;
import static com.welnotix.android.shop.ShopSession.root;
import static com.welnotix.android.shop.ShopSession.shows;
import static com.welnotix.android.shop.ShopSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.show.CashRecordActivity;
import com.welnotix.android.activity.user.wealth.CoinMissionActivity;
import com.welnotix.android.activity.user.wealth.ExchangeActivity;
import com.welnotix.android.activity.user.wealth.ReceiveGiftRecordActivity;
import com.welnotix.android.activity.user.wealth.RechargeListActivity;
import com.welnotix.android.activity.user.wealth.SendGiftRecordActivity;
import com.welnotix.android.activity.user.wealth.StarCoinCenterActivity;
import com.welnotix.android.framework.utils.UserUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The wealth screens of "mine": the coin centre, exchanging beans for coins and its records, the
 * gifts sent and received, the recharge records, the coin missions and the daily sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WealthScreensTest {

    private static final String TOKEN = "wealth-token";
    private static final String UNBOUND_TOKEN = "unbound-token";
    private static final long USER_ID = 3001;
    private static final long TWO_DAYS_AGO = System.currentTimeMillis() - 2 * 86400000L;

    @Rule
    public StubServerRule server = new StubServerRule(("{"
            + "'users': [{'id': 3001, 'nick_name': 'Fan One', 'mobile': '13800000001', 'coin_count': 500, 'bean_count': 800,"
            + "    'login_count': 5, 'following': [2001], 'sign_days': ['2000-01-01'],"
            + "    'recharges': [{'time': 1700000000000, 'via': '支付宝', 'coin': 1000}, {'time': 1710000000000, 'via': '银行卡', 'coin': 5000}]},"
            + "  {'id': 3002, 'nick_name': 'Fan Two', 'coin_count': 100, 'following': [2001]},"
            + "  {'id': 2001, 'nick_name': 'Star One'}],"
            + "'rooms': [{'id': 2001, 'star_id': 2001}],"
            + "'tokens': {'" + TOKEN + "': 3001, '" + UNBOUND_TOKEN + "': 3002},"
            + "'gifts': [{'id': 11, 'name': 'Rose', 'coin_price': 100}],"
            + "'gift_records': [{'time': " + TWO_DAYS_AGO + ", 'from_user_id': 3001, 'to_user_id': 2001, 'room_id': 2001, 'gift_id': 11, 'count': 2, 'cost': 200},"
            + "  {'time': " + TWO_DAYS_AGO + ", 'from_user_id': 3002, 'to_user_id': 3001, 'room_id': 2001, 'gift_id': 11, 'count': 3, 'cost': 300}],"
            + "'missions': [{'id': 'add_following', 'title': 'Follow a star', 'coin': 20}, {'id': 'send_gift', 'title': 'Send a gift', 'coin': 50}]"
            + "}").replace('\'', '"'));

    private final ShopSession session = new ShopSession(server);

    @After
    public void logOut() {
        session.close();
    }

    @Test
    public void theCoinCentreShowsCoinsAndBeansAndOpensTheExchange() {
        session.logIn(TOKEN);
        // MyInfoFragment and the zone open it without extras.
        StarCoinCenterActivity centre = session.open(StarCoinCenterActivity.class, new Intent());
        waitFor(() -> "500".equals(text(centre, R.id.id_coin_remaining_sum)));
        assertEquals("800", text(centre, R.id.vitamin_hint));
        centre.findViewById(R.id.exchange_click_layout).performClick();
        session.openStarted(centre, ExchangeActivity.class);
    }

    @Test
    public void beansBecomeCoinsAndTheRecordsShowTheExchange() throws IOException {
        session.logIn(TOKEN);
        ExchangeActivity exchange = session.open(ExchangeActivity.class, new Intent());
        assertEquals("800", text(exchange, R.id.bean_count));
        ((EditText) exchange.findViewById(R.id.exchange_et)).setText("300");
        exchange.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> exchange.getString(R.string.exchange_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("500", text(exchange, R.id.bean_count));
        JsonObject user = session.stateUser(USER_ID);
        assertEquals(500, user.get("bean_count").getAsLong());
        assertEquals(800, user.get("coin_count").getAsLong());

        // The details action opens the exchange records without extras.
        CashRecordActivity records = session.open(CashRecordActivity.class, new Intent());
        waitFor(() -> shows(root(records), exchange.getString(R.string.exchange_star_coin_num) + " 300"));
    }

    @Test
    public void anExchangeNeedsAnAmountTheBeansCover() throws IOException {
        session.logIn(TOKEN);
        ExchangeActivity exchange = session.open(ExchangeActivity.class, new Intent());
        EditText amount = exchange.findViewById(R.id.exchange_et);
        amount.setText(" ");
        exchange.findViewById(R.id.commit_btn).performClick();
        assertTrue(shows(latestDialog(), exchange.getString(R.string.exchange_input_null)));
        amount.setText("900");
        exchange.findViewById(R.id.commit_btn).performClick();
        assertTrue(shows(latestDialog(), exchange.getString(R.string.exchange_coin_lack)));

        // A screen left open still counts 800 beans after another spent 600 of them: the server refuses.
        ExchangeActivity stale = session.open(ExchangeActivity.class, new Intent());
        amount.setText("600");
        exchange.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> exchange.getString(R.string.exchange_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) stale.findViewById(R.id.exchange_et)).setText("600");
        stale.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> shows(latestDialog(), exchange.getString(R.string.exchange_faile)));
        assertEquals(200, session.stateUser(USER_ID).get("bean_count").getAsLong());
    }

    @Test
    public void giftRecordsListTheGiftsSentAndReceived() {
        session.logIn(TOKEN);
        SendGiftRecordActivity sent = session.open(SendGiftRecordActivity.class, new Intent());
        waitFor(() -> shows(root(sent), "Star One"));
        assertTrue(Screens.text(root(sent)), shows(root(sent), "Rose x 2"));
        assertTrue(shows(root(sent), "-200 柠檬"));
        assertFalse(shows(root(sent), "Fan Two"));

        ReceiveGiftRecordActivity received = session.open(ReceiveGiftRecordActivity.class, new Intent());
        waitFor(() -> shows(root(received), "Fan Two"));
        assertTrue(Screens.text(root(received)), shows(root(received), "Rose x 3"));
    }

    @Test
    public void rechargeListShowsTheRecordsNewestFirst() {
        session.logIn(TOKEN);
        // MyRecordActivity and StarCoinCenterActivity start it without extras.
        RechargeListActivity records = session.open(RechargeListActivity.class, new Intent());
        waitFor(() -> shows(root(records), "银行卡"));
        String all = Screens.text(root(records));
        assertTrue(all, all.indexOf("银行卡") < all.indexOf("支付宝"));
        assertTrue(all, all.contains("+" + records.getString(R.string.star_coin_count, "5,000")));
    }

    @Test
    public void aDoneMissionsCoinsAreTakenOnce() throws IOException {
        session.logIn(TOKEN);
        CoinMissionActivity missions = session.open(CoinMissionActivity.class, new Intent());
        waitFor(() -> shows(root(missions), "Follow a star"));
        View follow = rowOf(missions, "Follow a star");
        assertTrue(shows(rowOf(missions, "Send a gift"), missions.getString(R.string.do_task)));

        click(follow, missions.getString(R.string.available));
        waitFor(() -> shows(rowOf(missions, "Follow a star"), missions.getString(R.string.invalid)));
        assertEquals(520, session.stateUser(USER_ID).get("coin_count").getAsLong());
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinCount() == 520);
    }

    @Test
    public void missionCoinsNeedABoundMobile() throws IOException {
        session.logIn(UNBOUND_TOKEN);
        CoinMissionActivity missions = session.open(CoinMissionActivity.class, new Intent());
        waitFor(() -> shows(root(missions), "Follow a star"));
        // No recharge yet: the first-charge offer shows.
        waitFor(() -> missions.findViewById(R.id.first_recharge_mission).getVisibility() == View.VISIBLE);
        click(rowOf(missions, "Follow a star"), missions.getString(R.string.available));
        waitFor(() -> shows(latestDialog(), missions.getString(R.string.please_bind_mobile)));
        assertEquals(100, session.stateUser(3002).get("coin_count").getAsLong());
    }

    @Test
    public void theMainScreenOffersTheDailySignInAndSigningGivesThePrize() throws IOException {
        session.logIn(TOKEN);
        MainActivity main = session.open(MainActivity.class, new Intent());
        waitFor(() -> latestSignButton(main) != null);
        View signButton = latestSignButton(main);
        assertEquals(main.getString(R.string.today_sign_text), ((android.widget.TextView) signButton).getText().toString());

        signButton.performClick();
        waitFor(() -> main.getString(R.string.today_signed_done_text).equals(((android.widget.TextView) signButton).getText().toString()));
        assertEquals(main.getString(R.string.get_daily_signed_award_4_coin), ShadowToast.getTextOfLatestToast());
        JsonObject user = session.stateUser(USER_ID);
        assertTrue(user.toString(), user.getAsJsonArray("sign_days").toString()
                .contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        assertEquals(504, user.get("coin_count").getAsLong());
    }

    // ---------------------------------------------------------------- helpers

    /** The mission list's row that shows title. */
    private static View rowOf(CoinMissionActivity missions, String title) {
        View row = Screens.findText(root(missions), title);
        while (row.findViewById(R.id.id_task_item_img) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The sign button of the sign-in dialog shown last, or null. */
    private static View latestSignButton(MainActivity main) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.sign_btn);
    }
}
