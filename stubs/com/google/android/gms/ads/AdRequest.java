// Stand-in for the Google Mobile Ads SDK class of this name (the SDK is not served here); only the
// members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The agent is dropped here, unlike the SDK, which keeps it.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
