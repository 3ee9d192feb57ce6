// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here); only the
// members the app calls. No ad service exists: a banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to load from: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
