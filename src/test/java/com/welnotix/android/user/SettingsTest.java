package com.welnotix.android.user;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.restoreSession;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.VersionUpdateActivity;
import com.welnotix.android.activity.settings.HelpWebActivity;
import com.welnotix.android.activity.settings.SettingsAccountManageActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.VersionUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings a user changes from the mine tab's settings screen: hide-me, which the server keeps and
 * allows VIPs only; the update check in "about", against the version the server's properties
 * name, and its help centre; shielding private chat (level 20 and up). The stand-in server holds
 * super VIP 3001 (level 24 by coins spent), 3002 without VIP (level 11) and two bulletins, one of
 * the help centre.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 3001, \"nick_name\": \"Rich Fan\", \"pic\": \"\", \"vip\": 2, \"vip_expires\": 4102444800000, \"coin_spend_total\": 60000000},"
            + "  {\"id\": 3002, \"nick_name\": \"Plain Fan\", \"pic\": \"\", \"coin_spend_total\": 2000000}],"
            + "\"tokens\": {\"vip-token\": 3001, \"plain-token\": 3002},"
            + "\"properties\": {\"upgrade_v2_version_info\": \"{\\\"current\\\": \\\"9.2.0\\\", \\\"file_size\\\": 2048}\"},"
            + "\"bulletins\": [{\"type\": 4, \"title\": \"Recharging\", \"url\": \"http://localhost/help/recharge.html\"},"
            + "              {\"type\": 2, \"title\": \"Holiday event\", \"url\": \"http://localhost/event.html\"}]}");

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void close() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountTest.settle();
        Cache.remove(ObjectCacheID.PROPERTIES_LIST);
        Preferences.edit().remove("shield_private_chat_type").remove("show_gift_marquee").apply();
    }

    @Test
    public void hideMeIsKeptByTheServerForVipsOnly() throws InterruptedException {
        restoreSession("vip-token");
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.id_settings_vip_hide_layout).getVisibility());
        settings.findViewById(R.id.id_settings_vip_hide_layout).performClick();
        waitFor(() -> server.user(3001).get("vip_hiding").getAsBoolean());
        waitFor(() -> settings.getString(R.string.extreme_vip_opened).equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the screen reads the setting back from the server.
        SettingsActivity again = open(SettingsActivity.class);
        waitFor(() -> ((CheckBox) again.findViewById(R.id.id_settings_vip_hide_checkbox)).isChecked());

        // A user without VIP is sent to buy it, and nothing reaches the server.
        AccountTest.settle();
        UserUtils.clearUserData(false);
        restoreSession("plain-token");
        SettingsActivity plain = open(SettingsActivity.class);
        plain.findViewById(R.id.id_settings_vip_hide_layout).performClick();
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), plain.getString(R.string.super_vip_can_open)) != null);
        assertFalse(server.user(3002).has("vip_hiding") && server.user(3002).get("vip_hiding").getAsBoolean());
    }

    @Test
    public void theUpdateCheckOffersTheServersNewerVersion() {
        // The app loads the server properties at start (LauncherController).
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        waitFor(() -> Cache.getPropertiesList() != null);
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.settings_enter_about_help_layout).performClick();
        Activity about = next(settings);
        withText(about.getWindow().getDecorView(), "检查更新").performClick();
        ActivityController<VersionUpdateActivity> update = openNext(about);
        screens.add(update);
        VersionUtils.VersionInfo offered = (VersionUtils.VersionInfo) update.getIntent().getSerializableExtra("INTENT_KEY_VERION_INFO");
        assertEquals("9.2.0", offered.getVersion());
        assertEquals(2048, offered.getFileSize());
    }

    @Test
    public void theHelpCentreListsItsPagesFromTheServerAndOpensOne() {
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.settings_enter_about_help_layout).performClick();
        Activity about = next(settings);
        withText(about.getWindow().getDecorView(), "帮助中心").performClick();
        Activity help = next(about);
        waitFor(() -> withText(help.getWindow().getDecorView(), "Recharging") != null);
        // The operating notices are bulletins of another type.
        assertTrue(withText(help.getWindow().getDecorView(), "Holiday event") == null);

        View row = withText(help.getWindow().getDecorView(), "Recharging");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        shadowOf(list).performItemClick(list.getPositionForView(row));
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/help/recharge.html", page.getStringExtra(HelpWebActivity.INTENT_URL));
    }

    @Test
    public void shieldingPrivateChatNeedsLevelTwentyAndTogglesAnOption() throws InterruptedException {
        restoreSession("plain-token");
        SettingsActivity plain = open(SettingsActivity.class);
        plain.findViewById(R.id.layout_shield_private_chat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), plain.getString(R.string.shield_private_chat_hint)) != null);

        AccountTest.settle();
        UserUtils.clearUserData(false);
        restoreSession("vip-token");
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.layout_shield_private_chat).performClick();
        Activity shield = next(settings);
        shield.findViewById(R.id.shield_all_view).performClick();
        assertTrue(Preferences.getIntPref("shield_private_chat_type", 0) != 0);
        shield.findViewById(R.id.shield_all_view).performClick();
        assertEquals(0, Preferences.getIntPref("shield_private_chat_type", 0));
    }

    @Test
    public void theGiftMarqueeSwitchTurnsOffTheGiftMarqueeAndLeavesEntryMessages() {
        restoreSession("plain-token");
        LiveCommonData.setShowGiftMarquee(true);
        LiveCommonData.setShowEnterMessage(true);
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.id_settings_live_setting_layout).performClick();
        Activity live = next(settings);
        live.findViewById(R.id.settings_gift_switcher_layout).performClick();
        assertFalse(LiveCommonData.isShowGiftMarquee());
        assertTrue(LiveCommonData.isShowEnterMessage());
    }

    @Test
    public void closingTheAppFromTheAccountSettingsEndsIt() {
        restoreSession("plain-token");
        SettingsAccountManageActivity account = open(SettingsAccountManageActivity.class);
        account.findViewById(R.id.txt_logout_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        assertTrue(account.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        screens.add(screen);
        return screen.get();
    }

    private <T extends Activity> T next(Activity from) {
        ActivityController<T> screen = openNext(from);
        screens.add(screen);
        return screen.get();
    }
}
