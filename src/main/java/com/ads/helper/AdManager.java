/*
 * Manages one interstitial ad held in static fields that every method shares. init looks up two ad
 * unit ids in the app's string resources, builds the interstitial with the first id and starts
 * loading it. isReady lets callers show an ad only when ads are enabled, the interstitial has
 * loaded and more than 60 seconds have passed since the last show. showAd displays a loaded
 * interstitial, then replaces it with a new one bound to the later unit id and starts loading
 * that. init must run first, because showAd does nothing while no interstitial exists.
 */
package com.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {


    /**
     * Kept so that showAd can build the replacement interstitial after a show without needing a
     * context argument.
     */
    private static Application appContext;
    /**
     * The interstitial the next show will use; null until an init call finds the first ad unit
     * resource.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Time of the last show, in milliseconds. It starts at 0, so the 60-second gap in isReady is
     * already met before any ad is shown.
     */
    private static long lastShownTime;
    private static boolean disableAds;
    /**
     * Null when the named string resource is missing, because getStringByName returns null then.
     */
    private static String firstAdUnit;
    private static String laterAdUnit;
    private static boolean loading;
    private static boolean firstAdShown;
    /**
     * Counts shows since the last init that got past the unit-id check; it is used only in a log
     * message.
     */
    private static int shownCount;

    public static void init(Application context) {
        init(null, context, false);
    }

    /**
     * disableAds is stored before the early return, so the flag takes effect even when no ad unit
     * is configured.
     */
    public static void init(Activity activity, Application context, boolean disableAds) {
        AdManager.disableAds = disableAds;
        firstAdUnit = getStringByName(context, "firsttimeadmobad");
        laterAdUnit = getStringByName(context, "lateradmobad");
        Log.v("KM", "First ad :" + firstAdUnit + ", Disable Ads=" + AdManager.disableAds);
        Log.v("KM", "Later ad :" + laterAdUnit);

        appContext = context;
        loading = false;
        // Without a first ad unit, no interstitial is created and the existing interstitialAd,
        // possibly null, is left as it was.
        if (firstAdUnit == null) return;
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(firstAdUnit);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("4095CC5EC172C7760F0AB2E7F332F223")
                .build();
        // Captured so the listener can log how long the load took.
        final long loadStartTime = System.currentTimeMillis();
        Log.v("KM", "Request to Load First Admob");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.v("KM", "Loaded First Admob loaded in " + (System.currentTimeMillis() - loadStartTime));
            }

            @Override
            public void onAdClosed() {


            }
        });
        interstitialAd.loadAd(adRequest);
        // Reset only when a new interstitial was created, because the early return above skips
        // this line.
        shownCount = 0;
    }

    public static void setDisableAds(boolean disabled) {
        disableAds = disabled;
    }

    public static boolean isAdsAvailable(Application context) {
        return true;
    }

    public static boolean isReady(Application context) {
        Log.v("KM", "IsReady - interstitial=" + (interstitialAd != null ? "Not null. loaded = " + interstitialAd.isLoaded() : "null") + ", Time Diff=" + (System.currentTimeMillis() - lastShownTime) + ", disableAds=" + disableAds);
        // Disabled ads report not ready before any other check, so no lazy init happens while ads
        // are off.
        if (disableAds) return false;
        if (interstitialAd == null) {
            // This line is reached only when disableAds is false, so the one-argument init, which
            // passes false, leaves the flag unchanged. The caller gets false now and can ask again
            // once the load finishes.
            init(context);
            return false;
        }
        // Both conditions must hold. If the last show was at t = 100000 ms, a loaded ad becomes
        // ready again only when now - t exceeds 60000, for example at t = 160001 ms.
        return interstitialAd.isLoaded() &&
                System.currentTimeMillis() - lastShownTime > 60000;
    }

    public static void showAd() {
        Log.v("KM", "Show Request");
        // A missing interstitial or disabled ads make this call a no-op, with no lazy init as in
        // isReady.
        if (interstitialAd == null || disableAds) return;
        // The method returns after this branch whether or not an ad was shown. An interstitial
        // that has not loaded yet is left in place, so a later call can try again.
        if (!firstAdShown) {
            if (interstitialAd.isLoaded()) {
                Log.v("KM", "Showing admob ad");
                interstitialAd.show();
                ++shownCount;
                // Recorded right after the show, which starts the 60-second wait that isReady
                // enforces.
                lastShownTime = System.currentTimeMillis();
                Log.v("KM", "Request to Load After First Admob, Displayed so far :" + shownCount);
                // The shown interstitial is replaced by a new one for laterAdUnit, so isReady
                // stays false until that one loads.
                interstitialAd = new InterstitialAd(appContext);
                interstitialAd.setAdUnitId(laterAdUnit);
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("4095CC5EC172C7760F0AB2E7F332F223")
                        .build();
                final long loadStartTime = System.currentTimeMillis();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.v("KM", "Loaded After First Admob loaded in " + (System.currentTimeMillis() - loadStartTime));
                    }

                    @Override
                    public void onAdClosed() {


                    }
                });

                interstitialAd.loadAd(adRequest);
            }
            return;
        }


        return;
    }


    public static String getStringByName(Application context, String name) {
        String packageName = context.getPackageName();
        int resId = 0;
        try {
            // getIdentifier returns 0 when no string with that name exists, and getString(0) then
            // throws. The catch turns that into a null result.
            resId = context.getResources().getIdentifier(name, "string", packageName);
            Log.v("KM", "Resid = " + resId);
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Only a pass-through, so callers can open the exit dialog through AdManager alone.
     */
    public static void showExitDialog(Activity activity) {
        ExitDialog.show(activity);
    }


}
