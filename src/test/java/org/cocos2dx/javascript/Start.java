package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, as the README's start command does: AppActivity through
 * onCreate, onStart and onResume, then the game's first calls (startSdk, firebaseRemoteConfig); prints
 * what the Java side told the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        AcgNativeBridge.startSdk();
        AcgNativeBridge.firebaseRemoteConfig();
        ShadowLooper.idleMainLooper();
        System.out.println("The app is started. SDK config for the game: " + AcgNativeBridge.getSDKConfig());
        System.out.println("Banner ready: " + AcgNativeBridge.isBannerReady() + ", pay support for subscriptions: "
                + com.framework.pay.GooglePay.supportSubs());
        System.out.println("Scripts the Java side sent to the game: " + Cocos2dxJavascriptJavaBridge.scripts);
    }
}
