package com.valsalor.videoplayer.ads;

/**
 * Run once by InterstitialAds.showInterstitial, after the shown ad closes or at once when none is
 * loaded.
 */
public interface InitCallback {

    /**
     * The caller's next step; it runs whether or not an ad was shown.
     */
    void onInitComplete();
}
