package com.welnotix.android.shop;

import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.shop.CuteNumBuyActivity;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.activity.shop.MountMallActivity;
import com.welnotix.android.activity.user.wealth.RechargeListActivity;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.pay_platform.PayResultActivity;
import com.welnotix.android.widget.common.refresh.hint.StateHintView;
import com.welnotix.android.widget.shop.CuteNumListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The shop screens a logged-in user opens from "mine" and the settings: the VIP member centre,
 * the mount mall (and buying a mount with coins), the recharge records and the recharge screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    private static final String TOKEN = "shop-token";
    private static final long USER_ID = 3001;

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 3001, \"user_name\": \"buyer\", \"nick_name\": \"Buyer One\", \"coin_count\": 500,"
            + "  \"recharges\": [{\"time\": 1700000000000, \"via\": \"支付宝\", \"coin\": 1000},"
            + "                  {\"time\": 1710000000000, \"via\": \"银行卡\", \"coin\": 5000}]}],"
            + "\"tokens\": {\"" + TOKEN + "\": 3001},"
            + "\"mounts\": [{\"id\": 1, \"name\": \"Red Racer\", \"price\": 300, \"order\": 1},"
            + "             {\"id\": 2, \"name\": \"Blue Cruiser\", \"price\": 300, \"order\": 2},"
            + "             {\"id\": 3, \"name\": \"Old Wagon\", \"price\": 100, \"for_sale\": false}],"
            + "\"pretty_nums\": [{\"id\": 66666, \"price\": 1000}],"
            + "\"properties\": {\"new_vip_price\": \"300\"}"
            + "}");

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** The session the app restores at start from a saved token: it fetches the user's info. */
    @Before
    public void logIn() {
        // BaseActivity binds BaseService and loads its data once it is connected.
        BaseService service = Robolectric.setupService(BaseService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.onBind(new Intent()));
        Cache.setAccessToken(TOKEN);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        waitFor(() -> UserUtils.isLoggedIn());
    }

    @After
    public void logOut() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        UserUtils.clearUserData(false);
        Cache.remove(ObjectCacheID.MOUNT_MALL);
        Cache.remove(ObjectCacheID.PROPERTIES_LIST);
        Application.getInstance().releaseResources();
    }

    @Test
    public void memberCenterShowsTheUsersVipState() {
        // SettingsActivity, MyInfoFragment and the VIP spans all start it without extras.
        MemberCenterActivity center = open(MemberCenterActivity.class, new Intent());
        assertEquals("Buyer One", text(center, R.id.id_member_center_name_tv));
        assertEquals(center.getString(R.string.member_center_vip_hint), text(center, R.id.id_member_center_vip_status_tv));
        assertEquals(center.getString(R.string.member_center_open_vip), text(center, R.id.id_member_center_bottom_bt));
        assertTrue(center.findViewById(R.id.id_member_center_bottom_bt).isEnabled());
    }

    @Test
    public void buyingVipShowsTheCostAndSpendsTheCoinsOnConfirm() throws IOException {
        // The app loads the server properties (the VIP price among them) at start (LauncherController).
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> "300".equals(Cache.getPropertiesList().get("new_vip_price")));
        MemberCenterActivity center = open(MemberCenterActivity.class, new Intent());
        center.findViewById(R.id.id_member_center_bottom_bt).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(shows(sheet.getWindow().getDecorView(), center.getString(R.string.member_duration, "30")));
        assertTrue(shows(sheet.getWindow().getDecorView(), center.getString(R.string.member_buy_consume, "300", "20,000")));
        sheet.findViewById(R.id.id_member_center_buy_bt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(shows(confirm.getWindow().getDecorView(), center.getString(R.string.sure_to_buy_vip)));

        confirm.findViewById(R.id.id_sure).performClick();
        waitFor(() -> text(center, R.id.id_member_center_vip_status_tv).equals(center.getString(R.string.member_center_vip_status, 30L)));
        assertEquals(200, serverCoins());
        assertEquals(center.getString(R.string.member_center_opened), text(center, R.id.id_member_center_bottom_bt));
        assertFalse(center.findViewById(R.id.id_member_center_bottom_bt).isEnabled());
        // The refreshed user info from the server keeps the user VIP.
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinCount() == 200);
        assertEquals(VipType.SUPER_VIP, UserUtils.getUserInfo().getData().getVipType());
    }

    @Test
    public void mountMallListsTheMountsOnSale() {
        // SimpleInfoFragment opens the mall for a user without mounts, without extras.
        MountMallActivity mall = open(MountMallActivity.class, new Intent());
        waitFor(() -> shows(mall, "Red Racer"));
        assertTrue(allText(mall), shows(mall, "Blue Cruiser"));
        assertTrue(shows(mall, mall.getString(R.string.mount_price_format, "300")));
        assertFalse(shows(mall, "Old Wagon"));
    }

    @Test
    public void rechargeListShowsTheRecordsNewestFirst() {
        // MyRecordActivity and StarCoinCenterActivity start it without extras.
        RechargeListActivity records = open(RechargeListActivity.class, new Intent());
        waitFor(() -> shows(records, "银行卡"));
        String all = allText(records);
        assertTrue(all, all.indexOf("银行卡") < all.indexOf("支付宝"));
        assertTrue(all, all.contains("+" + records.getString(R.string.star_coin_count, "5,000")));
    }

    @Test
    public void realMoneyRechargeAnswersUnpaidAndAddsNoCoins() throws IOException {
        // Screens short of coins open it through AppUtils.startRechargeActivity, without extras.
        PayActivity pay = open(PayActivity.class, new Intent());
        assertTrue(shows(pay, pay.getString(R.string.account_balance, "500")));

        click(pay, "100 元");
        click(pay, "立即充值");
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra(PayResultActivity.PAY_STATUS_KEY, true));
        assertTrue(pay.isFinishing());
        assertEquals(500, serverCoins());
    }

    @Test
    public void buyingAMountSpendsCoinsAndAShortBalanceGoesToRecharge() throws IOException {
        MountMallActivity mall = open(MountMallActivity.class, new Intent());
        waitFor(() -> shows(mall, "Red Racer"));

        buyButtonOf(mall, "Red Racer").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), mall.getString(R.string.sure_to_buy_mount, "Red Racer")));
        confirm.findViewById(R.id.id_sure).performClick();
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinCount() == 200);
        assertEquals(200, serverCoins());

        // 200 coins don't reach the second mount: the mall offers recharge and sends nothing.
        buyButtonOf(mall, "Blue Cruiser").performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(shows(prompt.getWindow().getDecorView(), "金币不足，无法购买Blue Cruiser"));
        click(prompt.getWindow().getDecorView(), mall.getString(R.string.recharge_now));
        assertEquals(PayActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        assertEquals(200, serverCoins());
    }

    @Test
    public void anEmptyCuteNumberPageSaysSoInsteadOfLoadingForever() {
        // Only five-digit numbers are on sale: the first page (four digits) loads an empty list.
        CuteNumBuyActivity shop = open(CuteNumBuyActivity.class, new Intent());
        CuteNumListView fourDigits = findView(shop.getWindow().getDecorView(), CuteNumListView.class);
        waitFor(() -> fourDigits.isLoadSucceeded());
        View hint = ((ViewGroup) fourDigits.getParent()).getChildAt(1);
        assertTrue(hint instanceof StateHintView);
        assertEquals(View.VISIBLE, hint.findViewById(R.id.hint_view_no_data).getVisibility());
        assertFalse(shows(hint, shop.getString(R.string.default_loading_hint)));
    }

    // ---------------------------------------------------------------- helpers

    /** The first shown view of that type, depth first. */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        screens.add(controller);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller.get();
    }


    private long serverCoins() throws IOException {
        try (FileReader reader = new FileReader(server.getDataFile())) {
            for (com.google.gson.JsonElement user : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("users")) {
                JsonObject object = user.getAsJsonObject();
                if (object.get("id").getAsLong() == USER_ID) {
                    return object.get("coin_count").getAsLong();
                }
            }
        }
        throw new AssertionError("no user " + USER_ID);
    }

    private static View buyButtonOf(Activity mall, String mountName) {
        View row = findText(mall.getWindow().getDecorView(), mountName);
        assertNotNull(mountName, row);
        while (row.findViewById(R.id.id_button_buy) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.id_button_buy);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        assertTrue(text, view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The shown view whose text is text (or contains it), or null. */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String allText(Activity activity) {
        return Screens.text(activity.getWindow().getDecorView());
    }

}
