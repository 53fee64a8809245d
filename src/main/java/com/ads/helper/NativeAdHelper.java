/*
 * Loads unified native ads for the unit id stored in the "native_advanced" string resource and
 * places them in view containers. Ads that cannot go straight into an empty container wait in the
 * static pendingAds deque, which all calls share. showNativeAd(container, activity) takes the
 * oldest waiting ad, or starts a load aimed at the container when none is waiting, and refills the
 * queue once it empties. The three-argument showNativeAd inflates the ad_unified layout, binds the
 * ad's assets through populateAdView and replaces the container's contents with it.
 */
package com.ads.helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.NoSuchElementException;

public class NativeAdHelper {
    /**
     * add appends at the tail and pop removes from the head, so waiting ads are shown oldest
     * first.
     */
    static Deque<UnifiedNativeAd> pendingAds = new ArrayDeque<>();
    public static void loadNativeAd(Activity activity, ViewGroup container) {
        loadNativeAd(activity, container, 3);
    }

    public static void loadNativeAd(Activity activity, ViewGroup container, int count) {
        String id = AdManager.getStringByName(activity.getApplication(), "native_advanced");
        // With no native ad unit resource, no request is made and nothing is queued or shown.
        if(id == null) return;
        AdLoader adLoader = new AdLoader.Builder(activity, id)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        Log.v("KM", "onUnifiedNativeAdLoaded - " + unifiedNativeAd);

                        // Ads that cannot be shown in an empty container right away are queued
                        if (container == null || container.getChildCount() > 0) {
                            pendingAds.add(unifiedNativeAd);

                        } else {
                            // The first ad shown here gives the container a child, so the later
                            // ads from the same request are queued. A request for 3 ads into an
                            // empty container puts 1 ad on screen and 2 in pendingAds.
                            NativeAdHelper.showNativeAd(container, activity, unifiedNativeAd);
                        }
                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Load failures are ignored.
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Always requests three ads; the count argument is not used.
        adLoader.loadAds(
                new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("4095CC5EC172C7760F0AB2E7F332F223").build(), 3);
    }

    /**
     * Each asset view is registered with the ad view before being filled, and setNativeAd comes
     * last. The casts require ad_media to be a MediaView, ad_call_to_action a Button, ad_app_icon
     * an ImageView, ad_stars a RatingBar and the other text assets TextViews.
     */
    private static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(ResIds.Id.ad_media));
        adView.setHeadlineView(adView.findViewById(ResIds.Id.ad_headline));
        adView.setBodyView(adView.findViewById(ResIds.Id.ad_body));
        adView.setCallToActionView(adView.findViewById(ResIds.Id.ad_call_to_action));
        adView.setIconView(adView.findViewById(ResIds.Id.ad_app_icon));
        adView.setPriceView(adView.findViewById(ResIds.Id.ad_price));
        adView.setStarRatingView(adView.findViewById(ResIds.Id.ad_stars));
        adView.setStoreView(adView.findViewById(ResIds.Id.ad_store));
        adView.setAdvertiserView(adView.findViewById(ResIds.Id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            // Missing optional assets are hidden with INVISIBLE, which keeps their space in the
            // layout.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // The icon alone uses GONE, so a missing icon takes up no space and the neighbouring
            // views can move into its place.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        // The video check only logs; nothing in the layout changes based on it.
        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            Log.v("KM", String.format(Locale.getDefault(),
                               "Video status: Ad contains a %.2f:1 video asset.",
                               vc.getAspectRatio()));
            // The callback only logs the end of playback and then defers to the default behaviour.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Log.v("KM", "Video status: Video playback has ended.");
                    super.onVideoEnd();
                }
            });
       } else {
            Log.v("KM", "Video status: Ad does not contain a video asset.");
        }
    }

    public static void showNativeAd(ViewGroup container, Activity activity) {
        Log.v("KM", "Number of Ads:" + pendingAds.size());
        UnifiedNativeAd ad;
        try{
            // pop throws NoSuchElementException on an empty deque. The catch then starts a load
            // aimed at the container, so the first ad that arrives fills it if the container is
            // still empty.
            ad = pendingAds.pop();
        } catch (NoSuchElementException e){
            loadNativeAd(activity, container);
            return;
        }
        showNativeAd(container, activity, ad);
        // After the last waiting ad is taken, a refill starts with a null container, so every ad
        // it loads goes to the queue. For example, one waiting ad is popped, the size becomes 0
        // and up to three new ads are queued.
        if(pendingAds.size() <= 0) loadNativeAd(activity, null);
    }

    public static void showNativeAd(ViewGroup container, Activity activity, UnifiedNativeAd ad) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
            .inflate(ResIds.Layout.ad_unified, null);
        populateAdView(ad, adView);
        // Earlier children are removed so the container holds only this ad. The non-empty
        // container then makes later loads aimed at it queue their ads.
        container.removeAllViews();
        container.addView(adView);
    }


}
