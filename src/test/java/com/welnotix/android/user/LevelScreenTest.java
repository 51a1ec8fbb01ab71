package com.welnotix.android.user;

import static com.welnotix.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.LevelActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.user.my.MyPrerogativeActivity;
import com.welnotix.android.framework.base.BaseService;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.LevelDetailScrollView;
import com.welnotix.android.widget.common.LevelDetailView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifSpan;

/**
 * A user who has spent 1,200,000 coins (level 11, whose badge is a GIF) opens the level page from
 * the mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

    @Rule
    public StubServerRule server = new StubServerRule("{"
            + "\"users\": [{\"id\": 3001, \"user_name\": \"rich\", \"nick_name\": \"Rich One\", \"coin_spend_total\": 1200000},"
            + " {\"id\": 3002, \"user_name\": \"top\", \"nick_name\": \"Top One\", \"coin_spend_total\": 2000000000}],"
            + "\"tokens\": {\"level-token\": 3001, \"top-token\": 3002}}");

    @Test
    public void levelPageOpensFromTheMineTabWithTheUsersLevel() {
        BaseService service = Robolectric.setupService(BaseService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseService.class), service.onBind(new Intent()));
        Cache.setAccessToken("level-token");
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        waitFor(() -> UserUtils.isLoggedIn());

        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The mine tab shows the level badge (level 11 is a GIF) and opens the privileges, which open the level page.
        TextView tabBadge = main.findViewById(R.id.id_wealth_level_iv);
        waitFor(() -> tabBadge.getText() instanceof Spanned);
        assertTrue(levelDrawable(tabBadge) instanceof GifDrawable);
        main.findViewById(R.id.id_my_privilege_layer).performClick();
        Intent privilegesIntent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the mine tab opened nothing", privilegesIntent);
        ActivityController<MyPrerogativeActivity> privilegesScreen = Robolectric.buildActivity(MyPrerogativeActivity.class, privilegesIntent).setup();
        privilegesScreen.get().findViewById(R.id.btn_level_info).performClick();
        Intent intent = shadowOf(privilegesScreen.get()).getNextStartedActivity();
        assertNotNull("the privileges opened nothing", intent);
        assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<LevelActivity> levelScreen = Robolectric.buildActivity(LevelActivity.class, intent).setup();
        LevelActivity level = levelScreen.get();
        System.out.println("LevelActivity shows:" + Screens.text(level.getWindow().getDecorView()));
        TextView badge = level.findViewById(R.id.id_wealth_level_icon);
        assertTrue(levelDrawable(badge) instanceof GifDrawable);
        assertEquals("当前经验200,000，距离升级还差300,000", ((TextView) level.findViewById(R.id.level_hint)).getText().toString());
        levelScreen.pause().stop().destroy();
        privilegesScreen.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    /** A user at the top level (32, no privilege text of its own) sees the head badge stop on the last row of the track. */
    @Test
    public void topLevelHeadBadgeStopsOnTheLastRow() {
        Screens.restoreSession("top-token");
        ActivityController<LevelActivity> levelScreen = Robolectric.buildActivity(LevelActivity.class).setup();
        LevelDetailView detail = ((LevelDetailScrollView) levelScreen.get().findViewById(R.id.level_detail_view)).levelDetailView;
        // The badge moves from a background task; wait until it has stood still for three ticks.
        int[] last = {-1, 0};
        waitFor(() -> {
            last[1] = detail.animatedProgress > 0 && detail.animatedProgress == last[0] ? last[1] + 1 : 0;
            last[0] = detail.animatedProgress;
            return last[1] >= 3;
        });
        int lastRowTop = detail.getHeight() - detail.getPaddingTop() - DisplayUtils.dpToPx(80);
        assertTrue("badge at " + detail.animatedProgress + ", last row at " + lastRowTop, detail.animatedProgress <= lastRowTop + 4);
        levelScreen.pause().stop().destroy();
    }

    private static Drawable levelDrawable(TextView badge) {
        GifSpan[] spans = ((Spanned) badge.getText()).getSpans(0, badge.getText().length(), GifSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getDrawable();
    }
}
