/*
 * Builds the app as the game would before each test and reads back what it sent: the scripts given
 * to the game and the events recorded for ThinkingData, Facebook and Firebase. Subclasses filter
 * those records with events and scripts. GooglePay is shut down after each test so billing state
 * does not carry over.
 */
package org.cocos2dx.javascript;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.facebook.appevents.AppEventsLogger;
import com.framework.pay.GooglePay;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the app as the game does and reads what it told the game and the analytics services. */
public abstract class AppTestSupport {
    protected AppActivity activity;

    @Before
    public void startApp() {
        // The scripts and Facebook events are cleared before setup so the activity's startup
        // records stay visible to the tests.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        AppEventsLogger.events.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // ThinkingData is cleared only after setup, because thinkingData gives null until the app
        // has made its instance.
        thinkingData().events.clear();
        FirebaseAnalytics.getInstance(activity).events.clear();
    }

    @After
    public void stopPay() {
        // GooglePay's state is shared across tests, so it is shut down after each one.
        GooglePay.destroy();
    }

    protected ThinkingAnalyticsSDK thinkingData() {
        // Uses the lookup that makes no instance, so this gives null if the app has not made one.
        return ThinkingAnalyticsSDK.sharedInstance(activity, AcgConfigData.THINKING_DATA_KEY);
    }

    /** The properties of each ThinkingData event of this name, oldest first. */
    protected List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String event : thinkingData().events) {
            // Each stored event is a JSON string with its name under event and its data under
            // properties.
            JSONObject json = new JSONObject(event);
            if (json.getString("event").equals(name)) {
                found.add(json.getJSONObject("properties"));
            }
        }
        return found;
    }

    /**
     * Scripts sent to the game that start with the prefix, in the order sent.
     */
    protected static List<String> scripts(String prefix) {
        List<String> found = new ArrayList<>();
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            if (script.startsWith(prefix)) {
                found.add(script);
            }
        }
        return found;
    }
}
