/*
 * Robolectric tests of the pay flow, driven through AcgNativeBridge.startSdk and GooglePay, with a
 * listener that records every callback. Before each test, three product detail JSONs go into
 * BillingClient's catalogue. Most tests call start() to connect and request the products, then buy
 * items through buy(). They check the listener, the order book in 1.dat, the purchase counters in
 * the "user" preferences and what the store lists as owned.
 */
package com.framework.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.plugins.lib.base.FileHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AcgNativeBridge;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pay jobs, through GooglePay as AcgGooglePayBridge starts it from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * The store details of the consumable coins: 1990000 micros is 1.99 USD.
     */
    static final String COINS = "{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";
    static final String NO_ADS = "{\"productId\":\"no_ads\",\"type\":\"inapp\",\"price\":\"$2.99\",\"price_amount_micros\":2990000,\"price_currency_code\":\"USD\"}";
    /**
     * The subscription is priced in EUR, so a payload currency of EUR shows that the store's
     * details were used rather than the USD fallback.
     */
    static final String VIP = "{\"productId\":\"vip_week\",\"type\":\"subs\",\"price\":\"€4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}";

    private final RecordingListener listener = new RecordingListener();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        BillingClient.addToCatalogue(COINS);
        BillingClient.addToCatalogue(NO_ADS);
        BillingClient.addToCatalogue(VIP);
        // setup() runs onCreate, so AppActivity.app and analytics are in place before each test.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        GooglePay.destroy();
    }

    private void start() {
        AcgNativeBridge.startSdk();
        GooglePay.setPayListener(listener);
        GooglePay.requestGoogleProducts(products(), "test");
        // Idling lets the callbacks that the product request posted run now. Clearing afterwards
        // leaves each test with only its own events.
        ShadowLooper.idleMainLooper();
        listener.clear();
    }

    static List<Product> products() {
        // The consumable field decides the kind: "true" makes coins_100 a consumable, "false"
        // makes no_ads a one-time product, and "subs" makes vip_week a subscription. These ids
        // match the catalogue JSONs above.
        return new ArrayList<>(Arrays.asList(
                new Product("100 coins", "shop_coins", "coins_100", "true", 1.99),
                new Product("No ads", "shop_noads", "no_ads", "false", 2.99),
                new Product("VIP", "shop_vip", "vip_week", "subs", 4.99)));
    }

    private String buy(String shopItemId) throws Exception {
        // payNextPurchase lets the next purchase go through. Without it the purchase ends
        // cancelled, as anUnpaidStoreEndsThePurchaseCancelled shows.
        BillingClient.payNextPurchase();
        GooglePay.payForProductWithId(shopItemId, "shop");
        ShadowLooper.idleMainLooper();
        // The failures and the cancel count go into the message, so a buy that didn't succeed
        // shows why. The purchase JSON passed to onPaySuccess is taken out of the list and
        // returned.
        assertEquals(listener.failures + " " + listener.cancels, 1, listener.successes.size());
        return listener.successes.remove(0);
    }

    @Test
    public void initConnectsLearnsSubscriptionsAndBringsTheOrderBookBack() throws Exception {
        // A book entry in the layout OrderSystem saves: an array of {purchaseData, status}, where
        // status 0 is PAID.
        JSONObject saved = new JSONObject().put("orderId", "GPA.1").put("purchaseToken", "t1").put("purchaseTime", 5);
        FileHelper.writeFile(activity.getFilesDir() + "/1.dat",
                new JSONArray().put(new JSONObject().put("purchaseData", saved).put("status", 0)).toString());

        AcgNativeBridge.startSdk();

        assertTrue(GooglePay.supportSubs());
        // inspect looks up the order id in the loaded book, so GPA.1 is found and GPA.2 is not.
        assertTrue(GooglePay.inspect("GPA.1"));
        assertFalse(GooglePay.inspect("GPA.2"));
        GooglePay.setPayListener(listener);
        GooglePay.getInstance().requestOwnOrder(activity, new String[0]);
        // requestOwnOrder hands back each PAID order's purchaseData unchanged, and here that is
        // the single saved order.
        assertEquals(Arrays.asList(saved.toString()), listener.successes);
    }

    @Test
    public void requestProductsHandsOnTheStoreDetailsOfBothKinds() throws Exception {
        AcgNativeBridge.startSdk();
        GooglePay.setPayListener(listener);

        GooglePay.requestGoogleProducts(products(), "test");

        // One request yields one list holding the details of all three products, the inapp and
        // subs kinds alike, and the local data keeps all three.
        assertEquals(1, listener.productLists.size());
        List<?> details = listener.productLists.get(0);
        assertEquals(3, details.size());
        assertTrue(details.contains(COINS));
        assertTrue(details.contains(VIP));
        assertEquals(3, new JSONArray(GooglePay.getGoogleLocalData()).length());
    }

    @Test
    public void requestProductsWithoutAStoreHandsOnTheCacheAfterTheTimeout() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without active network info the device looks offline, so no store answer arrives.
        shadowOf(manager).setActiveNetworkInfo(null);
        AcgNativeBridge.startSdk();
        GooglePay.setPayListener(listener);
        // The cache holds only the coins details, so only they can be handed on.
        ProductSystem.updateSkuDetails(Arrays.asList(new SkuDetails(COINS)));

        GooglePay.requestGoogleProducts(products(), "test");
        // A second request made during the wait still yields one list, and the group name stays
        // "test".
        GooglePay.requestGoogleProducts(products(), "again");
        // Nothing at 35 seconds but a list by 36 bounds the wait to more than 35 and at most 36
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertTrue(listener.productLists.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(Arrays.asList(COINS)), listener.productLists);
        assertEquals("test", ProductSystem.getGroupName());
    }

    @Test
    public void payForAnUnknownProductFails() throws Exception {
        start();
        GooglePay.payForProductWithId("shop_nothing", "shop");
        // The failure text given for a shop id that no requested product has.
        assertEquals(Arrays.asList("no get product"), listener.failures);
    }

    @Test
    public void anUnpaidStoreEndsThePurchaseCancelled() throws Exception {
        start();
        // Without payNextPurchase the store does not pay, so the listener gets a cancel and no
        // success.
        GooglePay.payForProductWithId("shop_coins", "shop");
        ShadowLooper.idleMainLooper();
        assertEquals(listener.failures.toString(), 1, listener.cancels);
        assertTrue(listener.successes.isEmpty());
    }

    @Test
    public void aPaidPurchaseCarriesItsPayloadAndIsBookedAndCounted() throws Exception {
        start();
        String purchase = buy("shop_vip");

        JSONObject data = new JSONObject(purchase);
        JSONObject payload = new JSONObject(data.getString("developerPayload"));
        assertEquals("shop_vip", payload.getString("shopItemId"));
        assertEquals("VIP", payload.getString("name"));
        assertEquals(4.99, payload.getDouble("itemPrice"), 1e-9);
        // EUR, the store's currency, rather than USD shows that the details were used. itemPrice
        // is 4990000 micros divided by 1000000, which is 4.99.
        assertEquals("EUR", payload.getString("currency"));
        assertEquals("subs", payload.getString("payType"));
        assertTrue(GooglePay.inspect(data.getString("orderId")));
        SharedPreferences user = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        // After one buy the count is 1 and the total is the VIP price, 4.99.
        assertEquals(1, user.getInt("sdk_purchase_count", 0));
        assertEquals(4.99f, user.getFloat("sdk_purchase_total", 0), 1e-6);

        buy("shop_coins");
        assertEquals(2, user.getInt("sdk_purchase_count", 0));
        // After the coins the total is 4.99 + 1.99 = 6.98. It is stored as a float, hence the
        // tolerance.
        assertEquals(6.98f, user.getFloat("sdk_purchase_total", 0), 1e-5);
        // The subscription is also handed to consumePurchase. No assertion follows.
        GooglePay.consumePurchase(purchase);
    }

    @Test
    public void consumeUsesUpAConsumableAndAcknowledgesTheRest() throws Exception {
        start();
        String coins = buy("shop_coins");
        String noAds = buy("shop_noads");

        GooglePay.consumePurchase(coins);
        GooglePay.consumePurchase(noAds);

        // The consumed coins no longer show as owned. The one-time product stays owned and is
        // marked acknowledged.
        assertNull(owned(coins));
        assertTrue(new JSONObject(owned(noAds)).getBoolean("acknowledged"));
        // Both orders reach FINISHED once the store takes the consume or acknowledge request.
        assertEquals(Order.FINISHED, OrderSystem.getOrder(new JSONObject(coins).getLong("purchaseTime")).status);
        assertEquals(Order.FINISHED, OrderSystem.getOrder(new JSONObject(noAds).getLong("purchaseTime")).status);
        // Reloading the book from 1.dat shows that the FINISHED status was saved, not only held in
        // memory.
        OrderSystem.postOrder(activity);
        assertEquals(Order.FINISHED, OrderSystem.getOrder(new JSONObject(coins).getLong("purchaseTime")).status);
    }

    @Test
    public void ownedPurchasesAreListedAndTheRestoreHandsOnWhatIsNotConsumable() throws Exception {
        start();
        String coins = buy("shop_coins");
        String noAds = buy("shop_noads");

        List<Purchase> listed = new ArrayList<>();
        // The callback runs before getOwnedProducts returns, since listed is read on the next
        // line.
        GooglePay.getOwnedProducts((purchases, params) -> listed.addAll(purchases));
        String coinsOrderId = new JSONObject(coins).getString("orderId");
        // changePurchaseListToString gives the listed purchase a developerPayload that names its
        // shop item, found here by the coins' order id.
        String coinsListed = GooglePay.getInstance().changePurchaseListToString(listed).stream()
                .filter(json -> json.contains(coinsOrderId)).findFirst().get();
        assertEquals("shop_coins", new JSONObject(new JSONObject(coinsListed).getString("developerPayload")).getString("shopItemId"));

        // Requesting the products again hands the unconsumed one-time purchase to onPaySuccess.
        // The coins are not handed on and are no longer owned.
        GooglePay.requestGoogleProducts(products(), "restore");

        assertTrue(listener.successes.contains(noAds));
        assertFalse(listener.successes.contains(coins));
        assertNull(owned(coins));
    }

    @Test
    public void serverDataFailureHandsOnTheSavedConfig() throws Exception {
        start();
        // setConfig followed by init still leaves getServerData empty until a server request has
        // run.
        ProductSystem.setConfig("{\"inAppProductInfo\":[]}");
        ProductSystem.init(activity);
        assertEquals("", GooglePay.getServerData());

        GooglePay.requestServerData();
        // The request answers from another thread through the main looper, so the test waits up to
        // 100 × 50 ms = 5 seconds, idling the looper each time.
        for (int i = 0; i < 100 && listener.serverFailures.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // On failure the listener gets the saved config, and getServerData then returns it.
        assertEquals(Arrays.asList("{\"inAppProductInfo\":[]}"), listener.serverFailures);
        assertEquals("{\"inAppProductInfo\":[]}", GooglePay.getServerData());
    }

    @Test
    public void skipGooglePlayDetailOpensTheSubscriptionPage() throws Exception {
        start();
        GooglePay.payForProductWithId("shop_vip", "shop");
        ShadowLooper.idleMainLooper();

        GooglePay.skipGooglePlayDetail("shop_vip");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page address carries the store id vip_week, not the shop id, along with the app's
        // package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_week&package=com.acoin.ballz.bricks.breaker",
                intent.getDataString());
    }

    /** The store's JSON of an owned purchase with the order id of this purchase, or null. */
    private static String owned(String purchase) throws Exception {
        String orderId = new JSONObject(purchase).getString("orderId");
        List<String> owned = new ArrayList<>();
        GooglePay.getOwnedProducts((purchases, params) -> {
            for (Purchase each : purchases) {
                if (each.getOrderId().equals(orderId)) {
                    // Keeps the store's own JSON of the owned purchase, without any payload added
                    // by the pay code.
                    owned.add(each.getOriginalJson());
                }
            }
        });
        return owned.isEmpty() ? null : owned.get(0);
    }

    /**
     * Records each callback for the assertions. Server config successes are ignored, and clear()
     * leaves serverFailures as they are.
     */
    static class RecordingListener implements OnPayListener {
        final List<String> successes = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        final List<List<?>> productLists = new ArrayList<>();
        final List<String> serverFailures = new ArrayList<>();
        int cancels;

        void clear() {
            successes.clear();
            failures.clear();
            productLists.clear();
            cancels = 0;
        }

        @Override
        public void onPaySuccess(String purchaseData) {
            successes.add(purchaseData);
        }

        @Override
        public void onRequestProducts(ArrayList productsArrayList) {
            // Copies the list, so that later changes to the list that was handed in don't alter
            // what was recorded.
            productLists.add(new ArrayList<>(productsArrayList));
        }

        @Override
        public void onPayCancel() {
            cancels++;
        }

        @Override
        public void onPayFailed(String purchaseData) {
            failures.add(purchaseData);
        }

        @Override
        public void onSeverConfigDataSuccess(String configData) {
        }

        @Override
        public void onSeverConfigDataFailed(String configData, String state) {
            serverFailures.add(configData);
        }
    }
}
