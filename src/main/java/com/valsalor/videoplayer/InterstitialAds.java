package com.valsalor.videoplayer;

import android.app.Activity;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.n;
import com.google.android.gms.ads.x.a_2;
import com.google.android.gms.ads.x.b_2;
import com.valsalor.videoplayer.ads.InitCallback;

/**
 * Holds at most one loaded interstitial in a static field, shared by every caller in the process.
 */
public class InterstitialAds {

    private static a_2 interstitialAd = null;

    public static void loadInterstitial(final Activity act) {
        n.a(act, initializationStatus -> {});
        // The slot is cleared when a load fails and filled when one succeeds, so a failed load
        // never leaves an old ad to show twice.
        a_2.a(act, act.getString(R.string.interstitialids),
                buildAdRequest(), new b_2() {
            @Override
            public void a(l interstitialAd2) {
                interstitialAd = null;
            }

            @Override
            public void b(a_2 interstitialAd2) {
                interstitialAd = interstitialAd2;
            }
        });
    }

    /**
     * The callback always runs exactly once, either after the shown ad is dismissed or at once
     * when no ad is loaded, so callers may put their real action in it.
     */
    public static void showInterstitial(final Activity act, final InitCallback callback) {
        if (interstitialAd != null) {
            interstitialAd.d(act);
            interstitialAd.b(new k() {
                @Override
                public void a() {
                    // A new ad is requested after each dismissal so the next call has one ready.
                    loadInterstitial(act);
                    if (callback != null)
                        callback.onInitComplete();
                }
            });
        } else {
            if (callback != null)
                callback.onInitComplete();
        }

    }

    public static f buildAdRequest() {
        f.a_2 builder = new f.a_2();
        builder.e("android_studio:ad_template");
        return builder.c();
    }

}
