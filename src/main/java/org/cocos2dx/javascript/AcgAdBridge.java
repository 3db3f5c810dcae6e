/*
 * Drives the game's banner, interstitial and rewarded ads for the scripts. start() must run first.
 * On the UI thread it adds a hidden banner at the bottom and begins loading one interstitial and
 * one rewarded ad. Each full-screen ad sits in a static field until it is shown. Showing takes the
 * ad out of its field, logs the event and starts the next load, so the readiness checks only test
 * whether the field is set. The banner stays in the layout and is only moved, shown or hidden.
 */
package org.cocos2dx.javascript;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Loads and shows the game's ads with the unit ids in AdConsf, and reports the shown ones. There is
 * no native ad unit: the native banner is shown in the banner's place, and the in-game ad is an
 * interstitial.
 */
public class AcgAdBridge {
    /**
     * Created in start(). Until then it is null, and the banner methods check for that.
     */
    private static AdView bannerView;
    /**
     * Cleared by start() and set only by the banner's load listener.
     */
    private static boolean bannerLoaded;
    /**
     * Null until a load finishes, and null again from the moment the ad is shown until the next
     * load finishes.
     */
    private static InterstitialAd interstitialAd;
    private static RewardedAd rewardedAd;

    public static void start() {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerLoaded = false;
                bannerView = new AdView(AppActivity.app);
                bannerView.setAdSize(AdSize.BANNER);
                bannerView.setAdUnitId(AdConsf.BANNERAD);
                // The banner stays GONE until showAdsBanner, so a finished load does not put it on
                // screen.
                bannerView.setVisibility(View.GONE);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        bannerLoaded = true;
                    }
                });
                // The gravity set here is only the starting place, and showAdsBanner replaces it.
                // Because FrameLayout.LayoutParams are set here, the cast in showAdsBanner holds.
                AppActivity.app.addContentView(bannerView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                bannerView.loadAd(new AdRequest.Builder().build());
                loadInterstitial();
                loadRewardVideo();
            }
        });
    }

    private static void loadInterstitial() {
        // Only the success callback is handled. After a failed load, interstitialAd stays null.
        InterstitialAd.load(AppActivity.app, AdConsf.INTERSTITIALAD, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    private static void loadRewardVideo() {
        RewardedAd.load(AppActivity.app, AdConsf.REWARDVIDEOAD, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    /**
     * The in-game ad is the interstitial, so its readiness is the interstitial's readiness.
     */
    public static boolean isInGameReady() {
        return isInterstitialReady();
    }

    public static void showAds() {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd == null) {
                    return;
                }
                InterstitialAd ad = interstitialAd;
                // The field is cleared before show, so a second call that arrives meanwhile finds
                // null and can't show the same ad object twice.
                interstitialAd = null;
                ad.show(AppActivity.app);
                // The event is logged when show is called, not when the ad closes.
                AcgStanderEvents.getInstance().playInterstitialEvent();
                // The next interstitial starts loading while this one is still on screen.
                loadInterstitial();
            }
        });
    }

    public static void showInGameAd(String pos) {
        // pos is not used here.
        showAds();
    }

    public static boolean isRewardVideoReady() {
        return rewardedAd != null;
    }

    public static void showRewardVideo() {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd == null) {
                    return;
                }
                RewardedAd ad = rewardedAd;
                // As with the interstitial, the field is emptied before showing so that one ad is
                // shown only once.
                rewardedAd = null;
                ad.show(AppActivity.app, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        AcgStanderEvents.getInstance().playRewardVideoEvent();
                        AcgStanderEvents.getInstance().fbWatch10RVPerDay();
                        // The script callback runs on the GL thread, where the game's scripts run.
                        // It fires only from onUserEarnedReward, so a video that earns no reward
                        // sends no callback.
                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.rewardVideoCallback(1)");
                            }
                        });
                    }
                });
                // The next rewarded ad starts loading right after this one is shown.
                loadRewardVideo();
            }
        });
    }

    public static boolean isBannerReady() {
        // Only the banner's load state is tracked here. A banner can be made visible before this
        // is true.
        return bannerLoaded;
    }

    /** pos "top" puts the banner at the top of the screen; anything else at the bottom. */
    public static void showAdsBanner(final String pos) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView == null) {
                    return;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
                // "top".equals(pos) also accepts null. For example, "top" gives TOP |
                // CENTER_HORIZONTAL, while "bottom", "" or null give BOTTOM | CENTER_HORIZONTAL.
                params.gravity = ("top".equals(pos) ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
                bannerView.setLayoutParams(params);
                // isBannerReady is not checked here, so the view becomes visible even before an ad
                // has loaded.
                bannerView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hideAdsBanner() {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void showNativeAdBanner(String pos) {
        showAdsBanner(pos);
    }

    public static void hideNativeAdBanner() {
        hideAdsBanner();
    }

    public static void hideAllAds() {
        // Hides only the banner. The full-screen ads are not touched here.
        hideAdsBanner();
    }
}
