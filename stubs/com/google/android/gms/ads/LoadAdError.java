// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here): the
// error every load reports, since no ad service exists.
package com.google.android.gms.ads;

public class LoadAdError {
}
