/*
 * Starts the app activity and checks what AnalyticsControl passes to the test ThinkingAnalyticsSDK
 * and FirebaseAnalytics instances. It covers a script event merged with common properties, an
 * event built from a Bundle, user properties that are set and added, and a Firebase event recorded
 * as its name plus key=value pairs.
 */
package com.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.cocos2dx.javascript.AcgConfigData;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Analytics as the app starts it, through AnalyticsControl. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsControlTest {
    @Test
    public void eventsAndUserPropertiesReachThinkingDataWithTheCommonProperties() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The instance is fetched with the app's own key, so the test reads the same events and
        // user properties that AnalyticsControl writes.
        ThinkingAnalyticsSDK sdk = ThinkingAnalyticsSDK.sharedInstance(activity, AcgConfigData.THINKING_DATA_KEY);

        JSONObject properties = null;
        // pn and idfa may start out empty, so the event is resent up to 100 times, 20 ms apart,
        // until both are filled. The last event sent is then checked.
        for (int i = 0; i < 100; i++) {
            AnalyticsControl.sendEvent("level_end", "{\"level\":3}");
            properties = last(sdk.events).getJSONObject("properties");
            if (!properties.getString("pn").isEmpty() && !properties.getString("idfa").isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(3, properties.getInt("level"));
        assertEquals("com.acoin.ballz.bricks.breaker", properties.getString("pn"));
        assertEquals("en", properties.getString("lan"));
        assertFalse(properties.getString("idfa").isEmpty());
        // groupA arrives as the text "null", and af_u_id only has to be present.
        assertEquals("null", properties.getString("groupA"));
        assertTrue(properties.has("af_u_id"));

        Bundle bundle = new Bundle();
        bundle.putInt("sdk_purchase_count", 2);
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", bundle);
        assertEquals("sdk_purchase_submit", last(sdk.events).getString("event"));
        assertEquals(2, last(sdk.events).getJSONObject("properties").getInt("sdk_purchase_count"));

        AnalyticsControl.setUserProperties(activity, new JSONObject().put("vip", true));
        AnalyticsControl.setAddedProperty(activity, "hints", 5);
        // Added values sum, so 5 then 7 leave hints at 12.
        AnalyticsControl.setAddedProperty(activity, "hints", 7);
        assertTrue(sdk.userProperties.getBoolean("vip"));
        assertEquals(12, sdk.userProperties.getInt("hints"));
        assertEquals(sdk.getDistinctId(), AnalyticsControl.getUserDistinctId(activity));

        AnalyticsControl.sendFirebaseEvent("stage_clear", bundle);
        List<String> firebase = FirebaseAnalytics.getInstance(activity).events;
        // Each Firebase event is recorded as its name followed by key=value pairs from the bundle.
        assertEquals("stage_clear sdk_purchase_count=2", firebase.get(firebase.size() - 1));
    }

    private static JSONObject last(List<String> events) throws Exception {
        return new JSONObject(events.get(events.size() - 1));
    }
}
