/*
 * Robolectric tests for interstitial pacing: a non-paying user sees an interstitial when moving
 * between screens, but no more than one a minute, and a paying user sees none. Before each test,
 * the static show counter on InterstitialAd and the last-shown time in AdManager are reset, and
 * ArtResources.cachedBitmap is given a small 80 by 80 bitmap. Ads are turned back on after each
 * test. The clock is moved by writing the private lastShownTime field through reflection instead
 * of waiting.
 */
package com.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.NumberColoringScreen;
import com.valnelin.namecoloring.ShareScreen;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.numbercoloring.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshAds() throws Exception {
        InterstitialAd.showCount = 0;
        // A last-shown time of zero puts the previous ad far in the past, so the first screen
        // change is free to show one.
        lastShown(0);
        ArtResources.cachedBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
    }

    @After
    public void adsBackOn() {
        // Resets the static flag so its state never carries into the next test.
        AdManager.setDisableAds(false);
    }

    @Test
    public void unpaidUsersGetAnInterstitialBetweenScreensAtMostOnceAMinute() throws Exception {
        Robolectric.buildActivity(HomeScreen.class).setup();
        Activity coloring = open(NumberColoringScreen.class);
        // Moving from home to the coloring screen is the first transition and shows the first ad.
        assertEquals(1, InterstitialAd.showCount);
        coloring.onBackPressed();
        Activity share = open(ShareScreen.class);
        // The share screen opens within the same minute, so the count stays at 1.
        assertEquals(1, InterstitialAd.showCount);

        // Pretends the last ad was 61 seconds ago, just past the one-minute gap, so leaving the
        // share screen shows a second ad.
        lastShown(System.currentTimeMillis() - 61000);
        share.onBackPressed();
        assertEquals(2, InterstitialAd.showCount);
    }

    @Test
    public void paidUsersGetNoInterstitial() throws Exception {
        // The purchase is recorded before any screen starts.
        BillingHelper.setInAppPurchased(app, true);
        Robolectric.buildActivity(HomeScreen.class).setup();
        open(NumberColoringScreen.class).onBackPressed();
        open(ShareScreen.class).onBackPressed();
        assertEquals(0, InterstitialAd.showCount);
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        Intent intent = new Intent(app, screen).putExtra("INTENT_THUMBS", "drawable://" + R.drawable.easy_pixel_01);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // let the coloring screen finish loading its picture
        for (int i = 0; i < 20; i++) {
            // Runs queued main-thread work, and the sleep gives background loading time to
            // progress; 20 rounds of 50 ms allow about one second.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    /** Stands in for the clock: when the last interstitial was shown. */
    private static void lastShown(long time) throws Exception {
        Field field = AdManager.class.getDeclaredField("lastShownTime");
        field.setAccessible(true);
        // The target is null because the field is static.
        field.setLong(null, time);
    }
}
