package com.valnelin.namecoloring.fragment;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.StandIns;

import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtFileIo;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.numbercoloring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.valnelin.namecoloring.HomeScreenTest.artTile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.idle;
import static com.valnelin.namecoloring.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionFragmentTest {

    /**
     * 60 × 60 × 1000 milliseconds.
     */
    private static final long HOUR = 3600000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void libraryGridShowsGrayArtDifficultyLockPromotionsAndColoredProjects() {
        // A null active network makes the home screen show the no-network toast and only bundled
        // content.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        idle();
        assertEquals(app.getString(R.string.no_nw_msg), ShadowToast.getTextOfLatestToast());
        RecyclerView grid = grid(controller.get());
        // 84 pictures and 16 promotion tiles give 100 items.
        assertEquals("84 bundled pictures and 16 promotions", 100, grid.getAdapter().getItemCount());

        View first = artTile(grid, 0);
        // A color filter on the photo is what makes an uncolored picture gray; a colored one has
        // none.
        assertNotNull("gray until colored", ((ImageView) first.findViewById(R.id.iv_photo)).getColorFilter());
        assertEquals(R.drawable.ic_easy, iconOf(first, R.id.imgViewTypeOfArt));
        assertEquals(View.GONE, first.findViewById(R.id.pro_ic).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.imgViewNew).getVisibility());
        assertEquals(View.VISIBLE, artTile(grid, 26).findViewById(R.id.pro_ic).getVisibility());

        // a project for the first picture shows it colored when the user comes back
        Project project = new Project();
        project.setName("drawable://" + ArtResources.pixelImageIds[0]);
        project.setPath(new File(app.getFilesDir(), "colored.jpg").getPath());
        ArtFileIo.saveArt(app, project, null);
        // Pausing and resuming makes the grid pick up the project saved while it was in front.
        controller.pause().resume();
        idle();
        // The first tile that is not a promotion is the first picture, the one the project was
        // saved for.
        for (int position = 0; ; position++) {
            View shown = grid.findViewHolderForAdapterPosition(position).itemView;
            if (shown.findViewById(R.id.ad_ic).getVisibility() != View.VISIBLE) {
                assertNull("colored", ((ImageView) shown.findViewById(R.id.iv_photo)).getColorFilter());
                break;
            }
        }
    }

    @Test
    public void dailyArtComesFromTheServerAndShowsFirstMarkedNew() throws Exception {
        StandIns.prepare();
        AppPreferences.setLaunchCount(app, 1);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The two day-1 pictures join the 84 bundled ones, and promotions rise from 16 to 17 with
        // them.
        waitFor(() -> grid(home).getAdapter().getItemCount() == 86 + 17);

        // After day 1 the stored index is 1 and the JSON and both images are on disk with content.
        assertEquals(1, AppPreferences.getLastDownloadedIndex(app));
        for (String name : new String[]{"day1.json", "day1_circle.png", "day1_square.png"}) {
            assertTrue(name, new File(app.getFilesDir(), name).length() > 0);
        }
        View circle = artTile(grid(home), 0);
        assertEquals(View.VISIBLE, circle.findViewById(R.id.imgViewNew).getVisibility());
        assertEquals(R.drawable.ic_easy, iconOf(circle, R.id.imgViewTypeOfArt));
        circle.findViewById(R.id.iv_photo).performClick();
        // The coloring screen is handed the downloaded image as a file URI rather than a bundled
        // drawable.
        assertEquals("file://" + app.getFilesDir() + "/day1_circle.png",
                shadowOf(app).getNextStartedActivity().getStringExtra("INTENT_THUMBS"));
        View square = artTile(grid(home), 1);
        // The lock here on position 1 shows that downloaded art gets its lock from its own data,
        // not from the 26-free rule of bundled art.
        assertEquals(View.VISIBLE, square.findViewById(R.id.pro_ic).getVisibility());
        assertEquals(R.drawable.ic_medium, iconOf(square, R.id.imgViewTypeOfArt));
        assertEquals("bundled art follows", View.GONE, artTile(grid(home), 2).findViewById(R.id.imgViewNew).getVisibility());
    }

    @Test
    public void nextDayFileIsFetchedOnlyAfterADayAndAdvancesOnlyWhenFound() throws Exception {
        StandIns.prepare();
        AppPreferences.setLaunchCount(app, 4);
        // Sets up the state after day 1: index 1, with the server's day1.json already on disk.
        AppPreferences.setLastDownloadedIndex(app, 1);
        Files.copy(new File("stubs/server-data/data.numberart.example/numbercolor/day1.json").toPath(),
                new File(app.getFilesDir(), "day1.json").toPath());
        File day2 = new File(app.getFilesDir(), "day2.json");

        // 23 hours since day 1 is less than a day, so no fetch of day 2 is expected.
        AppPreferences.setLongPref(app, "day1.json", System.currentTimeMillis() - 23 * HOUR);
        Robolectric.buildActivity(HomeScreen.class).setup();
        // About a second of idling and sleeping gives any fetch the time it would need before its
        // absence is checked.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertFalse("no fetch within a day", day2.exists());

        // 25 hours is past a day, so day 2 is now fetched.
        AppPreferences.setLongPref(app, "day1.json", System.currentTimeMillis() - 25 * HOUR);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Day 2 adds one picture, 87 in all, and one promotion, 17, while the index moves to 2.
        waitFor(() -> AppPreferences.getLastDownloadedIndex(app) == 2 && grid(home).getAdapter().getItemCount() == 87 + 17);
        assertTrue(day2.exists());
        View triangle = artTile(grid(home), 0);
        assertEquals(View.VISIBLE, triangle.findViewById(R.id.imgViewNew).getVisibility());
        assertEquals(R.drawable.ic_hard, iconOf(triangle, R.id.imgViewTypeOfArt));
        // Only the newest day's art is marked new; day 1's pictures lose the mark.
        assertEquals("older day is not new", View.GONE, artTile(grid(home), 1).findViewById(R.id.imgViewNew).getVisibility());

        // day3.json is not on the server: the index stays, also with a part of it left on disk by
        // an earlier broken download
        File day3 = new File(app.getFilesDir(), "day3.json");
        // The first pass has no day3.json on disk; the second leaves a truncated one behind.
        for (boolean leftover : new boolean[]{false, true}) {
            if (leftover) Files.write(day3.toPath(), "{\"baseUrl\":".getBytes());
            AppPreferences.setLongPref(app, "day2.json", System.currentTimeMillis() - 25 * HOUR);
            // Zeroing the day-3 time lets the wait below notice when a fetch attempt has set it.
            AppPreferences.setLongPref(app, "day3.json", 0);
            Robolectric.buildActivity(HomeScreen.class).setup();
            waitFor(() -> AppPreferences.getLongPref(app, "day3.json") > 0);
            for (int i = 0; i < 10; i++) {
                idle();
                Thread.sleep(50);
            }
            assertEquals(2, AppPreferences.getLastDownloadedIndex(app));
            // A failed fetch creates no day3.json and leaves an existing partial one in place.
            assertEquals(leftover, day3.exists());
        }
    }

    private static RecyclerView grid(HomeScreen home) {
        // The library is the first fragment the home screen attaches.
        return home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
    }

    private static int iconOf(View tile, int id) {
        return shadowOf(((ImageView) tile.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
