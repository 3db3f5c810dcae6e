// Stand-in for the ThinkingData analytics SDK (not served here): see README.md.
// Sends nothing: each instance keeps the events and user properties it is given, so a run can read them.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static boolean trackLog = false;

    public final List<String> events = new ArrayList<>();
    public final JSONObject userProperties = new JSONObject();
    public final JSONObject superProperties = new JSONObject();
    /**
     * A new random id for each instance in each run; the ThinkingData SDK keeps its distinct id
     * across app launches.
     */
    private String distinctId = UUID.randomUUID().toString();
    private String accountId = "";

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        synchronized (instances) {
            ThinkingAnalyticsSDK instance = instances.get(config.appId);
            if (instance == null) {
                instance = new ThinkingAnalyticsSDK();
                instances.put(config.appId, instance);
            }
            return instance;
        }
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return sharedInstance(TDConfig.getInstance(context, appId, serverUrl));
    }

    /** The instance made earlier for this app id, or null before one is made. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        synchronized (instances) {
            return instances.get(appId);
        }
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("account_id", accountId);
            // Super properties are not added to the stored event in this stub, unlike
            // ThinkingData, which adds them to every tracked event.
            event.put("properties", properties == null ? new JSONObject() : properties);
        } catch (JSONException ignored) {
        }
        events.add(event.toString());
        if (trackLog) {
            Log.d("ThinkingAnalyticsSDK", event.toString());
        }
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties, false);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        merge(userProperties, properties, true);
    }

    public synchronized void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                userProperties.put(key, userProperties.optDouble(key, 0) + properties.getDouble(key));
            } catch (JSONException ignored) {
            }
        }
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties, false);
    }

    public synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
    }

    public synchronized void clearSuperProperties() {
        Iterator<String> keys = superProperties.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }

    private static void merge(JSONObject target, JSONObject source, boolean once) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!once || !target.has(key)) {
                try {
                    target.put(key, source.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
    }
}
