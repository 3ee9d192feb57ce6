// Stand-in for the Google Mobile Ads SDK type of this name (the SDK is not served here); the app
// reads none of its members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
