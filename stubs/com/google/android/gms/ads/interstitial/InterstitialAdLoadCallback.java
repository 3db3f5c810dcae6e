// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): see README.md.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
