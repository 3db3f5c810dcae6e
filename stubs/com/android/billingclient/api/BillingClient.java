// Stand-in for Google Play Billing (not served here): see README.md.
// The store answers unpaid: a purchase flow ends cancelled and nothing is owned, unless a test's own
// call to payNextPurchase makes the next purchase paid. Product details come from a catalogue that a
// caller fills with addToCatalogue. The store is out of reach while the device has no network.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a fake store in static state: a catalogue of product details and, for each application
 * context, a list of owned purchases as JSON with an extra type field, which queryPurchasesAsync
 * strips before answering. Each method needs a prior startConnection that found a network; until
 * then, results come back SERVICE_DISCONNECTED. Only the subscriptions feature is reported as
 * supported.
 */
public class BillingClient {
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<Context, List<JSONObject>> ownedByDevice = new WeakHashMap<>();
    private static boolean payNext = false;
    private static long lastPurchaseTime = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void addToCatalogue(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        catalogue.put(details.getSku(), details);
    }

    public static void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /** The store is reached only while the device has a network. */
    public void startConnection(BillingClientStateListener stateListener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            stateListener.onBillingServiceDisconnected();
            return;
        }
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        int code = FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED;
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        if (ready && params.skus != null) {
            for (String sku : params.skus) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        // The listener runs on the caller's thread before this method returns, unlike the library,
        // which answers later on the main thread.
        responseListener.onSkuDetailsResponse(result(), found);
    }

    /** Shows no dialog: the flow ends at once, paid only where payNextPurchase was called. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result();
        }
        final BillingResult answer;
        final List<Purchase> purchases = new ArrayList<>();
        try {
            if (payNext) {
                payNext = false;
                Random random = new Random();
                JSONObject purchase = new JSONObject();
                purchase.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                        random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
                purchase.put("packageName", context.getPackageName());
                purchase.put("productId", params.skuDetails.getSku());
                lastPurchaseTime = Math.max(System.currentTimeMillis(), lastPurchaseTime + 1);
                purchase.put("purchaseTime", lastPurchaseTime);
                purchase.put("purchaseState", 0);
                purchase.put("purchaseToken", UUID.randomUUID().toString());
                purchase.put("acknowledged", false);
                owned().add(new JSONObject(purchase.toString()).put("type", params.skuDetails.getType()));
                purchases.add(new Purchase(purchase.toString()));
                answer = new BillingResult(BillingResponseCode.OK, "");
            } else {
                answer = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            }
        } catch (JSONException e) {
            return new BillingResult(BillingResponseCode.ERROR, e.toString());
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(answer, purchases.isEmpty() ? null : purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        if (ready) {
            for (JSONObject purchase : owned()) {
                if (purchase.optString("type").equals(params.productType)) {
                    try {
                        JSONObject copy = new JSONObject(purchase.toString());
                        copy.remove("type");
                        found.add(new Purchase(copy.toString()));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        JSONObject purchase = findOwned(params.purchaseToken);
        if (purchase != null) {
            owned().remove(purchase);
        }
        // This callback, like the one in acknowledgePurchase, also runs before the method returns.
        responseListener.onConsumeResponse(ownedResult(purchase), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        JSONObject purchase = findOwned(params.purchaseToken);
        if (purchase != null) {
            try {
                purchase.put("acknowledged", true);
            } catch (JSONException ignored) {
            }
        }
        responseListener.onAcknowledgePurchaseResponse(ownedResult(purchase));
    }

    /** What the user of this device owns. */
    private List<JSONObject> owned() {
        synchronized (ownedByDevice) {
            return ownedByDevice.computeIfAbsent(context.getApplicationContext(), device -> new ArrayList<>());
        }
    }

    private JSONObject findOwned(String purchaseToken) {
        if (!ready) {
            return null;
        }
        for (JSONObject purchase : owned()) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    private BillingResult ownedResult(JSONObject purchase) {
        return purchase != null ? result() : new BillingResult(ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases, unlike the library, whose
         * build throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
