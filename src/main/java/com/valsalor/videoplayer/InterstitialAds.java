/*
 * Keeps at most one loaded interstitial ad in a static field and shows it on demand.
 * loadInterstitial initializes the Mobile Ads SDK and requests an ad, storing it on success and
 * clearing the field on failure. showInterstitial either displays the stored ad and runs the
 * callback once it is dismissed, loading the next ad at that moment, or runs the callback
 * immediately when nothing is loaded.
 */
package com.valsalor.videoplayer;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valsalor.videoplayer.ads.InitCallback;

public class InterstitialAds {

    private static InterstitialAd interstitialAd = null;

    public static void loadInterstitial(final Activity act) {
        // Initialization is requested on every load; its completion listener is empty, so the ad
        // request does not wait for it.
        MobileAds.initialize(act, initializationStatus -> {});
        InterstitialAd.load(act, act.getString(R.string.interstitialids),
                buildAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
            }
        });
    }

    /**
     * The callback is how callers continue after the ad, and null is accepted in both branches.
     */
    public static void showInterstitial(final Activity act, final InitCallback callback) {
        if (interstitialAd != null) {
            interstitialAd.show(act);
            // Dismissal is the only point at which this branch reloads and runs the callback.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadInterstitial(act);
                    if (callback != null)
                        callback.onInitComplete();
                }
            });
            // A shown ad can't be shown again: until the replacement loads, callers go on at once.
            interstitialAd = null;
        } else {
            if (callback != null)
                callback.onInitComplete();
        }

    }

    /**
     * Builds a plain request carrying only a request-agent tag, with no other extras.
     */
    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setRequestAgent("android_studio:ad_template");
        return builder.build();
    }

}
