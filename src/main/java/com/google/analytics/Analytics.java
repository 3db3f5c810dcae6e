/*
 * Wraps the ThinkingData analytics SDK behind static methods. init stores the app id, creates the
 * shared SDK instance and keeps a weak reference to the activity. Every other wrapper looks the
 * instance up again by that app id, so init must run first. The setters fill static fields that
 * sendEvent merges into each event it tracks, together with two group values from shared
 * preferences and the AppsFlyer and Adjust ids. Errors from the SDK are caught and dropped, except
 * in setUserId, which prints them.
 */
package com.google.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.plugins.lib.base.SharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public final class Analytics {
    /**
     * A weak reference does not stop the activity from being collected. sendEvent checks both the
     * reference and its target and drops the event if either is gone.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Key for every sharedInstance lookup; it stays null until init sets it.
     */
    private static String appId;
    /**
     * Sent as sdk_play_day on each tracked event; it stays 0 until setPlayDay runs.
     */
    private static int playDay;
    /**
     * Sent as sdk_retention_day on each tracked event; it stays 0 until setRetentionDay runs.
     */
    private static int retentionDay;
    /**
     * The string fields start empty, so events carry "" for these keys until their setters run.
     */
    private static String language = "";
    private static String packageName = "";
    private static int appCode;
    private static int sdkCode;
    private static String pluginVersion = "";
    private static String idfa = "";


    public final static int getPlayDay() {
        return playDay;
    }

    public final static int getRetentionDay() {
        return retentionDay;
    }

    /**
     * Like the other setters, it returns its argument unchanged.
     */
    public final static int setPlayDay(int num) {
        playDay = num;
        return num;
    }

    public final static int setRetentionDay(int num) {
        retentionDay = num;
        return num;
    }

    /**
     * Returns "" when the instance is null or the lookup throws.
     */
    public final static String getUserDistinctId(Context context) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId);
            if (thinkingAnalyticsSDK != null) {
                return thinkingAnalyticsSDK.getDistinctId();
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    public final static void onDestroy() {
       activityRef = null;
    }

    /**
     * Does nothing for a null or empty event name, or once onDestroy has run. If params is null or
     * not valid JSON, for example "abc", it becomes {} and only the common keys below are sent.
     */
    public final static void sendEvent(String event, String params) {
        if (!TextUtils.isEmpty(event) && activityRef != null && activityRef.get() != null) {
            JSONObject paramsJson;
            try {
                paramsJson = new JSONObject(params);
            } catch (Exception e) {
                paramsJson = new JSONObject();
            }

            // Reads the "w" preferences file; groupA and groupC fall back to the literal string
            // "null" when no value is stored.
            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(activityRef.get(), "w");
            try {
                // These puts run after the caller's params are parsed, so a caller key such as
                // "lan" or "idfa" is overwritten. If one put throws, the keys after it are
                // skipped, but the event is still tracked by the next block.
                paramsJson.put("lan", language);
                paramsJson.put("pn", packageName);
                paramsJson.put("tf_plugin_version", pluginVersion);
                paramsJson.put("idfa", idfa);
                paramsJson.put("groupA", sharedPreferencesUtils.get("groupA", "null"));
                paramsJson.put("groupC", sharedPreferencesUtils.get("groupC", "null"));
                paramsJson.put("sdk_play_day", playDay);
                paramsJson.put("sdk_retention_day", retentionDay);
                paramsJson.put("app_code", appCode);
                paramsJson.put("sdk_code", sdkCode);
                paramsJson.put("af_u_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activityRef.get()));
                paramsJson.put("ajid", Adjust.getAdid());
            } catch (Exception ignored) {
            }
            try {
                JSONObject userSetParams = new JSONObject();
                userSetParams.put("af_u_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activityRef.get()));
                userSetParams.put("ajid", Adjust.getAdid());
                // The set-once user update with the two attribution ids is issued before every
                // tracked event, not just the first one.
                userSetOnce(userSetParams);
                ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appId);
                if(thinkingAnalyticsSDK!=null){
                    thinkingAnalyticsSDK.track(event, paramsJson);
                }
            }catch (Exception ignored) {
            }

        }
    }

    /**
     * Unlike the other wrappers, it uses the activity passed in rather than the stored reference,
     * so it works before the reference is set.
     */
    public final static void setUserId(Activity activity, String userId) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activity, appId);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.login(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final static int setSdkCode(int num) {
        sdkCode = num;
        return num;
    }

    public final static int setAppCode(int num) {
        appCode = num;
        return num;
    }

    public final static String setPluginVersion(String text) {
        pluginVersion = text;
        return text;
    }

    public final static String setLanguage(String text) {
        language = text;
        return text;
    }

    public final static String setPackageName(String text) {
        packageName = text;
        return text;
    }

    public final static String setIdfa(String text) {
        idfa = text;
        return text;
    }

    public final static void onPause() {
    }

    public final static void onResume() {
    }

    /**
     * Looks the instance up through the stored activity, so init must have run.
     */
    public final static void userSetOnce(JSONObject paramsJson) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appId);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_setOnce(paramsJson);
            }
        } catch (Exception ignored) {
        }

    }

    public final static WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public final static void userAdd(JSONObject paramsJson) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appId);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.user_add(paramsJson);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * In debug mode it builds a TDConfig in DEBUG mode and turns on track logging; otherwise it
     * creates the instance directly from the id and key. The activity reference is stored only
     * after the SDK instance exists.
     */
    public final static void init(Activity activity, String appId, String sAppKey, boolean isDebug) {
        Analytics.appId = appId;
        if (isDebug) {
            TDConfig config = TDConfig.getInstance(activity, appId, sAppKey);
            config.setMode(TDConfig.ModeEnum.DEBUG);
            ThinkingAnalyticsSDK.sharedInstance(config);
            ThinkingAnalyticsSDK.enableTrackLog(true);
        } else {
            ThinkingAnalyticsSDK.sharedInstance(activity, appId, sAppKey);
        }

        activityRef = new WeakReference<>(activity);
        // The thread is started and not joined, so init returns while ActivityTask is still
        // running.
        Thread trackLanThread = new Thread(new ActivityTask(activity));
        trackLanThread.start();
    }

    /**
     * Returns the device language, with the country appended for Chinese.
     */
    public final static String getLocale() {
        // Example: language "zh" and country "TW" give "zh_TW", while "en" and "US" give just
        // "en".
        String ln = Locale.getDefault().getLanguage();
        String cn = Locale.getDefault().getCountry();
        if (ln.equals("zh")) {
            ln = ln + "_" + cn;
        }

        return ln;
    }


    public final static void userSet(JSONObject paramsJson) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activityRef.get(), appId);
            if (thinkingAnalyticsSDK!=null) {
                thinkingAnalyticsSDK.user_set(paramsJson);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The super-property methods take a Context instead of the stored activity, so they keep
     * working after onDestroy.
     */
    public final static void setSuperProperties(Context context, JSONObject paramsJson) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.setSuperProperties(paramsJson);
            }
        } catch (Exception ignored) {
        }
    }

    public final static void unsetSuperProperty(Context context, String name) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.unsetSuperProperty(name);
            }
        } catch (Exception ignored) {

        }
    }

    public final static void clearSuperProperties(Context context) {
        try {
            ThinkingAnalyticsSDK thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId);
            if (thinkingAnalyticsSDK != null) {
                thinkingAnalyticsSDK.clearSuperProperties();
            }
        } catch (Exception ignored) {

        }

    }
}
