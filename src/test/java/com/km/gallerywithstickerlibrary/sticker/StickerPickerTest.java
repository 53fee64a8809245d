/*
 * Drives the two-screen sticker picker under Robolectric. A category grid starts the sticker
 * selection screen for a result, and the selection grid returns its ticked stickers as image URLs
 * under "StickerpathList". Each test opens a screen through openPicker or openSelection, which
 * build the activity and then wait until the loading dialog is gone, so the grids are filled
 * before any view is touched. StickerCache is static state shared by both screens and by every
 * test, so setUp empties it. Network state is switched on the shadow ConnectivityManager to show
 * what is served from the cache and what needs a download.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.ads.helper.AdManager;
import com.km.gallerywithstickerlibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.idle;
import static com.valnelin.namecoloring.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {

    /**
     * Base of every sticker image URL the selection screen returns; each expected list appends a
     * file name to it.
     */
    private static final String IMAGES = "http://stickers.example/images/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(); // StandIns.prepare() is package-private; the picker needs only the server
        app = RuntimeEnvironment.getApplication();
        // Both cache fields are static and outlive a test, so they are cleared here; otherwise the
        // offline test could pass on an index or stickers loaded by an earlier test.
        StickerCache.categories = null;
        StickerCache.stickerMaps.clear();
        AdManager.setDisableAds(true); // a ready ad would swallow the back press
    }

    @After
    public void tearDown() {
        // Puts the global ad switch back so later test classes see ads enabled again.
        AdManager.setDisableAds(false);
    }

    /**
     * The main path: the index lists two categories in order, and tapping the second starts the
     * selection with its name and JSON path. Ticking its second sticker and pressing done returns
     * one URL, which is forwarded to the picker so it finishes with RESULT_OK and the same list.
     */
    @Test
    public void pickingStickersReturnsTheirUrlsThroughBothScreens() throws Exception {
        StickerCategoryActivity picker = openPicker(new Intent(app, StickerCategoryActivity.class));
        GridView grid = picker.findViewById(R.id.gridStickersCategory);
        // The grid only has child views once awaitLoad has laid it out, so two children means the
        // downloaded index reached the adapter.
        assertEquals(2, grid.getChildCount());
        assertEquals("Round", ((TextView) grid.getChildAt(0).findViewById(R.id.textviewStickername)).getText().toString());
        assertEquals("Angular", ((TextView) grid.getChildAt(1).findViewById(R.id.textviewStickername)).getText().toString());

        ShadowActivity.IntentForResult started = tapCategory(picker, 1);
        assertEquals(StickerSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Angular", started.intent.getStringExtra("filename"));
        assertEquals("http://stickers.example/angular.json", started.intent.getStringExtra("jsonPath"));

        StickerSelectionActivity selection = openSelection(started.intent);
        assertEquals(2, ((GridView) selection.findViewById(R.id.gridStickersCategory)).getChildCount());
        // Position 1 of the Angular grid is the square, as the expected URL at the end shows.
        tick(selection, 1);
        selection.findViewById(R.id.imageviewDone).performClick();
        assertTrue(selection.isFinishing());

        // Robolectric does not deliver a finished child's result on its own, so it is handed to
        // the picker here before the picker is checked.
        passResult(picker, started, selection);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(IMAGES + "square.png"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("StickerpathList"));
    }

    /**
     * Done must refuse with a toast and keep the screen open when nothing is ticked: while
     * loading, before any tick, and after a tick is undone. Back on the selection returns
     * RESULT_CANCELED without closing the picker, whose own back button then cancels with no data.
     */
    @Test
    public void doneNeedsATickedStickerAndBackCancels() throws Exception {
        StickerCategoryActivity picker = openPicker(new Intent(app, StickerCategoryActivity.class));
        ShadowActivity.IntentForResult started = tapCategory(picker, 1);
        // done while the stickers are still downloading
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // With the executor replaced by a no-op, the download task never runs and this screen
        // stays empty. openSelection is not used here because its wait needs the load to finish.
        StickerSelectionActivity loading = Robolectric.buildActivity(StickerSelectionActivity.class, started.intent).setup().get();
        // Restores the normal executor so the screens opened later download as usual.
        ShadowPausedAsyncTask.reset();
        loading.findViewById(R.id.imageviewDone).performClick();
        assertEquals("Please select stickers", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isFinishing());
        // The toast shadow keeps the latest toast, so it is reset before each check; the next
        // assertion then proves a new toast was shown rather than seeing this one again.
        ShadowToast.reset();

        StickerSelectionActivity selection = openSelection(started.intent);
        selection.findViewById(R.id.imageviewDone).performClick();
        assertEquals("Please select stickers", ShadowToast.getTextOfLatestToast());
        assertFalse(selection.isFinishing());
        tick(selection, 0);
        tick(selection, 0); // ticked, then unticked again
        ShadowToast.reset();
        selection.findViewById(R.id.imageviewDone).performClick();
        assertEquals("Please select stickers", ShadowToast.getTextOfLatestToast());
        assertFalse(selection.isFinishing());

        // both ticked: the result keeps the grid's order
        tick(selection, 1);
        // Ticking position 1 before position 0 still yields triangle before square, so the list
        // follows grid positions, not the order of ticks.
        tick(selection, 0);
        selection.findViewById(R.id.imageviewDone).performClick();
        assertEquals(Arrays.asList(IMAGES + "triangle.png", IMAGES + "square.png"),
                shadowOf(selection).getResultIntent().getStringArrayListExtra("StickerpathList"));

        // back on the stickers keeps the picker open; back on the picker cancels it
        started = tapCategory(picker, 0);
        selection = openSelection(started.intent);
        selection.onBackPressed();
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selection).getResultCode());
        // A cancelled result handed back to the picker must leave it open so another category can
        // be chosen.
        passResult(picker, started, selection);
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.imageviewback).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancelling from the back button sets no result intent at all, only the code.
        assertNull(shadowOf(picker).getResultIntent());
    }

    /**
     * An online run fills StickerCache with the index and the first category's stickers. A fresh
     * picker and that category then open offline from the cache. The second category was never
     * fetched, so its screen closes with the network toast.
     */
    @Test
    public void loadedIndexAndStickersAreReusedWithoutNetwork() throws Exception {
        StickerCategoryActivity picker = openPicker(new Intent(app, StickerCategoryActivity.class));
        openSelection(tapCategory(picker, 0).intent);
        // Switched off only after the first category has loaded, so the cache holds the index and
        // "Round" but not "Angular".
        network(false);

        picker = openPicker(new Intent(app, StickerCategoryActivity.class));
        assertFalse(picker.isFinishing());
        assertEquals(2, ((GridView) picker.findViewById(R.id.gridStickersCategory)).getChildCount());
        StickerSelectionActivity selection = openSelection(tapCategory(picker, 0).intent);
        assertFalse(selection.isFinishing());
        tick(selection, 0);
        selection.findViewById(R.id.imageviewDone).performClick();
        assertEquals(Arrays.asList(IMAGES + "circle.png"),
                shadowOf(selection).getResultIntent().getStringArrayListExtra("StickerpathList"));

        // the other category was never loaded: it needs the network
        selection = openSelection(tapCategory(picker, 1).intent);
        assertTrue(selection.isFinishing());
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no network, the picker finishes at once with a toast and leaves the index cache empty.
     * With network but a JSON path the server does not have, the selection closes without a toast
     * and caches nothing.
     */
    @Test
    public void noNetworkOrMissingFileClosesTheScreens() throws Exception {
        network(false);
        StickerCategoryActivity picker = openPicker(new Intent(app, StickerCategoryActivity.class));
        assertTrue(picker.isFinishing());
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
        assertNull(StickerCache.categories);

        network(true);
        ShadowToast.reset();
        picker = openPicker(new Intent(app, StickerCategoryActivity.class));
        // Copies the intent the picker really sent and replaces only the JSON path, so the name
        // and styling extras stay as they were.
        Intent intent = new Intent(tapCategory(picker, 0).intent).putExtra("jsonPath", "http://stickers.example/gone.json");
        StickerSelectionActivity selection = openSelection(intent);
        assertTrue("a file the server lacks closes the stickers", selection.isFinishing());
        // Unlike the offline case, a missing file closes the screen without showing any toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(StickerCache.stickerMaps.isEmpty());
    }

    /**
     * Extras on the picker's intent set landscape orientation, the back icon, the done icon and
     * the top bar background. The picker must pass them on to the selection screen it starts.
     */
    @Test
    public void callerStylingExtrasReachBothScreens() throws Exception {
        Intent intent = new Intent(app, StickerCategoryActivity.class).putExtra("sticker_lib_orientation", true)
                .putExtra("back_button", R.drawable.gallery_lib_loading_frame1)
                .putExtra("done_button", R.drawable.gallery_lib_loading_frame2)
                .putExtra("top_bar", R.drawable.gallery_lib_loading_white);
        StickerCategoryActivity picker = openPicker(intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, picker.getRequestedOrientation());
        // In landscape the category grid uses three columns; only this orientation is asserted.
        assertEquals(3, ((GridView) picker.findViewById(R.id.gridStickersCategory)).getNumColumns());
        assertEquals(R.drawable.gallery_lib_loading_frame1,
                shadowOf(((android.widget.ImageView) picker.findViewById(R.id.imageviewback)).getDrawable()).getCreatedFromResId());

        StickerSelectionActivity selection = openSelection(tapCategory(picker, 0).intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, selection.getRequestedOrientation());
        assertEquals(R.drawable.gallery_lib_loading_frame2,
                shadowOf(((android.widget.ImageView) selection.findViewById(R.id.imageviewDone)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.gallery_lib_loading_white,
                shadowOf(selection.findViewById(R.id.topBar).getBackground()).getCreatedFromResId());
    }

    /**
     * setup runs the activity through create, start, resume and visible. The wait then lets the
     * download finish, so callers see a filled grid or an already finishing activity.
     */
    private StickerCategoryActivity openPicker(Intent intent) throws Exception {
        StickerCategoryActivity picker = Robolectric.buildActivity(StickerCategoryActivity.class, intent).setup().get();
        awaitLoad();
        return picker;
    }

    private StickerSelectionActivity openSelection(Intent intent) throws Exception {
        StickerSelectionActivity selection = Robolectric.buildActivity(StickerSelectionActivity.class, intent).setup().get();
        awaitLoad();
        return selection;
    }

    /**
     * Clicks the cell as the grid's item listener sees it, with the id equal to the position. It
     * returns the activity the picker started and checks the request code 1001 it uses.
     */
    private static ShadowActivity.IntentForResult tapCategory(StickerCategoryActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.gridStickersCategory);
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        return started;
    }

    /**
     * Ticking is a click on the toggle inside the cell; a second click on the same cell unticks
     * it.
     */
    private static void tick(StickerSelectionActivity selection, int position) {
        GridView grid = selection.findViewById(R.id.gridStickersCategory);
        grid.getChildAt(position).findViewById(R.id.toggleButton1).performClick();
    }

    /**
     * Hands the callee's result code and intent to the caller's onActivityResult, then idle runs
     * whatever that posts, such as finishing.
     */
    private static void passResult(Activity caller, ShadowActivity.IntentForResult started, Activity callee) {
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /**
     * Sets or clears the active network on the shadow; null is how code that asks
     * getActiveNetworkInfo sees no connection.
     */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (up) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** Waits while the loading dialog is up (the download runs on a background thread), then lays out. */
    private static void awaitLoad() throws Exception {
        // The condition also holds when no dialog exists at all, so screens that finish before
        // showing one do not make this wait hang.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        idle();
    }
}
