package com.welnotix.android.user;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.pickInListDialog;
import static com.welnotix.android.Screens.restoreSession;
import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.CropImageActivity;
import com.welnotix.android.activity.user.account.EditUserInfoActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Editing one's profile on EditUserInfoActivity, as the mine tab opens it: sex, constellation and
 * place through their pickers, and a new avatar picked from the gallery, cropped on
 * CropImageActivity and uploaded. The stand-in server holds user 3001 with a mobile (the avatar
 * and nickname need one).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String TOKEN = "profile-token";

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": [{\"id\": 3001, \"nick_name\": \"Fan One\", \"pic\": \"\", \"sex\": 0, \"constellation\": -1,"
            + " \"mobile\": \"13900139000\", \"location\": \"北京-海淀\"}], \"tokens\": {\"" + TOKEN + "\": 3001}}");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void close() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AccountTest.settle();
    }

    @Test
    public void editsSexConstellationAndPlace() {
        restoreSession(TOKEN);
        EditUserInfoActivity edit = open();
        String[] constellations = edit.getResources().getStringArray(R.array.array_constellation);

        edit.findViewById(R.id.id_gender_layout).performClick();
        pickInListDialog(1);
        waitFor(() -> server.user(3001).get("sex").getAsInt() == 1);
        assertEquals("男", text(edit, R.id.id_gender));

        edit.findViewById(R.id.id_constellation_layout).performClick();
        pickInListDialog(3);
        waitFor(() -> server.user(3001).get("constellation").getAsInt() == 3);
        assertEquals(constellations[3], text(edit, R.id.id_constellation));

        // The place: a province from the list, then the city typed in.
        edit.findViewById(R.id.id_location_layout).performClick();
        AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(provinces).getItems();
        int guangdong = Arrays.asList(items).indexOf("广东");
        shadowOf(provinces).clickOnItem(guangdong);
        AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(city).getView()).setText("深圳");
        city.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "广东-深圳".equals(server.user(3001).get("location").getAsString()));
        assertEquals("广东-深圳", text(edit, R.id.id_location_textview));
    }

    @Test
    public void changesTheAvatarWithAPictureFromTheGalleryCroppedAndUploaded() throws Exception {
        restoreSession(TOKEN);
        EditUserInfoActivity edit = open();
        edit.findViewById(R.id.id_header_layout).performClick();
        pickInListDialog(1);
        // The gallery answers with a picture.
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picture = folder.newFile("portrait.png");
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ImageIO.write(image, "png", picture);
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ActivityController<CropImageActivity> cropScreen = openNext(edit);
        screens.add(cropScreen);
        CropImageActivity crop = cropScreen.get();
        crop.findViewById(R.id.linearylayout_crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(edit).receiveResult(cropScreen.getIntent(), Activity.RESULT_OK, null);

        waitFor(() -> server.user(3001).get("pic").getAsString().contains("/upload/file/"));
        String pic = server.user(3001).get("pic").getAsString();
        assertTrue(pic.startsWith(server.getServer().getAddress()));
        File cropped = new File(cropScreen.getIntent().getStringExtra("output"));
        try (InputStream served = new URL(pic).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.readAllBytes());
        }
        waitFor(() -> edit.getString(R.string.modify_head_potrait_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private EditUserInfoActivity open() {
        ActivityController<EditUserInfoActivity> screen = Robolectric.buildActivity(EditUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
