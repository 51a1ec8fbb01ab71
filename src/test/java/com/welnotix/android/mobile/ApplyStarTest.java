package com.welnotix.android.mobile;

import static com.welnotix.android.StubServerRule.passwordHash;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.CropImageActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarSuccessActivity;
import com.welnotix.android.activity.mobile.show.RecordVideoActivity;
import com.welnotix.android.activity.mobile.show.UploadStarIDCardActivity;
import com.welnotix.android.activity.mobile.show.UploadStarVideoActivity;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.ApplyStatusResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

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

    /** A fan with no mobile bound binds one on the form: a code other than the one sent is refused and binds nothing. */
    @Test
    public void aWrongSmsCodeDoesNotBindTheMobile() {
        Cache.getAccountInfo().getData().setMobileBinded(false);
        Cache.setPropertiesList(new HashMap<String, String>());
        ActivityController<ApplyStarActivity> screen = open();
        ApplyStarActivity form = screen.get();
        ((TextView) form.findViewById(R.id.realname_et)).setText("Li Fan");
        ((TextView) form.findViewById(R.id.id_card_num_et)).setText("11010519491231002X");
        ((TextView) form.findViewById(R.id.mobile_phone_num_et)).setText("13700137000");
        form.findViewById(R.id.get_sms_code_tv).performClick();
        Screens.waitFor(() -> server.state().has("sms_codes") && server.state().getAsJsonObject("sms_codes").has("13700137000"));
        String sent = server.state().getAsJsonObject("sms_codes").get("13700137000").getAsString();

        ((TextView) form.findViewById(R.id.sms_code_et)).setText("0" + sent);
        form.findViewById(R.id.next_step_tv).performClick();
        Screens.waitFor(() -> "短信验证码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("13800000001", server.user(1001).get("mobile").getAsString());

        ((TextView) form.findViewById(R.id.sms_code_et)).setText(sent);
        form.findViewById(R.id.next_step_tv).performClick();
        Screens.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("13700137000", server.user(1001).get("mobile").getAsString());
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

    /**
     * The whole application: the form, the ID and bank cards' sides (picked, cropped and uploaded),
     * a recorded video uploaded to the grant the server gives, then the success screen; the
     * server holds the application under review with the pictures and the video it keeps.
     */
    @Test
    public void anApplicationWithIdCardAndVideoGoesUnderReview() throws Exception {
        ActivityController<ApplyStarActivity> formScreen = open();
        ApplyStarActivity form = formScreen.get();
        ((TextView) form.findViewById(R.id.realname_et)).setText("Li Fan");
        ((TextView) form.findViewById(R.id.id_card_num_et)).setText("11010519491231002X");
        form.findViewById(R.id.next_step_tv).performClick();
        Intent cardIntent = shadowOf(form).getNextStartedActivity();
        formScreen.pause().stop().destroy();

        ActivityController<UploadStarIDCardActivity> cardScreen = Robolectric.buildActivity(UploadStarIDCardActivity.class, cardIntent).setup();
        UploadStarIDCardActivity card = cardScreen.get();
        byte[] front = picture(0xFF3366CC);
        pickPicture(card, R.id.frontal_photo_iv, front);
        pickPicture(card, R.id.reverse_photo_iv, picture(0xFFCC6633));
        // The form passes the bank card holder's mobile and ID number (empty here), so the bank card's sides are asked too.
        pickPicture(card, R.id.bank_frontal_photo_iv, picture(0xFF33CC66));
        pickPicture(card, R.id.bank_reverse_photo_iv, picture(0xFF6633CC));
        assertTrue(card.findViewById(R.id.next_step_tv).isEnabled());
        card.findViewById(R.id.next_step_tv).performClick();
        Intent videoIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(UploadStarVideoActivity.class.getName(), videoIntent.getComponent().getClassName());
        cardScreen.pause().stop().destroy();

        ActivityController<UploadStarVideoActivity> videoScreen = Robolectric.buildActivity(UploadStarVideoActivity.class, videoIntent).setup();
        UploadStarVideoActivity video = videoScreen.get();
        recordVideo(video);
        video.findViewById(R.id.commit_btn).performClick();
        Screens.waitFor(() -> shadowOf(video).peekNextStartedActivity() != null);
        assertEquals(ApplyStarSuccessActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        videoScreen.pause().stop().destroy();

        assertEquals(3, UserSystemAPI.getApplyStatus(Cache.getAccessToken()).executeSync().getData().getStatus());
        JsonObject fan = server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        JsonObject application = fan.getAsJsonObject("star_application");
        assertEquals("Li Fan", application.get("real_name").getAsString());
        assertEquals(3001, application.get("broker").getAsLong());
        assertArrayEquals(front, fetch(fan.getAsJsonObject("id_card_pics").get("2").getAsString()));
        assertArrayEquals("a recorded show".getBytes(StandardCharsets.UTF_8), fetch(server.getServer().getAddress() + application.get("video_path").getAsString()));
    }

    /** The video step reached without the ID card's pictures: the server refuses the application and the screen says so. */
    @Test
    public void anApplicationWithoutTheIdCardIsRefused() throws Exception {
        Intent videoIntent = videoStepIntent();
        ActivityController<UploadStarVideoActivity> videoScreen = Robolectric.buildActivity(UploadStarVideoActivity.class, videoIntent).setup();
        UploadStarVideoActivity video = videoScreen.get();
        recordVideo(video);
        video.findViewById(R.id.commit_btn).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(video.getString(R.string.apply_star_failed)));
        assertNull(shadowOf(video).getNextStartedActivity());
        assertEquals(0, UserSystemAPI.getApplyStatus(Cache.getAccessToken()).executeSync().getData().getStatus());
        videoScreen.pause().stop().destroy();
    }

    /** The video step's intent as the ID card step sends it, for Li Fan under broker 3001. */
    private static Intent videoStepIntent() {
        Intent videoIntent = new Intent(RuntimeEnvironment.getApplication(), UploadStarVideoActivity.class);
        videoIntent.putExtra("INTENT_KEY_NAME", "Li Fan");
        videoIntent.putExtra("INTENT_KEY_ID_CARD", "11010519491231002X");
        videoIntent.putExtra("INTENT_KEY_AGENT", "3001");
        return videoIntent;
    }

    /** The card holder's name and branch given without the bank's name and card number reach the server with the application. */
    @Test
    public void theCardHoldersNameAndBranchAreSentWithoutTheBank() throws Exception {
        for (int kind : new int[] {2, 0}) {
            File side = new File(RuntimeEnvironment.getApplication().getCacheDir(), "side" + kind + ".png");
            Files.write(side.toPath(), picture(0xFF3366CC));
            assertTrue(MobileLiveAPI.uploadIdCardPic(Cache.getAccessToken(), kind, side.getPath()).executeSync().isSuccess());
        }
        Intent videoIntent = videoStepIntent();
        videoIntent.putExtra("INTENT_KEY_BANK_CARD_USER_CODE", "Li Fan");
        videoIntent.putExtra("INTENT_KEY_BANK_CARD_LOCATION_CODE", "North Street");
        ActivityController<UploadStarVideoActivity> videoScreen = Robolectric.buildActivity(UploadStarVideoActivity.class, videoIntent).setup();
        UploadStarVideoActivity video = videoScreen.get();
        recordVideo(video);
        video.findViewById(R.id.commit_btn).performClick();
        Screens.waitFor(() -> shadowOf(video).peekNextStartedActivity() != null);
        videoScreen.pause().stop().destroy();

        JsonObject application = server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("star_application");
        assertEquals("Li Fan", application.has("bank_user_name") ? application.get("bank_user_name").getAsString() : null);
        assertEquals("North Street", application.has("bank_location") ? application.get("bank_location").getAsString() : null);
    }

    /** Picks a picture for one side of the card from the gallery, crops it (its bytes) and waits for its upload. */
    private static void pickPicture(UploadStarIDCardActivity card, int side, byte[] picture) throws Exception {
        card.findViewById(side).performClick();
        TextListDialog<?> source = (TextListDialog<?>) ShadowDialog.getLatestDialog();
        source.getController().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(card).getNextStartedActivityForResult();
        shadowOf(card).getNextStartedActivity();
        shadowOf(card).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
        shadowOf(card).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        File output = new File(crop.intent.getStringExtra("output"));
        output.getParentFile().mkdirs();
        Files.write(output.toPath(), picture);
        shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Screens.waitFor(() -> card.getString(R.string.upload_pic_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Records a video (RecordVideoActivity's answer: a file) and agrees to the terms. */
    private static void recordVideo(UploadStarVideoActivity video) throws Exception {
        video.findViewById(R.id.record_tv).performClick();
        ShadowActivity.IntentForResult record = shadowOf(video).getNextStartedActivityForResult();
        shadowOf(video).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.intent.getComponent().getClassName());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "show.mp4");
        Files.write(file.toPath(), "a recorded show".getBytes(StandardCharsets.UTF_8));
        shadowOf(video).receiveResult(record.intent, RecordVideoActivity.RESULT_RECORDED, new Intent().putExtra(RecordVideoActivity.EXTRA_VIDEO_PATH, file.getPath()));
        ((CheckBox) video.findViewById(R.id.cb_agree)).setChecked(true);
        assertTrue(video.findViewById(R.id.commit_btn).isEnabled());
    }

    /** A small PNG of one colour, as a cropped picture. */
    private static byte[] picture(int argb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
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
