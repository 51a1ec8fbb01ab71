package com.welnotix.android.user;

import static com.welnotix.android.Screens.openNext;
import static com.welnotix.android.Screens.pickInListDialog;
import static com.welnotix.android.Screens.restoreSession;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.AccuseActivity;
import com.welnotix.android.activity.ImageSelectorActivity;
import com.welnotix.android.activity.StarGalleryActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.user.account.EditUserInfoActivity;
import com.welnotix.android.widget.UploadPhotoGridView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A star's zone as a fan opens it from a room (info, medals, the photo wall and a like in the
 * gallery, a report with a picture, one the coins left don't pay refused), and the star's own
 * album on the profile screen (upload from the image selector, delete). The stand-in server holds
 * star 2001 (room 2001, two photos, a medal), fan 3001 with 150 coins, and reports that cost 100
 * coins.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 2001, \"nick_name\": \"Star One\", \"pic\": \"\", \"location\": \"广东-深圳\", \"medals\": {\"1\": 0},"
            + "   \"photos\": [{\"path\": \"/upload/file/p1.jpg\", \"title\": \"Stage\", \"time\": 1700000000000, \"praised_by\": [2001]},"
            + "                {\"path\": \"/upload/file/p2.jpg\", \"title\": \"Backstage\", \"time\": 1710000000000}]},"
            + "  {\"id\": 3001, \"nick_name\": \"Fan One\", \"pic\": \"\", \"coin_count\": 150}],"
            + "\"tokens\": {\"star-token\": 2001, \"fan-token\": 3001},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001, \"live\": true}],"
            + "\"medals\": [{\"id\": 1, \"name\": \"Rising\", \"medal_type\": \"4\", \"type\": 1}, {\"id\": 2, \"name\": \"Legend\", \"type\": 2}],"
            + "\"accuse_cost\": 100}");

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
    public void aFanSeesAStarsZoneAndLikesAPhotoInTheGallery() {
        restoreSession("fan-token");
        StarZoneActivity zone = starZone();
        waitFor(() -> "共2张".contentEquals(((TextView) zone.findViewById(R.id.txt_photo_num)).getText()));
        assertEquals("广东-深圳", ((TextView) zone.findViewById(R.id.txt_location)).getText().toString());
        waitFor(() -> ((LinearLayout) zone.findViewById(R.id.user_medal_layout)).getChildCount() == 2);

        // The newest photo comes first; its gallery page shows and takes the like.
        GridView photos = zone.findViewById(R.id.album_grid_view);
        photos.getAdapter().getView(0, null, photos).performClick();
        ActivityController<StarGalleryActivity> galleryScreen = openNext(zone);
        screens.add(galleryScreen);
        TextView praise = galleryScreen.get().findViewById(R.id.id_gallery_praise);
        assertEquals("0", praise.getText().toString());
        praise.performClick();
        assertEquals("1", praise.getText().toString());
        waitFor(() -> photo(1).has("praised_by") && photo(1).getAsJsonArray("praised_by").size() == 1);
        assertEquals(3001, photo(1).getAsJsonArray("praised_by").get(0).getAsLong());
    }

    @Test
    public void aFanReportsAStarWithAPicture() throws IOException {
        restoreSession("fan-token");
        StarZoneActivity zone = starZone();
        waitFor(() -> zone.findViewById(R.id.img_more_view).getVisibility() == View.VISIBLE);
        zone.findViewById(R.id.img_more_view).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报").performClick();
        ActivityController<AccuseActivity> accuseScreen = openNext(zone);
        screens.add(accuseScreen);
        AccuseActivity accuse = accuseScreen.get();
        ((EditText) accuse.findViewById(R.id.et_accuse_desc)).setText("spam in chat");

        // Without a picture the report is not sent.
        accuse.findViewById(R.id.btn_accuse).performClick();
        waitFor(() -> accuse.getString(R.string.retry_upload_pic).equals(ShadowToast.getTextOfLatestToast()));

        // A picture from the gallery, then the report.
        GridView pictures = accuse.findViewById(R.id.accuse_upload_grid_view);
        pictures.getAdapter().getView(0, null, pictures).performClick();
        pickInListDialog(1);
        shadowOf(accuse).receiveResult(shadowOf(accuse).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("evidence.png"))));
        accuseScreen.pause().resume();
        assertEquals(1, ((UploadPhotoGridView) pictures).getPhotoPaths().size());
        accuse.findViewById(R.id.btn_accuse).performClick();
        waitFor(accuse::isFinishing);
        JsonArray accusations = server.state().getAsJsonArray("accusations");
        assertEquals(1, accusations.size());
        assertEquals(2001, accusations.get(0).getAsJsonObject().get("user_id").getAsLong());
        assertEquals("spam in chat", accusations.get(0).getAsJsonObject().get("desc").getAsString());
        assertEquals(50, server.user(3001).get("coin_count").getAsLong());

        // A second report costs more than the 50 coins left: refused, and nothing is taken.
        ActivityController<AccuseActivity> againScreen = Robolectric.buildActivity(AccuseActivity.class, accuseScreen.getIntent()).setup();
        screens.add(againScreen);
        AccuseActivity again = againScreen.get();
        ((EditText) again.findViewById(R.id.et_accuse_desc)).setText("still spamming");
        GridView againPictures = again.findViewById(R.id.accuse_upload_grid_view);
        againPictures.getAdapter().getView(0, null, againPictures).performClick();
        pickInListDialog(1);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("more.png"))));
        againScreen.pause().resume();
        again.findViewById(R.id.btn_accuse).performClick();
        waitFor(() -> again.getString(R.string.money_not_enough).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state().getAsJsonArray("accusations").size());
        assertEquals(50, server.user(3001).get("coin_count").getAsLong());
    }

    @Test
    public void aStarUploadsAndDeletesAlbumPhotos() throws IOException {
        restoreSession("star-token");
        ActivityController<EditUserInfoActivity> screen = Robolectric.buildActivity(EditUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)).setup();
        screens.add(screen);
        EditUserInfoActivity edit = screen.get();
        GridView album = edit.findViewById(R.id.album_grid_view);
        waitFor(() -> album.getAdapter().getCount() == 3);

        // The add tile, "from the album": the image selector answers with a picture, confirmed for upload.
        album.getAdapter().getView(0, null, album).performClick();
        pickInListDialog(1);
        Intent selector = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.welnotix.android.activity.ImageSelectorActivity", selector.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture("holiday.png").getPath());
        shadowOf(edit).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", chosen));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传").performClick();
        waitFor(() -> "上传照片成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> album.getAdapter().getCount() == 4);
        assertEquals(3, server.user(2001).getAsJsonArray("photos").size());

        // A long press on the newest photo offers to delete it.
        View newest = album.getAdapter().getView(1, null, album);
        shadowOf(newest).getOnLongClickListener().onLongClick(newest);
        pickInListDialog(0);
        waitFor(() -> "删除照片成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.user(2001).getAsJsonArray("photos").size());
    }

    @Test
    public void aReportTakesAGalleryPictureHandedBackAsAContentUri() throws IOException {
        restoreSession("fan-token");
        ActivityController<AccuseActivity> screen = Robolectric.buildActivity(AccuseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccuseActivity.class)).setup();
        screens.add(screen);
        AccuseActivity accuse = screen.get();
        GridView pictures = accuse.findViewById(R.id.accuse_upload_grid_view);
        pictures.getAdapter().getView(0, null, pictures).performClick();
        pickInListDialog(1);
        // The gallery answers with a content URI, which only the content resolver reads.
        Uri picked = Uri.parse("content://media/external/images/media/77");
        shadowOf(accuse.getContentResolver()).registerInputStream(picked, new FileInputStream(picture("evidence.png")));
        shadowOf(accuse).receiveResult(shadowOf(accuse).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        screen.pause().resume();
        assertEquals(1, ((UploadPhotoGridView) pictures).getPhotoPaths().size());
    }

    @Test
    public void theImageSelectorsCameraReturnsThePhotoJustTaken() {
        // The gallery holds an older photo; the camera's own file is not in it yet.
        ContentValues older = new ContentValues();
        older.put(MediaStore.Images.Media.SIZE, 60000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, older);
        ActivityController<ImageSelectorActivity> screen = Robolectric.buildActivity(ImageSelectorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class).putExtra("selector_show_camera", true)).setup();
        screens.add(screen);
        ImageSelectorActivity selector = screen.get();
        View grid = selector.findViewById(android.R.id.content);
        while (!(grid instanceof GridView)) grid = ((ViewGroup) grid).getChildAt(((ViewGroup) grid).getChildCount() - 1);
        shadowOf((GridView) grid).performItemClick(0);
        Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;

        // The camera writes its photo where it was asked to.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ContentValues written = new ContentValues();
        written.put(MediaStore.Images.Media.SIZE, 80000);
        selector.getContentResolver().update(shot, written, null, null);
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(selector::isFinishing);
        Cursor row = selector.getContentResolver().query(shot, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        assertEquals(Arrays.asList(row.getString(0)), shadowOf(selector).getResultIntent().getStringArrayListExtra("selector_results"));
    }

    /** The star's zone as a room's title bar opens it (LiveTitleView). */
    private StarZoneActivity starZone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StarZoneActivity.class);
        intent.putExtra("is_live", true);
        intent.putExtra("room_id", 2001L);
        intent.putExtra("star_nick_name", "Star One");
        intent.putExtra("star_id", 2001L);
        intent.putExtra("is_view_star_zone", true);
        intent.putExtra("is_from_live_room", true);
        ActivityController<StarZoneActivity> screen = Robolectric.buildActivity(StarZoneActivity.class, intent).setup();
        screens.add(screen);
        StarZoneActivity zone = screen.get();
        waitFor(() -> "Star One".contentEquals(((TextView) zone.findViewById(R.id.txt_nick_name)).getText()));
        return zone;
    }

    /** The star's photo at index in the state (oldest first). */
    private JsonObject photo(int index) {
        return server.user(2001).getAsJsonArray("photos").get(index).getAsJsonObject();
    }

    private File picture(String name) throws IOException {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
