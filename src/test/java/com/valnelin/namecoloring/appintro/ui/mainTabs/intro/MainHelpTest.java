/*
 * Tests the intro activity in its two roles: the launcher entry on first launch, and help opened
 * from inside the app with the fromInner extra. Views are found by their shown text through
 * Screens.find. The first test begins with fresh preferences, so the first-launch flag is still
 * set.
 */
package com.valnelin.namecoloring.appintro.ui.mainTabs.intro;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.find;

@RunWith(RobolectricTestRunner.class)
public class MainHelpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchShowsTheIntroAndSkipOpensHomeMarkingItSeen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The intro must be the first activity the launcher intent resolves to.
        assertEquals(MainHelp.class.getName(), found.get(0).activityInfo.name);

        MainHelp intro = Robolectric.buildActivity(MainHelp.class, launcher).setup().get();
        // Idling runs work the intro posted during setup before its texts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(intro.isFinishing());
        assertNotNull(find(intro.getWindow().getDecorView(), "Pick a picture"));

        find(intro.getWindow().getDecorView(), "SKIP").performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Skipping clears the first-launch flag, which the second launch below depends on.
        assertFalse(AppPreferences.isFirstTimeLaunch(app));

        MainHelp again = Robolectric.buildActivity(MainHelp.class, launcher).setup().get();
        // With the flag cleared the intro finishes straight away during setup and forwards to the
        // home screen.
        assertTrue(again.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpenedFromInsideShowsTheIntroAndDoneReturnsToTheCaller() {
        // Clearing the flag first shows that fromInner alone keeps the intro open.
        AppPreferences.setFirstTimeLaunch(app, false);
        MainHelp help = Robolectric.buildActivity(MainHelp.class, new Intent(app, MainHelp.class).putExtra("fromInner", true)).setup().get();
        assertFalse(help.isFinishing());

        find(help.getWindow().getDecorView(), "DONE").performClick();
        assertTrue(help.isFinishing());
        // Done only finishes, starting nothing, so the user returns to the screen that opened
        // help.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppPreferences.isFirstTimeLaunch(app));
    }
}
