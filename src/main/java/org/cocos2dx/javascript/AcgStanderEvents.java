/*
 * Reports purchase, subscription, trial and ad analytics through three channels: AcgNativeBridge
 * point and Facebook standard events, a Facebook AppEventsLogger supplied through setFBLogger, and
 * Firebase Analytics created on the first getInstance call. One-time purchases and subscriptions
 * are deduplicated by order ID with boolean flags in SharedPreferences, so each order is reported
 * once, even across restarts. Price, currency and type come from mProductMap, filled by
 * registIapProduct, or from the purchase's developerPayload JSON when the product was never
 * registered. The logger field starts null, so setFBLogger has to run before fbCompletePurchase,
 * fbSubBillingSuccess or fbStartTrail.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcgStanderEvents {
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger mFBStanderlogger = null;
    private static AcgStanderEvents mInstance;
    /**
     * SharedPreferences file that holds only the subscription dedup flags, kept apart from the
     * AcgNativeBridge file used for one-time purchase flags.
     */
    private String mSharedPreferencesSubsTag = "AcoingamesBVBSubSharedPreferences";
    /**
     * payType value that fbSubBillingSuccess requires before it reports an entry as a
     * subscription.
     */
    private String subTag = "subs";

    /**
     * Event names sent through AcgNativeBridge.sendPointEvent; the private constructor leaves only
     * the constants in use.
     */
    public class EventName {
        public static final String initiate_purchase = "acg_initiate_purchase";
        public static final String complete_iap = "acg_complete_iap_new";
        public static final String complete_subscription = "acg_complete_subscription";
        public static final String complete_subscription_trial = "acg_complete_subscription_trial";
        public static final String play_interstitial = "acg_play_interstitial";
        public static final String play_rewardvideo = "acg_play_rewardvideo";

        private EventName() {}
    }

    /**
     * Creates the instance on the first call and reads AppActivity.app there, so AppActivity.app
     * must already be set by then.
     */
    public static AcgStanderEvents getInstance() {
        if(mInstance == null) {
            mInstance = new AcgStanderEvents();
            mInstance.initFirebaseAnalytics();
        }
        return mInstance;
    }

    private void initFirebaseAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppActivity.app.getApplicationContext());
    }

    public void setFBLogger(AppEventsLogger logger) {
        mFBStanderlogger = logger;
    }

    /**
     * Expects purchase JSON with orderId, productId and developerPayload, where developerPayload
     * is itself a JSON string holding name. The order is marked as reported before any event is
     * sent, so if a later step throws, the order is still treated as done and is not retried.
     */
    public void billingEvent(String jsonPayload) {
        try {
            JSONObject payjson = new JSONObject(jsonPayload);
            String orderId = payjson.getString("orderId");
            // Orders whose ID lacks the "GPA." substring are ignored without being recorded.
            if(orderId.indexOf("GPA.") == -1) {
                return;
            }
            String productId = payjson.getString("productId");

            SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(
                AcgNativeBridge.mSharedPreferencesTag,
                Context.MODE_PRIVATE);
            // Each key is an order ID in AcgNativeBridge's shared file, and true means the order
            // was already reported.
            boolean isPayed = sharedPreferences.getBoolean(orderId, false);
            if(isPayed) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(orderId, true);
            // commit writes synchronously, so the flag is stored before any event goes out.
            editor.commit();

            String developerPayload = payjson.getString("developerPayload");
            JSONObject payLoadJson = new JSONObject(developerPayload);
            String name = payLoadJson.getString("name");

            JSONObject eventJson = new JSONObject();
            eventJson.put("orderId", orderId);
            eventJson.put("name", name);
            eventJson.put("productId", productId);
            AcgNativeBridge.sendPointEvent(EventName.complete_iap, eventJson.toString());

            // Passes the parsed purchase on so the Facebook and Firebase purchase events resolve
            // the product the same way.
            fbCompletePurchase(payjson);
        }catch (Exception e) {
            // Any failure is logged and swallowed, including a missing key, a bad payload, a null
            // logger or an unknown currency.
            AcgNativeBridge.log(e.toString());
        }
    }

    public void fbNewSession() {
        AcgNativeBridge.sendFBStanderEvent("fb_mobile_activate_app", "{}");
    }

    /**
     * Throttles repeated calls to one per 5000 ms, measured from the last call that was sent. For
     * example, calls at 10000 and 13000 send only the first; a call at 15000 is sent, because
     * 15000 - 10000 = 5000 is not below 5000. The field starts at 0, so the first call always
     * passes.
     */
    public void fbReadyToPurchase() {
        long currentTimestamp = System.currentTimeMillis();
        if(currentTimestamp - mPayTimestamp < 5000) {
            return;
        }
        mPayTimestamp = currentTimestamp;

        AcgNativeBridge.sendFBStanderEvent("fb_mobile_add_payment_info", "{}");
        AcgNativeBridge.sendPointEvent(EventName.initiate_purchase, "{}");
    }

    private long mPayTimestamp = 0;

    /**
     * Cached price, currency and payType for one product, with the price in whole currency units.
     */
    public class cIapProduct {
        public String currency;
        public long price;
        public String payType;

        private cIapProduct() {}
    }

    /**
     * Keyed by productId; registering the same ID again replaces the earlier entry.
     */
    public Map<String, cIapProduct> mProductMap = new HashMap<>();

    /**
     * Reads price_currency_code, price_amount_micros, type and productId. Integer division drops
     * the fraction, so 4990000 micros becomes a price of 4. If any key is missing, nothing is
     * stored, and purchases of that product fall back to developerPayload.
     */
    public void registIapProduct(JSONObject regjson) {
        try {
            cIapProduct product = new cIapProduct();
            product.currency = regjson.getString("price_currency_code");
            long priceMicros = regjson.getLong("price_amount_micros");
            product.price = priceMicros / 1000000;
            product.payType = regjson.getString("type");
            mProductMap.put(regjson.getString("productId"), product);
        }catch (JSONException e) {

        }
    }

    /**
     * Builds one Bundle that is sent to both the Facebook logger and Firebase. The product comes
     * from the registered map first, or otherwise from developerPayload fields price, payType and
     * currency.
     */
    public void fbCompletePurchase(JSONObject payjson){
        try {
            String productId = payjson.getString("productId");
            cIapProduct product = mProductMap.get(productId);
            if(product == null) {
                product = new cIapProduct();
                String developerPayload = payjson.getString("developerPayload");
                JSONObject payLoadJson = new JSONObject(developerPayload);
                product.price = payLoadJson.getLong("price");
                product.payType = payLoadJson.getString("payType");
                product.currency = payLoadJson.getString("currency");
            }

            Bundle parameters = new Bundle();
            // The product ID goes in fb_num_items and the order ID in fb_content_id; Firebase
            // receives the same keys under the event name fb_mobile_purchase.
            parameters.putString("fb_num_items", productId);
            parameters.putString("fb_content_type", product.payType);
            parameters.putString("fb_content_id", payjson.getString("orderId"));

            String currency = product.currency;
            // The price is a long, so the purchase value is always a whole number.
            BigDecimal decimal = new BigDecimal(product.price);
            // Currency.getInstance throws IllegalArgumentException for an unrecognised code, and
            // this method's JSONException handler does not catch it.
            mFBStanderlogger.logPurchase(decimal, Currency.getInstance(currency), parameters);
            mFirebaseAnalytics.logEvent("fb_mobile_purchase", parameters);
        }catch (JSONException e) {

        }
    }

    /**
     * Handles each payload on its own: a JSON error skips only that entry, and the loop continues
     * with the next one.
     */
    public void fbSubBillingSuccess(final ArrayList<String> jsonSubPayloadList) {
        for(int i = 0; i < jsonSubPayloadList.size(); i++) {
            String jsonPayload = jsonSubPayloadList.get(i);
            try {
                JSONObject payjson = new JSONObject(jsonPayload);
                String orderId = payjson.getString("orderId");

                // The "sub_" prefix, kept in a separate preferences file, keeps subscription flags
                // apart from the one-time purchase flags that billingEvent stores under the bare
                // order ID.
                final String sub_orderId = "sub_" + orderId;
                if(orderId.indexOf("GPA.") == -1) {
                    continue;
                }

                SharedPreferences sharedPreferences = AppActivity.app.getSharedPreferences(
                    mSharedPreferencesSubsTag,
                    Context.MODE_PRIVATE);
                boolean isPayed = sharedPreferences.getBoolean(sub_orderId, false);
                if(isPayed) {
                    continue;
                }

                String productId = payjson.getString("productId");
                cIapProduct product = mProductMap.get(productId);
                if(product == null) {
                    product = new cIapProduct();
                    String developerPayload = payjson.getString("developerPayload");
                    JSONObject payLoadJson = new JSONObject(developerPayload);
                    product.price = payLoadJson.getLong("price");
                    product.payType = payLoadJson.getString("payType");
                    product.currency = payLoadJson.getString("currency");
                }

                // Non-subscription entries are skipped without setting a flag, so they are checked
                // again on every call.
                if(!product.payType.equals(subTag)) {
                    continue;
                }
                Bundle parameters = new Bundle();
                parameters.putString("fb_order_id", orderId);
                parameters.putString("fb_currency", product.currency);
                // The Facebook event is logged before the flag is written, so if logging throws,
                // the order stays unflagged and will be reported again later.
                mFBStanderlogger.logEvent("Subscribe", product.price, parameters);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(sub_orderId, true);
                editor.commit();

                mFirebaseAnalytics.logEvent("Subscribe", parameters);


                JSONObject eventJson = new JSONObject();
                eventJson.put("fb_order_id", orderId);
                eventJson.put("fb_currency", product.currency);
                eventJson.put("fb_price", product.price);
                // The point event reuses the Facebook parameter names and adds the whole-unit
                // price under fb_price.
                AcgNativeBridge.sendPointEvent(EventName.complete_subscription, eventJson.toString());
            }catch (JSONException e) {

            }
        }
    }

    public void gameExceptionEvent() {

    }

    /**
     * The source is always sent as "unknown", because the method takes no argument naming a
     * placement.
     */
    public void playRewardVideoEvent(){
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("from", "unknown");
            AcgNativeBridge.sendPointEvent(EventName.play_rewardvideo, eventJson.toString());
        }catch (JSONException e){
        }
    }

    public void playInterstitialEvent(){
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("from", "unknown");
            AcgNativeBridge.sendPointEvent(EventName.play_interstitial, eventJson.toString());
        }catch (JSONException e){
        }
    }

    /**
     * Sends ad_type "a1" when isA1 is true and "a5" otherwise.
     */
    public void fbAdImpression(boolean isA1){
        try {
            JSONObject eventJson = new JSONObject();
            if(isA1){
                eventJson.put("ad_type", "a1");
            }else{
                eventJson.put("ad_type", "a5");
            }
            AcgNativeBridge.sendFBStanderEvent("AdImpression", eventJson.toString());
        }catch (JSONException e){
        }
    }

    /**
     * Not deduplicated: each call logs StartTrial to Facebook and Firebase and sends the trial
     * point event, using the caller's values as they are.
     */
    public void fbStartTrail(final String orderId, final String currency, long price) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_order_id", orderId);
        parameters.putString("fb_currency", currency);
        mFBStanderlogger.logEvent("StartTrial", price, parameters);
        mFirebaseAnalytics.logEvent("StartTrial", parameters);

        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("fb_order_id", orderId);
            eventJson.put("fb_currency", currency);
            eventJson.put("fb_price", price);
            AcgNativeBridge.sendPointEvent(EventName.complete_subscription_trial, eventJson.toString());
        }catch (JSONException e){

        }
    }

    /**
     * Counts calls per calendar day, using a key built from the date in the device's default time
     * zone, for example bvbWatchRVCountPerDay plus the date in yyyy-MM-dd form. The event fires
     * only when the count reaches exactly 10, so the 11th and later calls on the same day send
     * nothing. A new day starts a fresh key at 0.
     */
    public void fbWatch10RVPerDay() {
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = new Date(System.currentTimeMillis());
            String format = simpleDateFormat.format(date);
            SharedPreferences sp = AppActivity.app.getSharedPreferences(AcgNativeBridge.mSharedPreferencesTag,
                Context.MODE_PRIVATE);
            final String sharedKey = "bvbWatchRVCountPerDay" + format;
            int value = sp.getInt(sharedKey, 0);
            ++value;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(sharedKey, value);
            editor.commit();

            // The count is saved before this check, so every call counts even when no event is
            // sent.
            if(value != 10) {
                return;
            }
            JSONObject eventJson = new JSONObject();
            eventJson.put("fb_success", true);
            eventJson.put("fb_content_id", "10");
            AcgNativeBridge.sendFBStanderEvent("fb_mobile_tutorial_completion", eventJson.toString());
        }catch (Exception e){

        }
    }
}
