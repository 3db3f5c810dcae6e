/*
 * Drives AcgNativeBridge, the static calls the game makes into Java, against an AppActivity that
 * AppTestSupport has built, and checks the results through Robolectric shadows, the recorded
 * analytics events and the scripts sent back to the game. Each test starts with a new activity and
 * cleared records, so every count asserted here covers only the calls made in that test. Some
 * tests change JVM-wide state: the default Locale, the security manager, a system property and the
 * signed-in Google account. Most of them put it back before the test ends, because later tests
 * read the same globals.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** The jobs of AcgNativeBridge, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AcgNativeBridgeTest extends AppTestSupport {
    /**
     * The activate event is already in the Facebook record because startApp built the activity
     * before this test began.
     */
    @Test
    public void theStartOpensASessionAndTimesIt() throws Exception {
        assertTrue(AppEventsLogger.events.contains("fb_mobile_activate_app group_name=default"));

        // The play day has to be set before sessionTimePoint, which copies it into game_time as
        // the string "3".
        AcgNativeBridge.setPlayDay(3);
        AcgNativeBridge.sessionTimePoint();
        JSONObject time = events("game_time").get(0);
        assertEquals("3", time.getString("play_day"));
        assertEquals("default", time.getString("group_name"));
        // The session length is only checked for being non-negative, since the time since start
        // differs from run to run.
        assertTrue(time.getLong("count") >= 0);
    }

    @Test
    public void shareAndOpenUrlStartTheirActivities() {
        // share starts a chooser for result, so it is read with getNextStartedActivityForResult,
        // and the real SEND intent sits inside it under EXTRA_INTENT.
        AcgNativeBridge.share();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppActivity.REQUEST_SHARE, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the app's store id is checked in the shared text, not its wording.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.acoin.ballz.bricks.breaker"));

        // openUrl starts a plain VIEW intent without a request code, so it is read with
        // getNextStartedActivity instead.
        AcgNativeBridge.openUrl("https://example.com/privacy");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/privacy", view.getDataString());
    }

    @Test
    public void payForProductRunsThroughTheTamperCheckToThePurchase() throws Exception {
        // Billing needs startSdk and the pay listener set first; then the product must be both in
        // the billing catalogue (store id gems_10) and in GooglePay's list, which maps the game's
        // id shop_gems to it, before payForProduct can find it.
        AcgNativeBridge.startSdk();
        AcgGooglePayBridge.setPayListener();
        BillingClient.addToCatalogue("{\"productId\":\"gems_10\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        com.framework.pay.GooglePay.requestGoogleProducts(java.util.Arrays.asList(
                new com.framework.pay.Product("10 gems", "shop_gems", "gems_10", "true", 0.99)), "g");

        AcgNativeBridge.payForProduct("shop_gems");
        // The purchase steps run on the main looper, so it is idled before anything is read.
        ShadowLooper.idleMainLooper();
        // Index 1 is read because at least one g_pay_flow event comes before the cancel step in
        // the same flow.
        assertEquals("pay_cancel", events("g_pay_flow").get(1).getString("g_pay_step"));
        assertTrue(AppEventsLogger.events.contains("fb_mobile_add_payment_info group_name=default"));

        // With a package of this name installed, the second attempt is expected to be stopped
        // before any pay event is sent.
        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        shadowOf(activity.getPackageManager()).installPackage(xposed);
        // The first attempt's events are cleared so the empty checks below see only the second
        // attempt.
        thinkingData().events.clear();
        AcgNativeBridge.payForProduct("shop_gems");
        ShadowLooper.idleMainLooper();
        assertTrue(events("g_pay_flow").isEmpty());
        assertTrue(events("p_event").isEmpty());
        assertTrue(events(AcgStanderEvents.EventName.initiate_purchase).isEmpty());
        // The Facebook record is not cleared, so the count of 1 is the first attempt's event: the
        // blocked attempt added none.
        assertEquals(1, AppEventsLogger.events.stream().filter(event -> event.startsWith("fb_mobile_add_payment_info")).count());
    }

    @Test
    public void adsLoadAtTheStartAndShowWhenAsked() throws Exception {
        // startSdk puts the AdView in as the first child of the content frame; it is loaded but
        // stays GONE until a show call.
        AcgNativeBridge.startSdk();
        AdView banner = (AdView) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(AcgNativeBridge.isBannerReady());
        assertEquals(View.GONE, banner.getVisibility());

        AcgNativeBridge.showAdsBanner("top");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Only the vertical bits of the gravity are compared, so any horizontal gravity the bridge
        // sets does not matter.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        AcgNativeBridge.hideAdsBanner();
        assertEquals(View.GONE, banner.getVisibility());
        // showNativeAdBanner moves the same AdView that showAdsBanner uses, here to the bottom.
        AcgNativeBridge.showNativeAdBanner("bottom");
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        AcgNativeBridge.hideNativeAdBanner();
        assertEquals(View.GONE, banner.getVisibility());
        AcgNativeBridge.showAdsBanner("bottom");
        // hideAllAds hides the banner that was shown just before it.
        AcgNativeBridge.hideAllAds();
        assertEquals(View.GONE, banner.getVisibility());

        assertTrue(AcgNativeBridge.isInterstitialReady());
        assertTrue(AcgNativeBridge.isInGameReady());
        AcgNativeBridge.showAds();
        AcgNativeBridge.showInGameAd("pause");
        // showAds and showInGameAd each report play_interstitial, so two events are expected.
        assertEquals(2, events(AcgStanderEvents.EventName.play_interstitial).size());
        assertTrue(AppEventsLogger.events.contains("AdImpression ad_type=a1 group_name=default"));

        assertTrue(AcgNativeBridge.isRewardVideoReady());
        AcgNativeBridge.showRewardVideo();
        assertEquals(1, events(AcgStanderEvents.EventName.play_rewardvideo).size());
        // The reward callback is sent to the game exactly once, with the argument 1.
        assertEquals(1, scripts("cc.acg.AcgSdkMgr.rewardVideoCallback(1)").size());
        assertTrue(AppEventsLogger.events.contains("AdImpression ad_type=a5 group_name=default"));
    }

    @Test
    public void deviceQueriesReadTheDevice() {
        assertTrue(AcgNativeBridge.isNetworkAvailable());
        // With no active network set, isNetworkAvailable gives false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AcgNativeBridge.isNetworkAvailable());

        assertFalse(AcgNativeBridge.isMusicActive());
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        assertTrue(AcgNativeBridge.isMusicActive());

        // For Chinese the language comes back with its country (zh_CN), while French gives the
        // language alone (fr).
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh_CN", AcgNativeBridge.getSystemLanguage());
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", AcgNativeBridge.getSystemLanguage());
        // The default Locale is JVM-wide, so it is reset to US for the tests that follow.
        Locale.setDefault(Locale.US);

        // The length is passed in as a string and gives a 300 ms vibration.
        AcgNativeBridge.mobileShake("300");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void propertiesAndEventsReachTheAnalytics() throws Exception {
        AcgNativeBridge.setUserProperty("{\"level\":12}");
        // setAddedProperty adds to the property instead of replacing it: 5 then 3 gives coins 8,
        // while setUserProperty set level 12 from its JSON string.
        AcgNativeBridge.setAddedProperty("coins", "5");
        AcgNativeBridge.setAddedProperty("coins", "3");
        assertEquals(12, thinkingData().userProperties.getInt("level"));
        assertEquals(8, thinkingData().userProperties.getInt("coins"));
        // getUserId is expected to return the ThinkingData distinct id.
        assertEquals(thinkingData().getDistinctId(), AcgNativeBridge.getUserId());

        AcgNativeBridge.sendPointEvent("stage_end", "{\"stage\":4}");
        assertEquals(4, events("stage_end").get(0).getInt("stage"));
        // The bridge adds group_name, "default" before any remote config, to each point event it
        // forwards.
        assertEquals("default", events("stage_end").get(0).getString("group_name"));
        assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("stage_end group_name=default stage=4"));

        AcgNativeBridge.sendFBStanderEvent("fb_mobile_level_achieved", "{\"fb_level\":\"4\"}");
        // The number 30 travels as the event's value and appears as 30.0; unlike the event sent
        // through sendFBStanderEvent, this one is expected without group_name.
        AcgNativeBridge.sendFBStanderEventWithNumber("fb_spent_credits", "{\"fb_content_type\":\"coins\"}", 30);
        assertTrue(AppEventsLogger.events.contains("fb_mobile_level_achieved fb_level=4 group_name=default"));
        assertTrue(AppEventsLogger.events.contains("fb_spent_credits 30.0 fb_content_type=coins"));
        // The same event also reaches Firebase, without the number.
        assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("fb_spent_credits fb_content_type=coins"));
    }

    @Test
    public void restartGameSchedulesTheStartAndEndsTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        // restartGame ends with System.exit; this manager turns the exit into a SecurityException
        // so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exit is stopped and the manager can be
            // swapped back in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AcgNativeBridge.restartGame();
            // Reached only if restartGame returns without trying to exit.
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when an assert fails, since the security manager is JVM-wide.
            System.setSecurityManager(previous);
        }
        // Before exiting, restartGame finishes the activity, kills its own process and sets an
        // alarm whose PendingIntent starts AppActivity again.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(new ComponentName(activity, AppActivity.class), shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    @Test
    public void theGoogleAccountIsAskedForUntilOneIsSignedIn() {
        // With no account signed in, getGmail gives an empty string and getGoogleAuthInfo false.
        assertEquals("", AcgNativeBridge.getGmail());
        assertFalse(AcgNativeBridge.getGoogleAuthInfo());

        AcgNativeBridge.bindGoogle();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppActivity.RC_GMAIL_SIGN, signIn.requestCode);
        // The account is set before the result is delivered, so the activity's result handling
        // finds it signed in.
        GoogleSignIn.signIn("player@example.com");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());

        assertEquals(1, scripts("cc.acg.AcgSdkMgr.googleAuthCallback()").size());
        assertEquals("player@example.com", AcgNativeBridge.getGmail());
        assertTrue(AcgNativeBridge.getGoogleAuthInfo());
        // Once an account is signed in, bindGoogle starts no new sign-in activity.
        AcgNativeBridge.bindGoogle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Signs out again, because the account is global and later tests expect none.
        GoogleSignIn.signIn(null);
    }

    @Test
    public void theRemoteSaveIsReadBack() throws Exception {
        // A new temp folder for the storage property means the first read below finds no remote
        // save.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString());
        GoogleSignIn.signIn("saver@example.com");
        try {
            readRemote();
            // With nothing saved, the read callback gets an empty object.
            assertEquals(1, scripts("cc.acg.AcgSdkMgr.readRemoteCfgFileCallback({})").size());

            AcgNativeBridge.saveRemoteCfgFile("{\"coins\":40}");
            // One script reports the upload with 1 and then hands the saved JSON back to the game.
            assertEquals(1, scripts("cc.acg.AcgSdkMgr.uploadArchiveCallback(1);cc.acg.AcgSdkMgr.readRemoteCfgFileCallback({\"coins\":40})").size());
            readRemote();
            assertEquals(1, scripts("cc.acg.AcgSdkMgr.readRemoteCfgFileCallback({\"coins\":40})").size());
        } finally {
            GoogleSignIn.signIn(null);
        }
    }

    /** The game reads from its own thread: the advertising id may not be read on the main one. */
    private static void readRemote() throws InterruptedException {
        // readRemoteCfgFile runs on its own thread, and join waits for it to end.
        Thread thread = new Thread(AcgNativeBridge::readRemoteCfgFile);
        thread.start();
        thread.join();
        // The read's results reach the main looper, so it is idled before the caller looks for the
        // callback scripts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theLocalSaveIsReadBack() throws Exception {
        // A nanoTime key gives a file name that no earlier run left behind.
        String key = "save_" + System.nanoTime();
        // A save that does not exist reads as "{}".
        assertEquals("{}", AcgNativeBridge.readCfgFile(key));
        AcgNativeBridge.saveCfgFile(key, "{\"level\":7}");
        try {
            assertEquals("{\"level\":7}", AcgNativeBridge.readCfgFile(key));
        } finally {
            // The save is kept at /mnt/sdcard/<key>.txt and is deleted so runs don't pile up files
            // there.
            new File("/mnt/sdcard/" + key + ".txt").delete();
        }
    }

    @Test
    public void aNotificationIsScheduledCancelledAndPosted() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Registering id 2 a second time replaces the first alarm; true gives a daily repeat of
        // 86,400,000 ms, and 3600 s puts the trigger more than 3500 s ahead, a margin for the time
        // the call takes.
        AcgNativeBridge.registNotification(2, 60, false, "Old title", "Old text");
        AcgNativeBridge.registNotification(2, 3600, true, "Come back", "Your bricks wait");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(24 * 60 * 60 * 1000, alarm.interval);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 3500 * 1000);

        // This call adds no alarm, so one alarm is still scheduled.
        AcgNativeBridge.registNotification(0, 10, false, "never", "never");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        AcgNativeBridge.cancelNotification(2);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The alarm read before the cancel still holds its PendingIntent; sending it and idling
        // the main looper posts notification 2 with the second registration's title and text.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bricks wait", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(new ComponentName(activity, AppActivity.class), shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void sendMailWritesTheFeedbackMail() {
        // A mail app is registered for mailto: SENDTO intents so that one can be resolved when
        // sendMail runs.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        AcgNativeBridge.sendMail();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Each body line ends in CRLF and carries the ThinkingData distinct id and the version
        // code 283.
        assertTrue(text.contains("UserId: " + thinkingData().getDistinctId() + "\r\n"));
        assertTrue(text.contains("AppVersion: 283\r\n"));
    }

    @Test
    public void firebaseTokenAndInstanceId() throws Exception {
        // The token comes as JSON with the app's version code 283; two calls in a row give the
        // same token.
        JSONObject token = new JSONObject(AcgNativeBridge.getFirebaseToken());
        assertEquals(283, token.getInt("version"));
        assertEquals(token.getString("token"), new JSONObject(AcgNativeBridge.getFirebaseToken()).getString("token"));

        AcgNativeBridge.deleteInstanceId();
        // After deleteInstanceId, the next call gives a new token.
        assertNotEquals(token.getString("token"), new JSONObject(AcgNativeBridge.getFirebaseToken()).getString("token"));
    }

    @Test
    public void configAndPolicy() throws Exception {
        // getSDKConfig gives the ThinkingData key as td_key and the AdMob id from the app's string
        // resources.
        JSONObject config = new JSONObject(AcgNativeBridge.getSDKConfig());
        assertEquals(AcgConfigData.THINKING_DATA_KEY, config.getString("td_key"));
        assertEquals(activity.getString(com.acoin.ballz.bricks.breaker.R.string.admob_id), config.getString("admob_id"));

        // policyTips stays true until acceptPolicy is called, then gives false.
        assertTrue(AcgNativeBridge.policyTips());
        AcgNativeBridge.acceptPolicy();
        assertFalse(AcgNativeBridge.policyTips());
    }
}
