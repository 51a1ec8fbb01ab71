package com.welnotix.android.shop;

import static com.welnotix.android.Screens.click;
import static com.welnotix.android.Screens.findText;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.shop.ShopSession.clickable;
import static com.welnotix.android.shop.ShopSession.findView;
import static com.welnotix.android.shop.ShopSession.latestDialog;
import static com.welnotix.android.shop.ShopSession.number;
import static com.welnotix.android.shop.ShopSession.root;
import static com.welnotix.android.shop.ShopSession.shows;
import static com.welnotix.android.shop.ShopSession.size;
import static com.welnotix.android.shop.ShopSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.shop.CuteNumBuyActivity;
import com.welnotix.android.activity.shop.CuteNumSearchActivity;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.activity.shop.MountCenterActivity;
import com.welnotix.android.activity.shop.MountDetailsActivity;
import com.welnotix.android.activity.shop.MountMallActivity;
import com.welnotix.android.activity.shop.SendBroadcastActivity;
import com.welnotix.android.activity.shop.UpgradeVipActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.widget.common.refresh.hint.StateHintView;
import com.welnotix.android.widget.shop.CuteNumListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The shop screens a logged-in user opens from "mine", the settings and a live room: the VIP
 * member centre (buying VIP, the VIP experience of the day), upgrading VIP, the mount mall, pretty
 * numbers, and broadcast horns.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    private static final String TOKEN = "shop-token";
    private static final String VIP_TOKEN = "vip-token";
    private static final String CLIMBER_TOKEN = "climber-token";
    private static final long USER_ID = 3001;

    @Rule
    public StubServerRule server = new StubServerRule(("{"
            + "'users': [{'id': 3001, 'user_name': 'buyer', 'nick_name': 'Buyer One', 'coin_count': 500, 'cars': {'4': 1600000000000}},"
            + "  {'id': 3002, 'nick_name': 'Vip Two', 'coin_count': 2500, 'coin_spend_total': 20000, 'vip': 2, 'vip_expires': 4102444800000, 'horns': 1},"
            + "  {'id': 3003, 'nick_name': 'Climber', 'coin_count': 1000, 'coin_spend_total': 20000},"
            + "  {'id': 2001, 'nick_name': 'Star One'}],"
            + "'rooms': [{'id': 2001, 'star_id': 2001, 'live': true}],"
            + "'tokens': {'" + TOKEN + "': 3001, '" + VIP_TOKEN + "': 3002, '" + CLIMBER_TOKEN + "': 3003},"
            + "'mounts': [{'id': 1, 'name': 'Red Racer', 'price': 300, 'order': 1, 'category_id': 2},"
            + "           {'id': 2, 'name': 'Blue Cruiser', 'price': 300, 'order': 2, 'category_id': 2},"
            + "           {'id': 3, 'name': 'Old Wagon', 'price': 100, 'for_sale': false, 'category_id': 2},"
            + "           {'id': 4, 'name': 'Gold Wing', 'price': 200, 'for_sale': false, 'unlock': true, 'renew': true, 'category_id': 1}],"
            + "'mount_categories': [{'id': 1, 'name': 'Legends', 'order': 1}, {'id': 2, 'name': 'Classics', 'order': 2}],"
            + "'pretty_nums': [{'id': 66666, 'price': 1000}, {'id': 88888, 'price': 400}, {'id': 99999, 'price': 100, 'sale': 2}],"
            + "'vip_daily_exp': 50,"
            + "'properties': {'new_vip_price': '300', 'vip_price': '{\\'vip\\': [{\\'money\\': 600}, {\\'money\\': 1600}, {\\'money\\': 3000}, {\\'money\\': 5500}],"
            + "  \\'exvip\\': [{\\'money\\': 3000}, {\\'money\\': 8000}, {\\'money\\': 15000}, {\\'money\\': 28000}]}'}"
            + "}").replace('\'', '"'));

    private final ShopSession session = new ShopSession(server);

    @After
    public void logOut() {
        session.close();
    }

    @Test
    public void memberCenterShowsTheUsersVipState() {
        // SettingsActivity, MyInfoFragment and the VIP spans all start it without extras.
        session.logIn(TOKEN);
        MemberCenterActivity center = session.open(MemberCenterActivity.class, new Intent());
        assertEquals("Buyer One", text(center, R.id.id_member_center_name_tv));
        assertEquals(center.getString(R.string.member_center_vip_hint), text(center, R.id.id_member_center_vip_status_tv));
        assertEquals(center.getString(R.string.member_center_open_vip), text(center, R.id.id_member_center_bottom_bt));
        assertTrue(center.findViewById(R.id.id_member_center_bottom_bt).isEnabled());
        // No VIP, no experience of the day to take.
        assertFalse(center.findViewById(R.id.id_member_center_vip_exp_tv).isEnabled());
    }

    @Test
    public void buyingVipShowsTheCostAndSpendsTheCoinsOnConfirm() throws IOException {
        session.logIn(TOKEN);
        // The app loads the server properties (the VIP price among them) at start (LauncherController).
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> "300".equals(Cache.getPropertiesList().get("new_vip_price")));
        MemberCenterActivity center = session.open(MemberCenterActivity.class, new Intent());
        center.findViewById(R.id.id_member_center_bottom_bt).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(shows(root(sheet), center.getString(R.string.member_duration, "30")));
        assertTrue(shows(root(sheet), center.getString(R.string.member_buy_consume, "300", "20,000")));
        sheet.findViewById(R.id.id_member_center_buy_bt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(shows(root(confirm), center.getString(R.string.sure_to_buy_vip)));

        confirm.findViewById(R.id.id_sure).performClick();
        waitFor(() -> text(center, R.id.id_member_center_vip_status_tv).equals(center.getString(R.string.member_center_vip_status, 30L)));
        assertEquals(200, coins(USER_ID));
        assertEquals(center.getString(R.string.member_center_opened), text(center, R.id.id_member_center_bottom_bt));
        assertFalse(center.findViewById(R.id.id_member_center_bottom_bt).isEnabled());
        // The refreshed user info from the server keeps the user VIP.
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinCount() == 200);
        assertEquals(VipType.SUPER_VIP, UserUtils.getUserInfo().getData().getVipType());
    }

    @Test
    public void aVipTakesTheExperienceOfTheDayOnce() throws IOException {
        session.logIn(VIP_TOKEN);
        MemberCenterActivity center = session.open(MemberCenterActivity.class, new Intent());
        View award = center.findViewById(R.id.id_member_center_vip_exp_tv);
        waitFor(award::isEnabled);
        assertEquals(center.getString(R.string.member_center_receive_exp), text(center, R.id.id_member_center_vip_exp_tv));

        award.performClick();
        waitFor(() -> text(center, R.id.id_member_center_vip_exp_tv).equals(center.getString(R.string.member_center_already_receive_exp)));
        assertFalse(award.isEnabled());
        assertEquals(20050, session.stateUser(3002).get("coin_spend_total").getAsLong());
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal() == 20050);
    }

    @Test
    public void upgradingToVipSpendsThePriceOfTheMonthsChosen() throws IOException {
        session.logIn(CLIMBER_TOKEN);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> Cache.getPropertiesList().get("vip_price") != null);
        UpgradeVipActivity upgrade = session.open(UpgradeVipActivity.class, new Intent());
        assertEquals(upgrade.getString(R.string.not_vip_member), text(upgrade, R.id.vip_status_text));

        clickable(root(upgrade), R.id.id_button_buy_month1).performClick();
        waitFor(() -> shows(latestDialog(), upgrade.getString(R.string.upgrade_vip_succeed_prompt)));
        assertEquals(400, coins(3003));
        assertEquals(1, session.stateUser(3003).get("vip").getAsInt());
        waitFor(() -> text(upgrade, R.id.vip_status_text).equals(upgrade.getString(R.string.vip_status_format_text,
                upgrade.getString(R.string.normal_vip_member), 30L)));
    }

    @Test
    public void upgradingRefusesShortCoinsAndALowLevel() throws IOException {
        session.logIn(TOKEN);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> Cache.getPropertiesList().get("vip_price") != null);
        UpgradeVipActivity upgrade = session.open(UpgradeVipActivity.class, new Intent());

        // 500 coins don't reach 12 months (5,500): recharge is offered.
        clickable(root(upgrade), R.id.id_button_buy_month4).performClick();
        assertTrue(shows(latestDialog(), upgrade.getString(R.string.money_not_enough)));
        // 600 coins are there, but level 3 isn't.
        UserUtils.getUserInfo().getData().getFinance().setCoinCount(600);
        clickable(root(upgrade), R.id.id_button_buy_month1).performClick();
        assertTrue(shows(latestDialog(), upgrade.getString(R.string.level_not_enough_to_buy_normal_vip)));
        assertEquals(500, coins(USER_ID));
        assertEquals(0, number(session.stateUser(USER_ID), "vip"));
    }

    @Test
    public void mountMallListsTheMountsOnSale() {
        // SimpleInfoFragment opens the mall for a user without mounts, without extras.
        session.logIn(TOKEN);
        MountMallActivity mall = session.open(MountMallActivity.class, new Intent());
        waitFor(() -> shows(root(mall), "Red Racer"));
        assertTrue(Screens.text(root(mall)), shows(root(mall), "Blue Cruiser"));
        assertTrue(shows(root(mall), mall.getString(R.string.mount_price_format, "300")));
        assertFalse(shows(root(mall), "Old Wagon"));
    }

    @Test
    public void buyingAMountSpendsCoinsAndAShortBalanceGoesToRecharge() throws IOException {
        session.logIn(TOKEN);
        MountMallActivity mall = session.open(MountMallActivity.class, new Intent());
        waitFor(() -> shows(root(mall), "Red Racer"));

        buyButtonOf(mall, "Red Racer").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(root(confirm), mall.getString(R.string.sure_to_buy_mount, "Red Racer")));
        confirm.findViewById(R.id.id_sure).performClick();
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinCount() == 200);
        assertEquals(200, coins(USER_ID));

        // 200 coins don't reach the second mount: the mall offers recharge and sends nothing.
        buyButtonOf(mall, "Blue Cruiser").performClick();
        View prompt = latestDialog();
        assertTrue(shows(prompt, "金币不足，无法购买Blue Cruiser"));
        click(prompt, mall.getString(R.string.recharge_now));
        assertEquals(PayActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        assertEquals(200, coins(USER_ID));
    }

    @Test
    @Config(qualifiers = "h1200dp") // every row of the centre is bound
    public void aMountHeldBeforeIsRenewedFromItsDetails() throws IOException {
        session.logIn(TOKEN);
        // MyInfoFragment and the live room's menu open the mount centre without extras.
        MountCenterActivity centre = session.open(MountCenterActivity.class, new Intent());
        waitFor(() -> shows(root(centre), "Gold Wing"));
        View item = findText(root(centre), "Gold Wing");
        while (item.findViewById(R.id.mount_icon) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.mount_icon).performClick();
        MountDetailsActivity details = session.openStarted(centre, MountDetailsActivity.class);
        assertEquals("立即激活", text(details, R.id.id_mount_details_bottom_bt));

        details.findViewById(R.id.id_mount_details_bottom_bt).performClick();
        latestDialog().findViewById(R.id.id_mount_details_buy_bt).performClick();
        assertTrue(shows(latestDialog(), "Gold Wing"));
        latestDialog().findViewById(R.id.id_sure).performClick();
        waitFor(() -> UserUtils.getUserInfo().getData().getFinance().getCoinCount() == 300);
        JsonObject user = session.stateUser(USER_ID);
        assertEquals(300, user.get("coin_count").getAsLong());
        assertTrue(user.getAsJsonObject("cars").get("4").getAsLong() > System.currentTimeMillis());
        // The renewed mount is held but not in use; using it makes it the current one, whose button stops it.
        assertEquals("使用 剩余30天", text(details, R.id.id_mount_details_bottom_bt));
        details.findViewById(R.id.id_mount_details_bottom_bt).performClick();
        waitFor(() -> text(details, R.id.id_mount_details_bottom_bt).equals("停用 剩余30天"));
        assertEquals(4, session.stateUser(USER_ID).getAsJsonObject("cars").get("curr").getAsLong());
    }

    @Test
    public void aPrettyNumberFoundBySearchIsBoughtAndBecomesTheUsersNumber() throws IOException {
        session.logIn(TOKEN);
        CuteNumBuyActivity shop = session.open(CuteNumBuyActivity.class, new Intent());
        assertEquals("暂无", text(shop, R.id.txt_my_cute_num));
        // The shop's search action opens the search screen without extras.
        CuteNumSearchActivity search = session.open(CuteNumSearchActivity.class, new Intent());
        View result = root(search);
        findView(result, EditText.class).setText("88888");
        waitFor(() -> shows(result, "400柠檬"));

        result.findViewById(R.id.btn_cute_num_item_buy).performClick();
        latestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> UserUtils.getCuteNum() == 88888);
        assertEquals("88888", text(shop, R.id.txt_my_cute_num));
        JsonObject user = session.stateUser(USER_ID);
        assertEquals(100, user.get("coin_count").getAsLong());
        assertEquals(88888, user.get("pretty_num").getAsLong());

        // Sold now: a search says so.
        findView(result, EditText.class).setText("888888");
        findView(result, EditText.class).setText("88888");
        waitFor(() -> shows(result, "此靓号已被别人买走了"));
    }

    @Test
    public void prettyNumberSearchAndBuyingSayWhyNot() throws IOException {
        session.logIn(TOKEN);
        CuteNumSearchActivity search = session.open(CuteNumSearchActivity.class, new Intent());
        View result = root(search);
        EditText input = findView(result, EditText.class);
        input.setText("12121");
        waitFor(() -> shows(result, "此靓号还未出生"));
        input.setText("99999");
        waitFor(() -> shows(result, "此靓号是非卖品"));

        // 66666 costs 1,000 coins; the server refuses the buyer's 500.
        input.setText("66666");
        waitFor(() -> shows(result, "1,000柠檬") || shows(result, "1000柠檬"));
        result.findViewById(R.id.btn_cute_num_item_buy).performClick();
        latestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitFor(() -> ResultCode.NOT_ENOUGH_MONEY.getMessage().equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, coins(USER_ID));
        assertEquals(0, number(session.stateUser(USER_ID), "pretty_num"));
    }

    @Test
    public void anEmptyCuteNumberPageSaysSoInsteadOfLoadingForever() {
        session.logIn(TOKEN);
        // No four-digit numbers are on sale: the first page (four digits) loads an empty list.
        CuteNumBuyActivity shop = session.open(CuteNumBuyActivity.class, new Intent());
        CuteNumListView fourDigits = findView(root(shop), CuteNumListView.class);
        waitFor(() -> fourDigits.isLoadSucceeded());
        View hint = ((ViewGroup) fourDigits.getParent()).getChildAt(1);
        assertTrue(hint instanceof StateHintView);
        assertEquals(View.VISIBLE, hint.findViewById(R.id.hint_view_no_data).getVisibility());
        assertFalse(shows(hint, shop.getString(R.string.default_loading_hint)));
    }

    @Test
    public void aBroadcastUsesAHornAndWithoutOneBuysOneWithCoins() throws IOException {
        session.logIn(VIP_TOKEN);
        // LiveMenuPopWindow's broadcast item opens it with the room's id and type.
        Intent fromRoom = new Intent().putExtra("room_id", 2001L).putExtra("room_type", 0);
        SendBroadcastActivity first = session.open(SendBroadcastActivity.class, new Intent(fromRoom));
        waitFor(() -> text(first, R.id.id_broadcast_num).equals(first.getString(R.string.broadcast_hint, 1L)));
        ((EditText) first.findViewById(R.id.input_box)).setText("Hello room");
        first.findViewById(R.id.id_send_btn).performClick();
        assertTrue(first.isFinishing());
        waitFor(() -> hornsAndCoins().equals("0 2500"));
        JsonObject broadcast = session.state().getAsJsonArray("broadcasts").get(0).getAsJsonObject();
        assertEquals("Hello room", broadcast.get("content").getAsString());
        assertEquals(2001, broadcast.get("room_id").getAsLong());

        SendBroadcastActivity second = session.open(SendBroadcastActivity.class, new Intent(fromRoom));
        waitFor(() -> text(second, R.id.id_broadcast_num).equals(second.getString(R.string.broadcast_hint, 0L)));
        ((EditText) second.findViewById(R.id.input_box)).setText("Once more");
        second.findViewById(R.id.id_send_btn).performClick();
        waitFor(() -> hornsAndCoins().equals("0 500"));
        assertEquals(2, session.state().getAsJsonArray("broadcasts").size());
    }

    @Test
    public void aBroadcastNeedsTextAndAHornOrCoins() throws IOException {
        session.logIn(TOKEN);
        SendBroadcastActivity broadcast = session.open(SendBroadcastActivity.class, new Intent().putExtra("room_id", 2001L));
        broadcast.findViewById(R.id.id_send_btn).performClick();
        assertEquals(broadcast.getString(R.string.pls_input_broadcast_content), ShadowToast.getTextOfLatestToast());
        assertFalse(broadcast.isFinishing());

        // No horn and 500 coins, under a horn's 2,000: recharge instead.
        ((EditText) broadcast.findViewById(R.id.input_box)).setText("Hello room");
        broadcast.findViewById(R.id.id_send_btn).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(broadcast).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, size(session.state(), "broadcasts"));
        assertEquals(500, coins(USER_ID));
    }

    // ---------------------------------------------------------------- helpers

    private long coins(long userId) throws IOException {
        return session.stateUser(userId).get("coin_count").getAsLong();
    }

    private String hornsAndCoins() {
        try {
            JsonObject user = session.stateUser(3002);
            return user.get("horns").getAsLong() + " " + user.get("coin_count").getAsLong();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static View buyButtonOf(Activity mall, String mountName) {
        View row = findText(root(mall), mountName);
        assertNotNull(mountName, row);
        while (row.findViewById(R.id.id_button_buy) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.id_button_buy);
    }
}
