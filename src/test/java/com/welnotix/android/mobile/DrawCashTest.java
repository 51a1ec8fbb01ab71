package com.welnotix.android.mobile;

import static com.welnotix.android.Screens.text;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.mobile.show.ApplyDrawnCash;
import com.welnotix.android.activity.mobile.show.CashRecordActivity;
import com.welnotix.android.activity.mobile.show.PerfectBankCard;
import com.welnotix.android.activity.user.wealth.ExchangeActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.storage.cache.Cache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A star draws cash from the beans the server holds: the bank card first (PerfectBankCard, from
 * the draw-cash screen), then the amount (ApplyDrawnCash), then its record (CashRecordActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawCashTest {

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Mobile Star\", \"bean_count\": 50000,"
            + " \"bean_count_total\": 50000, \"password_hash\": \"" + passwordHash("secret1") + "\"}],"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"title\": \"Evening walk\", \"live_type\": 2}]}");

    private String token;

    @Before
    public void logIn() {
        token = UserSystemAPI.login("star1", "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
    }

    @Test
    public void aStarDrawsCashToTheBankCardGivenAndSeesItsRecord() {
        ActivityController<ExchangeActivity> exchangeScreen = Robolectric.buildActivity(ExchangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)).setup();
        ExchangeActivity exchange = exchangeScreen.get();
        // No bank card yet: the screen asks for one.
        waitFor(() -> exchange.findViewById(R.id.item_hint_view).getVisibility() == View.VISIBLE
                && exchange.findViewById(R.id.item_bank_view).getVisibility() == View.GONE);
        exchange.findViewById(R.id.item_hint_view).performClick();
        ShadowActivity.IntentForResult cardIntent = shadowOf(exchange).getNextStartedActivityForResult();
        shadowOf(exchange).getNextStartedActivity();
        assertEquals(PerfectBankCard.class.getName(), cardIntent.intent.getComponent().getClassName());

        ActivityController<PerfectBankCard> cardScreen = Robolectric.buildActivity(PerfectBankCard.class, cardIntent.intent).setup();
        PerfectBankCard card = cardScreen.get();
        ((TextView) card.findViewById(R.id.id_perfect_real_name)).setText("Li Star");
        ((TextView) card.findViewById(R.id.id_perfect_bank_card)).setText("6222000011113333");
        ((TextView) card.findViewById(R.id.id_perfect_bank_open)).setText("Jinan East Street");
        card.findViewById(R.id.id_select_bank_type).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.select_list_view);
        banks.performItemClick(null, 1, 1);
        assertTrue(card.findViewById(R.id.id_continue_button).isEnabled());
        card.findViewById(R.id.id_continue_button).performClick();
        waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent cashIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(ApplyDrawnCash.class.getName(), cashIntent.getComponent().getClassName());
        cardScreen.pause().stop().destroy();

        ActivityController<ApplyDrawnCash> cashScreen = Robolectric.buildActivity(ApplyDrawnCash.class, cashIntent).setup();
        ApplyDrawnCash cash = cashScreen.get();
        assertEquals("中国建设银行", ((TextView) cash.findViewById(R.id.bank_name_tv)).getText().toString());
        ((TextView) cash.findViewById(R.id.id_perfect_real_name)).setText("300");
        cash.findViewById(R.id.id_continue_button).performClick();
        waitFor(() -> shown(cash.getString(R.string.draw_cash_title_success)));
        assertEquals(20000, UserSystemAPI.getUserInfo(token).executeSync().getData().getFinance().getBeanCount());
        cashScreen.pause().stop().destroy();

        // The draw-cash screen's "明细" shows the request under way.
        find(exchange.getWindow().getDecorView(), "明细").performClick();
        Intent recordIntent = shadowOf(exchange).getNextStartedActivity();
        assertEquals(CashRecordActivity.class.getName(), recordIntent.getComponent().getClassName());
        exchangeScreen.pause().stop().destroy();
        ActivityController<CashRecordActivity> recordScreen = Robolectric.buildActivity(CashRecordActivity.class, recordIntent).setup();
        View records = recordScreen.get().findViewById(R.id.record_list_view);
        waitFor(() -> text(records).contains(recordScreen.get().getString(R.string.apply_get_cash_num, "300")));
        assertTrue(text(records).contains("审核中"));
        recordScreen.pause().stop().destroy();
    }

    /** Sums below 300 or not whole hundreds, and sums the beans don't cover, are refused before any request. */
    @Test
    public void sumsTheRulesOrTheBeansDoNotAllowAreRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyDrawnCash.class);
        intent.putExtra("INTENT_KEY_BANK_NAME", "中国建设银行");
        intent.putExtra("INTENT_KEY_BANK_CARD", "6222000011113333");
        intent.putExtra("INTENT_KEY_TOTAL_CASH", 50000L);
        ActivityController<ApplyDrawnCash> cashScreen = Robolectric.buildActivity(ApplyDrawnCash.class, intent).setup();
        ApplyDrawnCash cash = cashScreen.get();
        ((TextView) cash.findViewById(R.id.id_perfect_real_name)).setText("250");
        cash.findViewById(R.id.id_continue_button).performClick();
        assertTrue(shown(cash.getString(R.string.input_draw_cash_wrong_message)));
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) cash.findViewById(R.id.id_perfect_real_name)).setText("600");
        cash.findViewById(R.id.id_continue_button).performClick();
        assertEquals(cash.getString(R.string.exchange_coin_lack), ShadowToast.getTextOfLatestToast());
        assertEquals(50000, UserSystemAPI.getUserInfo(token).executeSync().getData().getFinance().getBeanCount());
        cashScreen.pause().stop().destroy();
    }

    private static View find(View view, String words) {
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shown(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && text(dialog.getWindow().getDecorView()).contains(words);
    }
}
