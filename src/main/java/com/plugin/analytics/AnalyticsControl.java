/*
 * Forwards game events and user properties to the analytics services. Plain events go to Analytics
 * as a JSON string, and Bundle events are turned into JSON first. Firebase events need the
 * activity that Analytics holds by weak reference. Purchases go to AppsFlyer as a map of revenue,
 * currency and extra fields.
 */
package com.plugin.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.analytics.Analytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One door to the analytics services: ThinkingData through Analytics, Firebase and AppsFlyer.
 */
public class AnalyticsControl {
    public static void sendEvent(String event, String params) {
        Analytics.sendEvent(event, params);
    }

    /**
     * Each bundle entry becomes a JSON field with the same key. If JSONObject.put refuses an
     * entry, such as a NaN or infinite double, that entry is left out and the rest are still sent.
     */
    public static void sendThinkingDataEvent(String event, Bundle bundle) {
        JSONObject params = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                params.put(key, bundle.get(key));
            } catch (JSONException ignored) {
            }
        }
        Analytics.sendEvent(event, params.toString());
    }

    public static void setUserProperties(Context context, JSONObject properties) {
        Analytics.userSet(properties);
    }

    public static void setAddedProperty(Context context, String key, int value) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            Analytics.userAdd(properties);
        } catch (JSONException ignored) {
        }
    }

    public static String getUserDistinctId(Context context) {
        return Analytics.getUserDistinctId(context);
    }

    public static void sendFirebaseEvent(String event, Bundle bundle) {
        // When no live activity is held, the event is dropped. It is not queued for later.
        WeakReference<Activity> activityRef = Analytics.getActivityRef();
        if (activityRef != null && activityRef.get() != null) {
            FirebaseAnalytics.getInstance(activityRef.get()).logEvent(event, bundle);
        }
    }

    /**
     * The purchase to AppsFlyer: revenue and currency, the content type where one is given, and each
     * field of otherParams.
     */
    public static void sendPurchaseEvent(Activity activity, String contentType, double price, String currency, String otherParams) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, price);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        // A null or empty content type is left out of the event rather than sent blank.
        if (contentType != null && !contentType.isEmpty()) {
            values.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        }
        // If otherParams can't be parsed as a JSON object, no extra fields are added and the
        // purchase is still logged below.
        try {
            JSONObject others = new JSONObject(otherParams);
            Iterator<String> keys = others.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The fields of otherParams are put after revenue and currency. A key with the
                // same name as one of those parameters therefore replaces it.
                values.put(key, others.get(key));
            }
        } catch (JSONException ignored) {
        }
        AppsFlyerLib.getInstance().logEvent(activity, AFInAppEventType.PURCHASE, values);
    }
}
