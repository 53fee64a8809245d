// Stand-in for the mobile ads SDK's InterstitialAd (not the real SDK): a load completes at once and
// reports loaded; show counts the showing in showCount and reports the ad closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** How many interstitials were shown in this process. */
    public static int showCount;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The ad is used up and closed at once. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        showCount++;
        if (listener != null) listener.onAdClosed();
    }
}
