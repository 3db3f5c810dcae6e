/*
 * Feeds AcgStanderEvents Google Play purchase JSON built here and checks which purchases,
 * subscriptions and rewarded-video counts reach ThinkingData and the Facebook event record, and
 * how often. Repeated calls with the same order are made on purpose, to show that each order is
 * reported once. Each test relies on AppTestSupport clearing both records first.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase, subscription and ad reports of AcgStanderEvents, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AcgStanderEventsTest extends AppTestSupport {
    /**
     * The developerPayload is itself JSON, quoted into a string, with name Pack, price 2.99,
     * currency USD and the given payType.
     */
    private static String purchase(String orderId, String productId, String payType) {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"developerPayload\":"
                + JSONObject.quote("{\"name\":\"Pack\",\"price\":2.99,\"payType\":\"" + payType + "\",\"currency\":\"USD\"}") + "}";
    }

    /**
     * Counts Facebook events by prefix, since each recorded event has its parameters after the
     * name.
     */
    private static long count(String prefix) {
        return AppEventsLogger.events.stream().filter(event -> event.startsWith(prefix)).count();
    }

    @Test
    public void aGooglePlayOrderIsReportedOnce() throws Exception {
        AcgStanderEvents events = AcgStanderEvents.getInstance();
        events.billingEvent(purchase("GPA.1111-2222", "gem_pack", "inapp"));
        // The repeated GPA order and the order id that does not start with GPA. are not reported,
        // leaving one complete_iap event.
        events.billingEvent(purchase("GPA.1111-2222", "gem_pack", "inapp"));
        events.billingEvent(purchase("test-order", "gem_pack", "inapp"));

        assertEquals(1, events(AcgStanderEvents.EventName.complete_iap).size());
        assertEquals("Pack", events(AcgStanderEvents.EventName.complete_iap).get(0).getString("name"));
        // The price 2.99 is reported as 2 whole units, and the product id goes in fb_num_items.
        assertTrue(AppEventsLogger.events.contains("fb_mobile_purchase 2 USD fb_content_id=GPA.1111-2222 fb_content_type=inapp fb_num_items=gem_pack"));
    }

    @Test
    public void aRegisteredProductGivesItsStorePriceInWholeUnits() throws Exception {
        // Once registered, the product's store data wins over the payload: 4,990,000 micros gives
        // 4 EUR, and type subs replaces inapp.
        AcgStanderEvents.getInstance().registIapProduct(new JSONObject(
                "{\"productId\":\"vip\",\"price_currency_code\":\"EUR\",\"price_amount_micros\":4990000,\"type\":\"subs\"}"));
        AcgStanderEvents.getInstance().fbCompletePurchase(new JSONObject(purchase("GPA.3", "vip", "inapp")));
        assertTrue(AppEventsLogger.events.contains("fb_mobile_purchase 4 EUR fb_content_id=GPA.3 fb_content_type=subs fb_num_items=vip"));
    }

    @Test
    public void subscriptionsAreReportedOnceAndOtherPurchasesSkipped() throws Exception {
        ArrayList<String> payloads = new ArrayList<>(Arrays.asList(
                purchase("GPA.5", "pass", "subs"), purchase("GPA.6", "coins", "inapp"), purchase("old-7", "pass", "subs")));
        // Only GPA.5 qualifies: GPA.6 is not a subscription and old-7 lacks the GPA. prefix; the
        // second call with the same list adds nothing.
        AcgStanderEvents.getInstance().fbSubBillingSuccess(payloads);
        AcgStanderEvents.getInstance().fbSubBillingSuccess(payloads);

        assertEquals(1, count("Subscribe"));
        assertTrue(AppEventsLogger.events.contains("Subscribe 2.0 fb_currency=USD fb_order_id=GPA.5"));
        assertEquals(1, events(AcgStanderEvents.EventName.complete_subscription).size());
    }

    @Test
    public void theTenthRewardedVideoOfADayIsReported() {
        for (int i = 0; i < 9; i++) {
            AcgStanderEvents.getInstance().fbWatch10RVPerDay();
        }
        assertEquals(0, count("fb_mobile_tutorial_completion"));
        AcgStanderEvents.getInstance().fbWatch10RVPerDay();
        // The tenth call of the day reports the event, and an eleventh call does not report it
        // again.
        AcgStanderEvents.getInstance().fbWatch10RVPerDay();
        assertEquals(1, count("fb_mobile_tutorial_completion"));
    }
}
