// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here); only the
// members the app calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
