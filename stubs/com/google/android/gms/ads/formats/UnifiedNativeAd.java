// Stand-in for the mobile ads SDK's UnifiedNativeAd (not the real SDK): a plain ad with a headline
// and a call to action; the other assets are absent.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    private final String headline;
    private final String callToAction;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(String headline, String callToAction) {
        this.headline = headline;
        this.callToAction = callToAction;
    }

    /** Headline. */
    public String a() {
        return headline;
    }

    /** Body. */
    public String c() {
        return null;
    }

    /** Icon. */
    public NativeAd.Image d() {
        return null;
    }

    /** Call to action. */
    public String e() {
        return callToAction;
    }

    /** Advertiser. */
    public String f() {
        return null;
    }

    /** Star rating. */
    public Double g() {
        return null;
    }

    /** Store. */
    public String h() {
        return null;
    }

    /** Price. */
    public String i() {
        return null;
    }

    public VideoController j() {
        return videoController;
    }

    @Override
    public String toString() {
        return "UnifiedNativeAd[" + headline + "]";
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
