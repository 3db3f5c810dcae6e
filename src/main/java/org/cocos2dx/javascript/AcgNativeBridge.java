/*
 * Static entry points that the Cocos2d-x JavaScript layer calls to reach Android services: share
 * and mail intents, ads and billing through the Acg bridges, analytics events, Google sign-in,
 * Firebase Storage save files, remote config and stage downloads. Simple queries answer by return
 * value. Asynchronous work answers by posting a cc.acg.AcgSdkMgr script call to the GL thread
 * through runOnGLThread and Cocos2dxJavascriptJavaBridge.evalString. The methods share static
 * state: the activity and loggers set by init, groupName stamped onto events, and resultData
 * holding the last remote config JSON. init must come first; firebaseRemoteConfig then installs
 * the stage download listener, fetches remote config, and either defers to a hot update, answers
 * the script directly, or stores the stage config and may start a download whose outcome returns
 * through that listener.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;

import com.acoin.ballz.bricks.breaker.R;
import com.facebook.appevents.AppEventsLogger;
import com.framework.pay.GooglePay;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.FileHelper;
import com.plugins.lib.base.Tools;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AcgNativeBridge {
    /**
     * Returned as is by getUserSource; nothing in this class assigns it beyond the empty default.
     */
    public static String userSource = "";
    /**
     * Set in init and used by both FB standard event senders to mirror each event to Firebase.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stamped as group_name onto events from sendPointEvent and sendFBStanderEvent. It is replaced
     * from the remote config key group_name only until enterGameCallback runs, and falls back to
     * default when the remote value is empty.
     */
    private static String groupName = "default";
    /**
     * Set in init; receives the standard events and is also handed to AcgStanderEvents.
     */
    public static AppEventsLogger mFBStanderlogger;
    /**
     * Last JSON built by wrapRemoteConfig, spliced as a literal into each
     * onFirebaseRemoteConfigCallBack call; it stays at {} until a fetch succeeds.
     */
    public static String resultData = "{}";    // js获取到的数据

    /**
     * Once set by enterGameCallback, later remote config fetches no longer change groupName, so
     * events after entering the game keep one group.
     */
    private static boolean enterGameFlag = false;   // 进入游戏的标记

    /**
     * Fixed build number reported as AppVersion in the feedback mail and as version in the token
     * JSON.
     */
    public static int getBuildVersion(){
        return 283 ;
    }

    /**
     * Activity used by nearly every method; it is null until init, so calls made before init fail.
     */
    public static AppActivity app;
    /**
     * Seconds since the epoch at init; sessionTimePoint subtracts it to get the session length.
     */
    public static long sessionStartTime;

    public AcgNativeBridge() {
    }

    /**
     * Must run before the other methods. It stores the activity and creates the Firebase and FB
     * loggers that the event senders dereference. It then passes the FB logger to
     * AcgStanderEvents, starts the FB session, kicks off the hot update check and records the
     * session start.
     */
    public static void init(AppActivity app) {
        AcgNativeBridge.app = app;
        // 获取Firebase实例
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app.getApplicationContext());
        // 初始化faceBook Standard Event Log
        mFBStanderlogger = AppEventsLogger.newLogger(AcgNativeBridge.app);

        AcgStanderEvents.getInstance().setFBLogger(mFBStanderlogger);
        AcgStanderEvents.getInstance().fbNewSession();

        // This hot update check is separate from the remote config path, which asks
        // AcgHotUpdateBridge again through readyToHotUpdate.
        AcgHotUpdateBridge.getInstance().checkHotUpdate();
        // Integer division truncates to whole seconds.
        sessionStartTime = Calendar.getInstance().getTimeInMillis()/1000;
    }

    public static void share() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Bricks VS Balls \t\n "  + "https://play.google.com/store/apps/details?id=com.acoin.ballz.bricks.breaker");
        String title = "Share";
        Intent chooser = Intent.createChooser(sendIntent, title);
        if (chooser == null) {
            return;
        }
        // Started for result under REQUEST_SHARE so AppActivity can tell this return apart. An
        // ActivityNotFoundException, raised when no target app exists, is swallowed.
        try {
            app.startActivityForResult(chooser, AppActivity.REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            // Do nothing
        }
    }

    public static void log(String info) {
        System.out.println("bridge java: " + info);
    }

    /**
     * Unlike share, nothing catches ActivityNotFoundException here, so a URL no app can open
     * throws to the caller; Uri.parse does not validate the text.
     */
    public static void openUrl(String url) {
        Intent viewIntent = new  Intent(Intent.ACTION_VIEW,Uri.parse(url));
        app.startActivity(viewIntent);
    }

    /**
     * The FB ready-to-purchase event is logged right after the purchase is started, before any
     * outcome is known; the null second argument is passed through unchanged.
     */
    public static void payForProduct(String productCode) {
        AcgGooglePayBridge.payForProduct(productCode, null);
        AcgStanderEvents.getInstance().fbReadyToPurchase();
    }

    public static void startSdk() {
        // Ads are started before the billing bridge receives the activity.
        AcgAdBridge.start();
        AcgGooglePayBridge.init(app);
    }

    public static boolean isInterstitialReady() {
        return AcgAdBridge.isInterstitialReady();
    }

    public static boolean isNetworkAvailable() {
        return Tools.isNetworkAvailable(app.getApplicationContext());
    }

    public static boolean isInGameReady() {
        return AcgAdBridge.isInGameReady();
    }

    /* 显示广告 */
    public static void showAds() {
        // The impression event is logged with true here and with false in showRewardVideo, right
        // after the show is requested, whatever the ready state was.
        AcgAdBridge.showAds();
        AcgStanderEvents.getInstance().fbAdImpression(true);
    }

    public static boolean isMusicActive() {
        // AudioManager reports music from any app on the device, not only from this game.
        AudioManager am = (AudioManager) app.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return am.isMusicActive();
    }

    /**
     * Returns only the language code, e.g. en for en_US. Chinese is the exception and keeps the
     * country: zh with CN gives zh_CN, and zh with TW gives zh_TW.
     */
    public static String getSystemLanguage() {
        String currentLanguage = Locale.getDefault().getLanguage();
        String currentCountry = Locale.getDefault().getCountry();

        if ("zh".equals(currentLanguage)) {
            currentLanguage += "_" + currentCountry;
        }
        return currentLanguage;
    }

    public static void setUserProperty(String jsonData) {
        Log.d("bvb-pro", "data:" + jsonData);
        try {
            // Parse errors and anything thrown by AnalyticsControl are swallowed, so bad JSON is
            // dropped without notice.
            JSONObject _jsonData = new JSONObject(jsonData);
            AnalyticsControl.setUserProperties(AppActivity.app, _jsonData);
        }catch (Exception e) {
        }
    }

    /**
     * addValue must be a decimal integer string, e.g. "5" adds 5; a non-numeric value throws
     * NumberFormatException to the caller, since nothing catches it.
     */
    public static void setAddedProperty(String key, String addValue) {
        log("setAddedProperty key: " + key + " , addValue: " + addValue );
        AnalyticsControl.setAddedProperty(app.getApplicationContext(), key, Integer.parseInt(addValue) );
    }

    /**
     * Sends one event twice: first the JSON text, with group_name added, to AnalyticsControl, then
     * the same fields as a string Bundle to its Firebase path. Example: key game_time with
     * {"count":300} goes out with group_name default before any remote config is read. Bad JSON
     * throws inside the try and drops the event.
     */
    public static void sendPointEvent(String key, String data) {
        Log.d("bvb-event", "key:" + key + " data:" + data);
        try {
            JSONObject _data = new JSONObject(data);
            // put overwrites any group_name the caller already supplied.
            _data.put("group_name", groupName);
            AnalyticsControl.sendEvent(key, _data.toString());
            // 增加sendFirebaseEvent
            Bundle bundle = new Bundle();
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> it = _data.keys();
            while (it.hasNext()) {
                String entry = it.next().toString();
                // Keys are copied as strings; getString turns numbers and booleans into text, so
                // {"count":300} becomes the Bundle string "300".
                if (entry != null && !"".equals(entry)){
                    map.put(entry, _data.getString(entry));
                    bundle.putString(entry, _data.getString(entry));
                }
            }
            AnalyticsControl.sendFirebaseEvent(key, bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Same JSON-to-Bundle conversion as sendPointEvent, with group_name added. The bundle goes
     * straight to the FB logger and Firebase Analytics instead of AnalyticsControl, and any
     * failure, including bad JSON, is swallowed.
     */
    public static void sendFBStanderEvent(String key, String data) {
        try {
            JSONObject _data = new JSONObject(data);
            _data.put("group_name", groupName);
            Bundle bundle = new Bundle();
            Iterator<String> it = _data.keys();
            while (it.hasNext()) {
                String entry = it.next().toString();
                if (entry != null && !"".equals(entry)){
                    bundle.putString(entry, _data.getString(entry));
                }
            }
            mFBStanderlogger.logEvent(key, bundle );
            mFirebaseAnalytics.logEvent(key, bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Same conversion as sendFBStanderEvent, but without group_name. number is passed to the FB
     * logger as the event's value to sum, while Firebase gets only the bundle, so the number does
     * not reach it.
     */
    public static void sendFBStanderEventWithNumber(String key, String data, int number) {
        try {
            JSONObject _data = new JSONObject(data);
            Bundle bundle = new Bundle();
            Iterator<String> it = _data.keys();
            while (it.hasNext()) {
                String entry = it.next().toString();
                if (entry != null && !"".equals(entry)){
                    bundle.putString(entry, _data.getString(entry));
                }
            }
            mFBStanderlogger.logEvent(key, number, bundle );

            mFirebaseAnalytics.logEvent(key, bundle);
        } catch (Exception e) {

        }
    }

    public static boolean isRewardVideoReady() {
        return AcgAdBridge.isRewardVideoReady();
    }

    public static void showRewardVideo() {
        AcgAdBridge.showRewardVideo();
        AcgStanderEvents.getInstance().fbAdImpression(false);
    }
    /**
     * Relaunches the game by scheduling AppActivity through the alarm service and then ending this
     * process; on a successful run the method does not return.
     */
    public static void restartGame() {
        Intent mStartActivity = new Intent(AppActivity.app.getApplicationContext(), AppActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 reuses any earlier pending intent for the same
        // activity and refreshes its extras.
        PendingIntent mPendingIntent = PendingIntent.getActivity(AppActivity.app.getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) AppActivity.app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system service, so it outlives the process killed below; it
        // must be set before finish and killProcess, since nothing here runs after them.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
        AppActivity.app.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static String getUserSource() {
        return userSource;
    }

    public static void googleAuthCallback(){
        // Script must run on the GL thread, so the call is posted there rather than evaluated on
        // the calling thread.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.googleAuthCallback()");
            }
        });
    }

    /**
     * Gives the email of the last signed-in Google account only when hasPermissions accepts it,
     * and an empty string otherwise; the storage methods use this value as the remote file name.
     */
    public static String getGmail(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        if (GoogleSignIn.hasPermissions(account)){
            return account.getEmail();
        }
        return "";
    }

    /**
     * Same test as getGmail, without reading the email.
     */
    public static boolean getGoogleAuthInfo(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        if (GoogleSignIn.hasPermissions(account)){
            return true;
        }
        return false;
    }

    /**
     * With a permitted account, only its email is logged. Otherwise a sign-in screen requesting
     * email is started, and its result comes back to AppActivity's onActivityResult under
     * RC_GMAIL_SIGN.
     */
    public static void bindGoogle() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        if (GoogleSignIn.hasPermissions(account)){
            Log.d("google-signin", "getEmail = " + account.getEmail());
        } else {
            // 未登陆，进行授权登陆
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(app, gso);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            AppActivity.app.startActivityForResult(signInIntent, AppActivity.RC_GMAIL_SIGN);
        }

    }
    /**
     * Uploads strUserData as the bytes of gmail/<email> in Firebase Storage and reports to script
     * through uploadArchiveCallback, with 1 on success and 0 on failure. An exception thrown while
     * setting up the upload is only logged, and then no callback reaches script.
     */
    public static void saveRemoteCfgFile(String strUserData) {
        log("saveRemoteCfgFile: success" + strUserData);
        try {
            // 连接到Firebase Storage
            final FirebaseStorage storage = FirebaseStorage.getInstance("gs://app-storage.example");
            final StorageReference storageRef = storage.getReference();
            // 创建一个引用并设置文件名
            StorageReference spaceRef = storageRef.child("gmail/" + getGmail());
            // 将存储对象引用转换为字节数组
            byte[] data = strUserData.getBytes();
            // 推送byte数组数据
            UploadTask uploadTask = spaceRef.putBytes(data);
            // Task listeners added without an executor run on the main thread, so each callback
            // hops to the GL thread before touching script.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.acg.AcgSdkMgr.uploadArchiveCallback(0)"));
                        }
                    });
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, script receives both the upload result 1 and the
                            // uploaded data itself, so it sees the stored content without a
                            // separate read.
                            Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.uploadArchiveCallback(1);cc.acg.AcgSdkMgr.readRemoteCfgFileCallback(" + toJsonLiteral(strUserData) + ")");
                        }
                    });
                }
            });
        } catch (Exception e){
            log("saveRemoteCfgFile: Exception" + e.toString());
        }

    }

    /**
     * Turns arbitrary text into one JSON value for splicing into script. {"a":1} stays an object,
     * 42 stays a number, and null gives null. Unquoted text like abc becomes the quoted string
     * "abc", and text that cannot start a value gives {}. Only the first value is read, so "{}
     * xyz" yields {}.
     */
    private static String toJsonLiteral(String data) {
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            if (value == null || value == JSONObject.NULL) {
                return "null";
            }
            return value.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static void saveCfgFile(String key, String strUserData) {
        // 获取设备外部存储根目录
        String filePath = "/mnt/sdcard/" + key + ".txt";
        FileHelper.writeFile(filePath, strUserData);
    }

    public static String readCfgFile(String key) {
        // 获取设备外部存储根目录
        String filePath = "/mnt/sdcard/" + key + ".txt";
        String strUserData = FileHelper.readFile(filePath);
        // Empty file content maps to {}, so script gets object text it can parse when nothing is
        // stored.
        return strUserData.isEmpty() ? "{}" : strUserData;
    }

    /**
     * Downloads gmail/<email> from the same bucket saveRemoteCfgFile writes and hands its text to
     * readRemoteCfgFileCallback; if the download fails, script gets {} instead. An exception
     * thrown before the download starts, such as from the advertising id lookup, is only logged,
     * and no callback is sent.
     */
    public static void readRemoteCfgFile() {
        log("readRemoteCfgFile success");
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app);
            String userId = adInfo.getId();
            FirebaseStorage storage = FirebaseStorage.getInstance("gs://app-storage.example");
            StorageReference storageRef = storage.getReference();
            StorageReference pathReference = storageRef.child("gmail/" + getGmail());

            if (pathReference == null) {
                log("readRemoteCfgFile success11111");
            }
            log("readRemoteCfgFile success 1");
            // 10 MB cap: getBytes fails when the stored file is larger, and that case lands in the
            // failure listener below.
            final long TEN_MEGABYTES = 1024 * 1024 * 10;
            pathReference.getBytes(TEN_MEGABYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // Decoded with the default charset; toJsonLiteral then reduces the text to a
                    // single JSON value for the script call.
                    final String strUserData = new String(bytes);
                    log("readRemoteCfgFile success 2" + strUserData);
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.readRemoteCfgFileCallback(" + toJsonLiteral(strUserData) + ")");
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle any errors
                    log("readRemoteCfgFile success 3" + exception.toString());
                    // Any failure, including a missing file, reports an empty object, so script
                    // follows the same path as for a file with no data.
                    final String strUserData = new String("{}");
                    log("readRemoteCfgFile success 2" + strUserData);
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.acg.AcgSdkMgr.readRemoteCfgFileCallback(" + strUserData + ")"));
                        }
                    });
                }
            });
        } catch (Exception e){
            log("readRemoteCfgFile success Exception" + e.toString());
        }
    }

    /**
     * time is a duration in milliseconds as a decimal string, e.g. "50" vibrates for 50 ms. A
     * non-numeric value throws NumberFormatException before the vibrator is touched.
     */
    public static void mobileShake(String time){
        long t = Long.parseLong(time);
        log("震动接受到的参数是 ： " + time + "， convert long ：" + t);

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(t);

    }
    public static void registNotification(int Id, int hour, boolean bRepeatable, String title, String content) {
        // Id identifies the notification, and cancelNotification uses it to remove it again.
        AcgNotificationBridge.getInstance().regist(Id, hour, bRepeatable, title, content);
    }

    public static void cancelNotification(int Id) {
        AcgNotificationBridge.getInstance().cancel(Id);
    }
    /**
     * Builds a prefilled feedback mail whose body lists user id, build number, device, OS version
     * and region above the player's own text. Any exception is swallowed, so a failure just does
     * nothing.
     */
    public static void sendMail() {
        try {
            String msg = new String();
            msg += "***Please don't delete the information below.*** \r\n";
            msg += "#########################\r\n";
            msg += "UserId: " + getUserId() + "\r\n";
            msg += "PackageName: com.acoin.ballz.bricks.breaker\r\n";
            msg += "AppVersion: " + getBuildVersion() + "\r\n";
            msg += "Device Model: " + Tools.getPhoneMode() + "\r\n";
            msg += "OS Version: " + Tools.getSysVersion() + "\r\n";
            msg += "Region: " + Tools.getSysCountry() + "\r\n";
            msg += "Platform: Android\r\n";
            msg += "#########################\r\n";
            msg += "***Please don't delete the information above.***\r\n";
            msg += "My suggestion/feedback is: \r\n";
            // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps, and
            // resolveActivity skips the start, instead of throwing, when none is installed.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse("mailto:"));
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Player Feedback");
            mailIntent.putExtra(Intent.EXTRA_TEXT, msg);
            if (mailIntent.resolveActivity(app.getPackageManager()) != null) {
                app.startActivity(mailIntent);
            }
        } catch (Exception e) {

        }
    }

    public static String getUserId() {
        // Same id that sendMail writes into the feedback text.
        return AnalyticsControl.getUserDistinctId(app.getApplicationContext());
    }

    public static void enterGameCallback(){
        // Called once play begins; from then on remote config no longer changes groupName.
        enterGameFlag = true;
    }

    // bvb　Firebase RemoteConfig的数据和热更数据
    public static void firebaseRemoteConfig() {
        // The listener is installed and the stored set version is read before the fetch, so a
        // download started in onComplete already reports through that listener and the callbacks
        // carry current local values.
        initAcgUpdateStage();
        AcgUpdateStage.getInstance().getSetVersion();
        FirebaseRemoteConfig.getInstance()
                .fetch()
                .addOnCompleteListener(AppActivity.app, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // 这里是给高版本驱动设备设置需要更新的分组，如果本地配置了，读本地
                            final int setGroupId = AcgUpdateStage.localSetGroupId != 0 ? AcgUpdateStage.localSetGroupId : (int)FirebaseRemoteConfig.getInstance().getLong("set_group_id");
                            final boolean bFetchSucceed = FirebaseRemoteConfig.getInstance().getBoolean("fetch_succeed");
                            // resultData is reassigned before any branch, so every callback below
                            // carries this fetch's values.
                            resultData = wrapRemoteConfig(FirebaseRemoteConfig.getInstance());
                            // 进入游戏无需读分组数据
                            if (!enterGameFlag) {
                                groupName = FirebaseRemoteConfig.getInstance().getString("group_name");
                                if ("".equals(groupName)) groupName = "default";
                            }
                            // When a hot update is taken, this method returns without calling the
                            // script.
                            if (AcgHotUpdateBridge.getInstance().readyToHotUpdate(FirebaseRemoteConfig.getInstance().getString("gc_hotupdate_config")))
                            {
                                // 需要热更
                                return;
                            }
                            log("firebaseRemoteConfig setGroupId: " + setGroupId);
                            // fetch_succeed false or group 0 skips all stage handling.
                            if (!bFetchSucceed || 0 == setGroupId) {
                                log("拉取失败或者分组为0，直接进入游戏");
                                AppActivity.app.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            // Script receives the config JSON, the constant false,
                                            // and the stored set version and group id, the same
                                            // four values that every other branch sends.
                                            Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.onFirebaseRemoteConfigCallBack(" + resultData+", "+ false+", "+AcgUpdateStage.getInstance().localSetVersion + "," + AcgUpdateStage.getInstance().localSetGroupId+")");
                                    }
                                });
                                return;
                            }

                            String stageCfg = FirebaseRemoteConfig.getInstance().getString("gc_stage_config");
                            // 创建JSONObject对象
                            try{
                                JSONObject jsonObject = new JSONObject(stageCfg);
                                // 解析JSON数据
                                JSONArray newVersionListArray = jsonObject.getJSONArray("new_version_list");
                                JSONArray minAppArray = jsonObject.getJSONArray("min_app_list");
                                String google_could_path = jsonObject.getString("google_could_path");
                                int[] newVersionList = new int[newVersionListArray.length()];
                                int[] minAppList = new int[minAppArray.length()];
                                // 将JSONArray转换成int[]
                                for (int i = 0; i < newVersionListArray.length(); i++) {
                                    newVersionList[i] = newVersionListArray.getInt(i);
                                    minAppList[i] = minAppArray.getInt(i);
                                }

                                AcgUpdateStage.getInstance().setConfig(google_could_path, setGroupId,newVersionList, minAppList);

                                // The callback goes out before the download decision, so script
                                // learns the current local version and group even while a download
                                // starts. Later outcomes arrive through the listener set in
                                // initAcgUpdateStage.
                                AppActivity.app.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.onFirebaseRemoteConfigCallBack(" + resultData+", "+ false+", "+AcgUpdateStage.getInstance().localSetVersion + "," + AcgUpdateStage.getInstance().localSetGroupId+")");
                                    }
                                });

                                if (isNeedDownload()) {
                                    // 需要下载
                                    downloadStage();
                                }

                            } catch(JSONException e) {
                                // A malformed gc_stage_config or a missing key still answers the
                                // script, without changing the stage config.
                                AppActivity.app.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.onFirebaseRemoteConfigCallBack(" + resultData+", "+ false+", "+AcgUpdateStage.getInstance().localSetVersion + "," + AcgUpdateStage.getInstance().localSetGroupId+")");
                                    }
                                });
                            }

                        } else {
                            // On fetch failure, resultData keeps its previous value, which is {}
                            // if no fetch has succeeded yet.
                            log("firebaseRemoteConfig fail");
                            AppActivity.app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.onFirebaseRemoteConfigCallBack(" + resultData+", "+ false+", "+AcgUpdateStage.getInstance().localSetVersion + "," + AcgUpdateStage.getInstance().localSetGroupId+")");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Packs a fixed set of remote config keys into one JSON object, each read with the getter of
     * its type, so a missing key yields that getter's default rather than being left out.
     */
    public static String wrapRemoteConfig(FirebaseRemoteConfig fireData) {
        try {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("endless_noins", fireData.getDouble("endless_noins"));
            jsonResult.put("level_noins", fireData.getDouble("level_noins"));
            jsonResult.put("level_test_270", fireData.getDouble("level_test_270"));
            jsonResult.put("rewardvideo_cd", fireData.getLong("rewardvideo_cd"));
            jsonResult.put("int_cd_time", fireData.getLong("int_cd_time"));
            jsonResult.put("halloween_pack", fireData.getLong("halloween_pack"));
            jsonResult.put("strength_control", fireData.getString("strength_control"));
            jsonResult.put("int_pause", fireData.getString("int_pause"));
            jsonResult.put("int_end", fireData.getString("int_end"));
            jsonResult.put("enter_decoration_new", fireData.getString("enter_decoration_new"));
            jsonResult.put("ad_event_config", fireData.getString("ad_event_config"));
            jsonResult.put("group_name", fireData.getString("group_name"));
            jsonResult.put("pop_no_ads_pack", fireData.getString("pop_no_ads_pack"));
            jsonResult.put("google_aeo_param", fireData.getString("google_aeo_param"));
            jsonResult.put("int_ctrl_conf", fireData.getString("int_ctrl_conf"));
            jsonResult.put("RVcoin_config", fireData.getString("RVcoin_config"));
            jsonResult.put("halloween_config", fireData.getString("halloween_config"));
            jsonResult.put("fetch_succeed", fireData.getBoolean("fetch_succeed"));
            jsonResult.put("poppack_enable", fireData.getBoolean("poppack_enable"));
            jsonResult.put("lucky_level_enable", fireData.getBoolean("lucky_level_enable"));
            jsonResult.put("new_level_264_enable", fireData.getBoolean("new_level_264_enable"));
            jsonResult.put("int_ctrl_by_cd", fireData.getBoolean("int_ctrl_by_cd"));
            jsonResult.put("RVcoin_enable", fireData.getBoolean("RVcoin_enable"));

            return jsonResult.toString();
        }catch (JSONException e) {
            // Only a JSONException, such as put rejecting a NaN or infinite double, leads to an
            // empty string instead of JSON.
            return "";
        }
    }

    public static String getFirebaseToken() {
        String token = "";
        try {
            // 获取google的SenderId
            String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
            log("senderId: " + senderId);

            // 获取FirebaseToken
            token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");

            JSONObject data = new JSONObject();
            log("token: " + (token != null ? "received" : "null"));
            try{
                // put with a null token removes the key, so a missing token yields JSON without a
                // token field.
                data.put("token", token);
                data.put("version", getBuildVersion());
                data.put("releaseTime", "1970-01-01");
                return data.toString();

            } catch (JSONException e){

            }

        } catch (IOException e) {
            log("IOException: " + e.toString());
        }
        // An IOException from getToken, or a JSONException while building, both end here with an
        // empty string.
        return "";
    }

    public static void downloadStage() {
        AcgUpdateStage.getInstance().downloadAndZip();
    }

    /**
     * Joins the Cocos2d-x writable directory and the stage path from AcgUpdateStage into an
     * absolute path; the log and the return each call getStagePath separately.
     */
    public static String getStagePath(String stageName) {
        log("downloadAndZip--" + "getStagePath" + Cocos2dxHelper.getWritablePath() + "/" + AcgUpdateStage.getInstance().getStagePath(stageName));
        return Cocos2dxHelper.getWritablePath() + "/" + AcgUpdateStage.getInstance().getStagePath(stageName);
    }

    /**
     * Each call re-inits AcgUpdateStage and replaces its listener. All three callbacks post their
     * script call to the GL thread, and both failure callbacks also send an analytics event, with
     * group_name, through sendPointEvent.
     */
    public static void initAcgUpdateStage() {
        AcgUpdateStage.getInstance().init(AppActivity.app);
        AcgUpdateStage.getInstance().setListener(new AcgIUpdatestate() {
            @Override
            public void onDownloadSuccess(final int newVersion) {
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the stored set version and group id read when the runnable runs,
                        // not the newVersion argument.
                        Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.download_stage_success(" + AcgUpdateStage.getInstance().localSetVersion + "," + AcgUpdateStage.getInstance().localSetGroupId+ ")");
                    }
                });
            }

            @Override
            public void onDownloadFail() {
                sendPointEvent("onDownloadFail", "{}");
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.download_stage_fail()");
                    }
                });
            }

            @Override
            public void onUnzipFail() {
                sendPointEvent("onUnzipFail", "{}");
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.unzip_stage_fail()");
                    }
                });
            }
        });
    }

    public static boolean isNeedDownload() {
        return AcgUpdateStage.getInstance().isNeedDownloadStage();
    }

    /**
     * Gathers analytics and ad keys from AcgConfigData constants and string resources into one
     * JSON object; any failure returns an empty string.
     */
    public static String getSDKConfig() {
        try {
            JSONObject sdkConfig = new JSONObject();
            sdkConfig.put("flurry_key", AcgConfigData.FLURRY_KEY);
            sdkConfig.put("td_key", AcgConfigData.THINKING_DATA_KEY);
            sdkConfig.put("fb_id", AppActivity.app.getString(R.string.facebook_app_id) );
            sdkConfig.put("appsflyer_key", AppActivity.app.getString(R.string.AppsFlyer_Lib_key));
            sdkConfig.put("admob_id", AppActivity.app.getString(R.string.admob_id));
            return sdkConfig.toString();
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * True means the policy prompt should be shown: the flag reads false until acceptPolicy stores
     * true in the private preferences file named by mSharedPreferencesTag.
     */
    public static boolean policyTips() {
        SharedPreferences accountSharedPreferences = AppActivity.app.getSharedPreferences(mSharedPreferencesTag, Context.MODE_PRIVATE);
        boolean accept = accountSharedPreferences.getBoolean(policyKey, false);
        return !accept;
    }

    public static void acceptPolicy() {
        SharedPreferences accountSharedPreferences = AppActivity.app.getSharedPreferences(mSharedPreferencesTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountEditor = accountSharedPreferences.edit();
        accountEditor.putBoolean(policyKey, true);
        // commit writes synchronously, so a following policyTips call already sees the acceptance.
        accountEditor.commit();
    }

    /**
     * Day count set by script and reported as play_day by sessionTimePoint.
     */
    public static int playDay;
    public static void setPlayDay(int day) {
        playDay = day;
    }

    /**
     * Example: init at 1000 s and a call at 1300 s sends game_time with count 300. The count keeps
     * growing from init and is not reset between calls.
     */
    public static void sessionTimePoint() {
        long count = Calendar.getInstance().getTimeInMillis()/1000 - sessionStartTime;
        try {
            JSONObject data = new JSONObject();
            data.put("play_day", playDay);
            data.put("count", count);

            sendPointEvent("game_time",data.toString());
        }catch (JSONException e){
        }
    }

    public static void deleteInstanceId() {
        try {
            // Drops the Firebase instance id; an IOException is ignored.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
        }
    }

    /**
     * Preferences file and key shared by policyTips and acceptPolicy; renaming either one makes
     * earlier acceptances invisible, and the prompt shows again.
     */
    public static String mSharedPreferencesTag = "AcoingamesBVBSharedPreferences";
    public static String policyKey = "BVBPolicyKey";

    public static void showAdsBanner(String pos) {
        AcgAdBridge.showAdsBanner(pos);
    }

    public static void hideAdsBanner() {
        AcgAdBridge.hideAdsBanner();
    }

    public static void consumePurchase(String jsonData, String signature) {
        GooglePay.consumePurchase(jsonData);
    }

    public static boolean isBannerReady(){
        return AcgAdBridge.isBannerReady();
    }

    public static void showNativeAdBanner(String pos) {
        AcgAdBridge.showNativeAdBanner(pos);
    }

    public static void hideNativeAdBanner() {
        AcgAdBridge.hideNativeAdBanner();
    }

    public static void hideAllAds() {
        AcgAdBridge.hideAllAds();
    }

    public static void showInGameAd(String pos) {
        AcgAdBridge.showInGameAd(pos);
    }

    public static void retryToHotUpdate() {
        // Delegates to the same hot update singleton that init and firebaseRemoteConfig use.
        AcgHotUpdateBridge.getInstance().retryToHotUpdate();
    }
}
