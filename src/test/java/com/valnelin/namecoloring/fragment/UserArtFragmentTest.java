/*
 * Tests the My art page and the two art adapters, with the network turned off in setUp for every
 * test. The first test colors a bundled picture, checks that its project file is written and
 * resumed with its cells, and that it is listed under My art. The second checks where the create
 * tile leads for different saved counts and purchase states. The third binds one holder to two
 * rows in turn and checks that nothing of the first row is left. open and tile build screens and
 * tiles from intents and adapters directly, so no test depends on the grid's own layout.
 */
package com.valnelin.namecoloring.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.NumberColoringScreen;
import com.valnelin.namecoloring.adapter.SavedArtAdapter;
import com.valnelin.namecoloring.adapter.UserArtAdapter;
import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtFileIo;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.namecoloring.view.NumberDrawingView;
import com.valnelin.numbercoloring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valnelin.namecoloring.HomeScreenTest.artTile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.idle;
import static com.valnelin.namecoloring.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class UserArtFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void coloredPictureResumesWithItsCellsAndIsListedInMyArt() throws Exception {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        idle();
        RecyclerView library = home.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        artTile(library, 0).findViewById(R.id.iv_photo).performClick();
        // The coloring screen is built from the intent the tile click started, so it gets the same
        // extras a real start would.
        NumberColoringScreen coloring = open(shadowOf(app).getNextStartedActivity());
        // The test relies on this to fill some cells, as the resumed screen must report filled
        // blocks.
        coloring.onSwipeClick(null);
        coloring.onBackPressed();
        // Going back saves and finishes the screen, which happens after background work, hence the
        // wait.
        waitFor(() -> coloring.isFinishing());
        File project = new File(ArtResources.getProjectsDir(app), ("drawable://" + ArtResources.pixelImageIds[0]).hashCode() + ".art");
        assertTrue(project.exists());

        home.pause().resume();
        idle();
        artTile(library, 0).findViewById(R.id.iv_photo).performClick();
        // A picture with a saved project opens a dialog first; resume reopens the saved cells
        // instead of a blank picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_resume).performClick();
        NumberColoringScreen resumed = open(shadowOf(app).getNextStartedActivity());
        assertTrue("filled cells come back", ((NumberDrawingView) resumed.findViewById(R.id.numberDrawView)).hasFilledBlocks());

        ViewPager pager = home.get().findViewById(R.id.pager);
        // Page 2 of the pager is My art.
        pager.setCurrentItem(2);
        idle();
        RecyclerView myArt = myArt(home.get());
        // Two items: the create tile at position 0 and the one saved project at position 1.
        waitFor(() -> myArt.getAdapter().getItemCount() == 2);
        tile(myArt, 1).findViewById(R.id.iv_photo).performClick();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(NumberColoringScreen.class.getName(), reopen.getComponent().getClassName());
        assertEquals(project.getPath(), reopen.getStringExtra("INTENT_THUMBS"));
        // Reopening from My art passes the project file path and marks the start as a project.
        assertTrue(reopen.getBooleanExtra("is_project", false));
    }

    @Test
    public void createTileGoesToLibraryUntilThreeSavedPicturesThenAsksUnpaidUsersToBuy() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // Only the third pass, 4 saved pictures and unpaid, is refused: it stays on page 2, opens
        // the purchase options and shows the toast. Passes with 0 or 3 saved, and with 4 saved but
        // paid, go to the library on page 0 and start nothing.
        int[] savedCounts = {0, 3, 4, 4};
        for (int i = 0; i < savedCounts.length; i++) {
            AppPreferences.setSavedCount(app, savedCounts[i]);
            BillingHelper.setInAppPurchased(app, i == 3);
            pager.setCurrentItem(2);
            idle();
            // Position 0 of My art is the create tile.
            tile(myArt(home), 0).findViewById(R.id.iv_createart).performClick();
            idle();
            // Taking the started intent on every pass keeps a start from one pass out of the next
            // pass's check.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (i == 2) {
                assertEquals(2, pager.getCurrentItem());
                assertEquals(InAppPurchaseOptionsActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(app.getString(R.string.get_pro_for_art), ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals("case " + i, 0, pager.getCurrentItem());
                assertNull("case " + i, started);
            }
        }
    }

    @Test
    public void aReusedTileKeepsNothingOfTheRowItShowedBefore() throws Exception {
        File plain = new File(app.getFilesDir(), "plain.png"), colored = new File(app.getFilesDir(), "colored.png");
        for (File file : new File[]{plain, colored}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Both pictures are blank 8 × 8 PNGs; only the saved project below makes one of
                // them colored.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Project project = new Project();
        project.setPath(colored.getPath());
        String saved = ArtResources.getProjectsDir(app) + colored.getPath().hashCode() + ".art";
        // Writes a project for the colored picture so the adapters treat it as colored.
        ArtFileIo.saveArt(app, project, saved);
        FrameLayout parent = new FrameLayout(app);

        // photo art: a picture never colored, then a colored one, which has no long-press preview
        SavedArtAdapter photoArt = new SavedArtAdapter(app, new ArrayList<>(Arrays.asList("create", plain.getPath(), colored.getPath())));
        RecyclerView.ViewHolder holder = photoArt.onCreateViewHolder(parent, 0);
        // Binding position 1 and then 2 to the same holder acts as a RecyclerView reusing a tile
        // for another row.
        photoArt.onBindViewHolder(holder, 1);
        photoArt.onBindViewHolder(holder, 2);
        ImageView photo = holder.itemView.findViewById(R.id.iv_photo);
        // performLongClick returns false when no listener takes the long press, so the listener
        // the plain row set has been removed.
        assertFalse(photo.performLongClick());

        // my art: a saved project, then one that cannot be read
        List<String> clicked = new ArrayList<>();
        // The third entry names a project file that does not exist.
        UserArtAdapter myArt = new UserArtAdapter(app, new ArrayList<>(Arrays.asList("create", saved, saved + ".gone")));
        myArt.setClickListener((name, position) -> clicked.add(name));
        holder = myArt.onCreateViewHolder(parent, 0);
        myArt.onBindViewHolder(holder, 1);
        myArt.onBindViewHolder(holder, 2);
        photo = holder.itemView.findViewById(R.id.iv_photo);
        photo.performClick();
        // Sleeping and idling lets any image load started by the earlier bind finish, so a late
        // image from row 1 would show up here.
        Thread.sleep(200);
        idle();
        assertNull(photo.getDrawable());
        // A click on the unreadable row reports nothing to the listener.
        assertTrue(clicked.isEmpty());
    }

    private NumberColoringScreen open(Intent intent) throws Exception {
        NumberColoringScreen screen = Robolectric.buildActivity(NumberColoringScreen.class, intent).setup().get();
        // Waits until the drawing view has its blocks, which load in the background.
        waitFor(() -> ((NumberDrawingView) screen.findViewById(R.id.numberDrawView)).getBlocks() != null);
        // the screen is drawn once, as on a phone
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return screen;
    }

    private static RecyclerView myArt(HomeScreen home) {
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Throws when My art has not been attached, which happens when the pager has not
            // reached that page.
            if (fragment instanceof UserArtFragment) return fragment.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("My art is not shown");
    }

    private static View tile(RecyclerView grid, int position) {
        // A fresh holder is created and bound through the adapter, so the tile does not depend on
        // which positions the grid has laid out.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }
}
