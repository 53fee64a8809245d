/*
 * Exercises the home screen of the coloring app under Robolectric: its three tabs, the bottom
 * native ad, the daily reminder alarm and the exit dialog. It also checks launch counting with a
 * purchase prompt on every third unpaid launch, and how a tapped art tile leads to the coloring
 * screen, purchase options or a resume dialog. State between launches lives in preferences (launch
 * count, saved count) and the purchased flag, which tests set before launch() to choose a case.
 * Purchase choices are fed back through receiveResult, and the store intent is then searched for
 * in the queue of started activities.
 */
package com.valnelin.namecoloring;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.receiver.AlarmReceiver;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.idle;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // no daily download in these tests
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * A first unpaid launch counts 1, starts nothing, shows a filled native ad and schedules an
     * AlarmReceiver reminder. Back opens an exit dialog whose cancel keeps the screen and whose
     * exit finishes it.
     */
    @Test
    public void homeShowsTabsAdAndReminderAndAsksBeforeExit() {
        HomeScreen home = launch();

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Library", tabs.getTabAt(0).getText().toString());
        assertEquals("Photo Art", tabs.getTabAt(1).getText().toString());
        assertEquals("My Art", tabs.getTabAt(2).getText().toString());
        assertEquals(1, AppPreferences.getLaunchCount(app));
        assertNull("first launch asks for nothing", shadowOf(app).getNextStartedActivity());
        ViewGroup ad = home.findViewById(R.id.adViewBottom);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue("native ad shown", ad.getChildCount() > 0);
        // The shadow only sees alarms set through AlarmManager; the PendingIntent's saved intent
        // tells which receiver the reminder targets.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull("daily reminder", alarm);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_cancel).performClick();
        // idle lets the click's dismissal run before the dialog is checked.
        idle();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_exit).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    /**
     * All six launches share preferences, so the count runs 1 to 6. Only launches 3 and 6 start
     * the purchase options, for result with request code 104.
     */
    @Test
    public void everyThirdLaunchOfAnUnpaidUserOpensPurchaseOptions() {
        for (int launch = 1; launch <= 6; launch++) {
            HomeScreen home = launch();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            // For example, launch 3 gives 3 % 3 == 0 and expects the prompt, while launch 4 gives
            // 1 and expects none.
            if (launch % 3 == 0) {
                assertNotNull("launch " + launch, started);
                assertEquals(InAppPurchaseOptionsActivity.class.getName(), started.intent.getComponent().getClassName());
                assertEquals(104, started.requestCode);
            } else {
                assertNull("launch " + launch, started);
            }
        }
        assertEquals(6, AppPreferences.getLaunchCount(app));
    }

    /**
     * With a stored count of 2, an unpaid launch would be the third and prompt, so seeing no
     * prompt shows the paid path skips it. The count also stays 2, the ad is GONE, no alarm is
     * set, and back finishes without a dialog.
     */
    @Test
    public void paidUserGetsNoPurchaseOptionsAdsOrReminderAndLeavesOnBack() {
        BillingHelper.setInAppPurchased(app, true);
        AppPreferences.setLaunchCount(app, 2);
        HomeScreen home = launch();

        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals("paid launches are not counted", 2, AppPreferences.getLaunchCount(app));
        assertEquals(View.GONE, home.findViewById(R.id.adViewBottom).getVisibility());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void choosingArtOpensColoringPurchaseOptionsOrResumeDialog() {
        HomeScreen home = launch();
        // Fragment 0 is the Library tab; its RecyclerView mixes art and promotion tiles.
        RecyclerView grid = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        String free = "drawable://" + ArtResources.pixelImageIds[0];

        artTile(grid, 0).findViewById(R.id.iv_photo).performClick();
        Intent coloring = shadowOf(app).getNextStartedActivity();
        assertEquals(NumberColoringScreen.class.getName(), coloring.getComponent().getClassName());
        assertEquals(free, coloring.getStringExtra("INTENT_THUMBS"));

        // The same bound view is clicked again after the flag changes, so the tile must read the
        // purchase flag when clicked, not when bound.
        View pro = artTile(grid, 26);
        pro.findViewById(R.id.iv_photo).performClick();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        BillingHelper.setInAppPurchased(app, true);
        pro.findViewById(R.id.iv_photo).performClick();
        assertEquals("drawable://" + ArtResources.pixelImageIds[26],
                shadowOf(app).getNextStartedActivity().getStringExtra("INTENT_THUMBS"));

        // a saved project for the free art asks first (Resume is followed in UserArtFragmentTest)
        Project project = new Project();
        project.setName(free);
        // A project named with the tile's exact string is what makes that tile ask before opening.
        ArtFileIo.saveArt(app, project, null);
        artTile(grid, 0).findViewById(R.id.iv_photo).performClick();
        assertNull("nothing opens before the choice", shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_start_new).performClick();
        Intent fresh = shadowOf(app).getNextStartedActivity();
        assertEquals(free, fresh.getStringExtra("INTENT_THUMBS"));
        assertFalse(fresh.getBooleanExtra("is_project", false));
    }

    /**
     * Both a pro tile in Library and the create card in My Art open purchase options. The SKU
     * picked there must come back as a store purchase intent for that SKU. Four saved arts are
     * stored before launch.
     */
    @Test
    public void purchaseChosenFromProArtOrMyArtStartsTheStorePurchase() throws Exception {
        StandIns.prepare();
        AppPreferences.setSavedCount(app, 4);
        HomeScreen home = launch();
        RecyclerView library = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        artTile(library, 26).findViewById(R.id.iv_photo).performClick();
        choose(home, "numbercoloring.subscription.weekly01");

        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        // After the pager moves to item 2 and the looper idles, fragment 2 is My Art with its view
        // created.
        RecyclerView myArt = home.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.recyclerView);
        // The create card at position 0 is built and bound through the adapter directly, as
        // artTile does, rather than waiting for layout.
        RecyclerView.ViewHolder create = myArt.getAdapter().createViewHolder(myArt, 0);
        myArt.getAdapter().bindViewHolder(create, 0);
        create.itemView.findViewById(R.id.iv_createart).performClick();
        choose(home, "numbercoloring.onetime01");
    }

    /** Picks an option in the purchase options screen just opened and expects the store's purchase screen for it. */
    private void choose(HomeScreen home, String sku) {
        ShadowActivity.IntentForResult options = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), options.intent.getComponent().getClassName());
        // Stands for the options screen returning RESULT_OK with the chosen SKU in its extra.
        shadowOf(home).receiveResult(options.intent, Activity.RESULT_OK, new Intent().putExtra("purcaseType", sku));
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        // Other activities may be queued before the store one, so the queue is drained until the
        // billing PURCHASE action shows up or nothing is left.
        while (store != null && !"com.android.vending.billing.PURCHASE".equals(store.getAction())) {
            store = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("store purchase for " + sku, store);
        assertEquals(sku, store.getStringExtra("sku"));
    }

    /**
     * setup takes the screen through create to resume; idle then runs the work it posted on the
     * main looper before anything is checked.
     */
    private HomeScreen launch() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        idle();
        return home;
    }

    /** The grid's k-th art tile (promotion tiles skipped), bound by the grid's own adapter. */
    public static View artTile(RecyclerView grid, int k) {
        // Each position gets a fresh holder of its own view type and is bound, so tiles are read
        // without any layout. Because of &&, k is lowered only on art tiles (ad_ic not visible);
        // for example, k = 1 returns the second art tile.
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            if (holder.itemView.findViewById(R.id.ad_ic).getVisibility() != View.VISIBLE && k-- == 0) {
                return holder.itemView;
            }
        }
        // By now k has been lowered once for each art tile seen, so the message shows the original
        // k minus the number of art tiles.
        throw new AssertionError("no art tile " + k);
    }
}
