// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): see README.md.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
