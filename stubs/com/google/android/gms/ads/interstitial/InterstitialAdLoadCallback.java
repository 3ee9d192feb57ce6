// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here); neither
// method is abstract, since callers override only the one they need.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
