package com.welnotix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.activity.EntryActivity;
import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.FirstGuideActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.cloudapi.config.APIConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app at its launcher and goes on the way a new user does, to the four tabs of the
 * main screen, printing what each screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserGoesFromTheLauncherToTheFourMainTabs() {
        // No server: the custom host setting points at a closed port on this machine.
        APIConfig.setEnvironment(2);
        APIConfig.setApiHost("http://127.0.0.1:9");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Intent guideIntent = next(entry, FirstGuideActivity.class);

        FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class, guideIntent).setup().get();
        print(guide);
        ViewPager guidePager = guide.findViewById(R.id.id_first_guide_pager);
        ImageView guideImage = (ImageView) guidePager.getChildAt(0);
        assertEquals(R.drawable.img_first_guide, shadowOf(guideImage.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent loginIntent = next(guide, EntryLoginActivity.class);

        ActivityController<EntryLoginActivity> loginScreen = Robolectric.buildActivity(EntryLoginActivity.class, loginIntent).setup();
        EntryLoginActivity login = loginScreen.get();
        print(login);
        login.findViewById(R.id.guest_entrance).performClick();
        Intent mainIntent = next(login, MainActivity.class);
        loginScreen.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertNotNull(pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            System.out.println("tab " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        print(main);
    }

    @Test
    public void theEntryScreenClosesItsSurfaceAfterTheWelcomeVideoFailsToPrepare() {
        // Robolectric's player knows no media, so preparing the welcome video fails; like a
        // device's, it refuses stop() before prepare (assert mode).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ActivityController<EntryLoginActivity> loginScreen = Robolectric.buildActivity(EntryLoginActivity.class).setup();
        SurfaceView video = loginScreen.get().findViewById(R.id.video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
        }
        loginScreen.pause().stop().destroy();
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void print(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + " shows:" + Screens.text(activity.getWindow().getDecorView()));
    }
}
