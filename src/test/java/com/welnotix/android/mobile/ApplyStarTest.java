package com.welnotix.android.mobile;

import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.mobile.show.ApplyStarActivity;
import com.welnotix.android.activity.mobile.show.UploadStarIDCardActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.ApplyStatusResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.LiveUtils;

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

import java.util.concurrent.TimeUnit;

/**
 * A logged-in fan who has not applied yet opens the mobile-live application form.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyStarTest {

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 1001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"mobile\": \"13800000001\","
            + " \"email\": \"fan1@example.com\", \"password_hash\": \"" + passwordHash("secret1") + "\"},"
            + " {\"id\": 3001, \"user_name\": \"agent1\", \"nick_name\": \"Agent One\", \"broker\": {\"bank_acc_name\": \"Agent One\","
            + " \"bank_deposit_name\": \"Agent Bank\", \"bank_card_num\": \"6222000011112222\", \"bank_sub_branch\": \"North Street\"}}]}");

    private String email;

    @Before
    public void logIn() {
        String token = UserSystemAPI.login("fan1", "secret1").executeSync().getData().getAccessToken();
        Cache.setAccessToken(token);
        Cache.setUserInfo(UserSystemAPI.getUserInfo(token).executeSync());
        Cache.setAccountInfo(UserSystemAPI.getAccountInfo(token).executeSync());
        ApplyStatusResult status = UserSystemAPI.getApplyStatus(token).executeSync();
        assertEquals(0, status.getData().getStatus());
        email = status.getData().getEmail();
    }

    @Test
    public void applicationFormShowsTheBoundEmailAndTheFirstAgent() {
        ActivityController<ApplyStarActivity> screen = open();
        ApplyStarActivity form = screen.get();
        System.out.println("ApplyStarActivity shows:" + Screens.text(form.getWindow().getDecorView()));
        assertEquals("fan1@example.com", text(form, R.id.id_email_num_et));
        assertEquals("Agent Bank", ((TextView) form.findViewById(R.id.id_bank_text)).getHint().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void nextStepChecksTheIdCardThenCarriesTheAgentsBankAccountToTheIdCardStep() {
        ActivityController<ApplyStarActivity> screen = open();
        ApplyStarActivity form = screen.get();
        ((TextView) form.findViewById(R.id.realname_et)).setText("Li Fan");
        ((TextView) form.findViewById(R.id.id_card_num_et)).setText("11010519491231002");
        assertTrue(form.findViewById(R.id.next_step_tv).isEnabled());
        form.findViewById(R.id.next_step_tv).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) form.findViewById(R.id.id_card_num_et)).setText("11010519491231002X");
        form.findViewById(R.id.next_step_tv).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertNotNull("the form went nowhere", next);
        assertEquals(UploadStarIDCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Li Fan", next.getStringExtra("INTENT_KEY_NAME"));
        assertEquals("fan1@example.com", next.getStringExtra("INTENT_KEY_EMAIL"));
        assertEquals("3001", next.getStringExtra("INTENT_KEY_AGENT"));
        assertEquals("Agent Bank", next.getStringExtra("INTENT_KEY_BANK_CODE"));
        assertEquals("6222000011112222", next.getStringExtra("INTENT_KEY_BANK_CARD_CODE"));
        assertEquals("Agent One", next.getStringExtra("INTENT_KEY_BANK_CARD_USER_CODE"));
        screen.pause().stop().destroy();
    }

    @Test
    public void pastTheBeautyCutoffGoingLiveOnlyAsksForTheNewVersion() {
        ActivityController<Activity> hostScreen = Robolectric.buildActivity(Activity.class).setup();
        Activity host = hostScreen.get();
        for (boolean loggedIn : new boolean[] {true, false}) {
            if (!loggedIn) {
                UserUtils.logout();
            }
            LiveUtils.startLiveWithCheck(host);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(host).getNextStartedActivity());
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertTrue(Screens.text(prompt.getWindow().getDecorView()).contains("请下载最新版本"));
            prompt.dismiss();
        }
        hostScreen.pause().stop().destroy();
    }

    /** Opens the form with the extras LiveUtils.startLiveWithCheck's apply dialog gives it, once the agents are in. */
    private ActivityController<ApplyStarActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyStarActivity.class);
        intent.putExtra("INTENT_KEY_EMAIL", email);
        ActivityController<ApplyStarActivity> screen = Robolectric.buildActivity(ApplyStarActivity.class, intent).setup();
        Screens.waitFor(() -> "3001 Agent One".equals(text(screen.get(), R.id.id_agent_text)));
        return screen;
    }

    private static String text(ApplyStarActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
