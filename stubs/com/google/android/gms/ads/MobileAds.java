// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here); only the
// members the app calls. There is nothing to initialize, so the listener is told at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs before initialize returns, unlike the SDK, which reports later.
        listener.onInitializationComplete(new InitializationStatus() {});
    }
}
