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

import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.NumberColoringScreen;
import com.valnelin.namecoloring.util.AppPreferences;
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
        NumberColoringScreen coloring = open(shadowOf(app).getNextStartedActivity());
        coloring.onSwipeClick(null);
        coloring.onBackPressed();
        waitFor(() -> coloring.isFinishing());
        File project = new File(ArtResources.getProjectsDir(app), ("drawable://" + ArtResources.pixelImageIds[0]).hashCode() + ".art");
        assertTrue(project.exists());

        home.pause().resume();
        idle();
        artTile(library, 0).findViewById(R.id.iv_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_resume).performClick();
        NumberColoringScreen resumed = open(shadowOf(app).getNextStartedActivity());
        assertTrue("filled cells come back", ((NumberDrawingView) resumed.findViewById(R.id.numberDrawView)).hasFilledBlocks());

        ViewPager pager = home.get().findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        RecyclerView myArt = myArt(home.get());
        waitFor(() -> myArt.getAdapter().getItemCount() == 2);
        tile(myArt, 1).findViewById(R.id.iv_photo).performClick();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(NumberColoringScreen.class.getName(), reopen.getComponent().getClassName());
        assertEquals(project.getPath(), reopen.getStringExtra("INTENT_THUMBS"));
        assertTrue(reopen.getBooleanExtra("is_project", false));
    }

    @Test
    public void createTileGoesToLibraryUntilThreeSavedPicturesThenAsksUnpaidUsersToBuy() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        int[] savedCounts = {0, 3, 4, 4};
        for (int i = 0; i < savedCounts.length; i++) {
            AppPreferences.setSavedCount(app, savedCounts[i]);
            BillingHelper.setInAppPurchased(app, i == 3);
            pager.setCurrentItem(2);
            idle();
            tile(myArt(home), 0).findViewById(R.id.iv_createart).performClick();
            idle();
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

    private NumberColoringScreen open(Intent intent) throws Exception {
        NumberColoringScreen screen = Robolectric.buildActivity(NumberColoringScreen.class, intent).setup().get();
        waitFor(() -> ((NumberDrawingView) screen.findViewById(R.id.numberDrawView)).getBlocks() != null);
        // the screen is drawn once, as on a phone
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return screen;
    }

    private static RecyclerView myArt(HomeScreen home) {
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserArtFragment) return fragment.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("My art is not shown");
    }

    private static View tile(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }
}
