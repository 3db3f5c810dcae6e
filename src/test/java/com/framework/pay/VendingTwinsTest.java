/*
 * Drives the com.google.vending listener classes by hand against the test BillingClient and checks
 * the results through a RecordingListener. One test runs the steps in order: start offline,
 * connect, query products, buy three times, then fail a server request. The GooglePay singleton,
 * the BillingClient catalogue and the listener are shared across these steps, so each count builds
 * on the steps before it. tearDown destroys the singleton.
 */
package com.framework.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.vending.BillingStateListener;
import com.google.vending.ProductListCallback;
import com.google.vending.PurchaseRunnable;
import com.google.vending.PurchaseUpdateListener;
import com.google.vending.ServerConfigListener;
import com.google.vending.SkuDetailsListener;
import com.plugins.lib.base.NetWorkHelper;

import org.cocos2dx.javascript.AcgNativeBridge;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The com.google.vending listeners, driven as a billing client drives their GooglePay twins. */
@RunWith(RobolectricTestRunner.class)
public class VendingTwinsTest {
    /**
     * Records the product lists, successes, cancels and server failures that reach
     * GooglePay.setPayListener.
     */
    private final GooglePayTest.RecordingListener listener = new GooglePayTest.RecordingListener();

    @After
    public void tearDown() {
        // Destroying the singleton after each test keeps its client and listener out of later
        // tests.
        GooglePay.destroy();
    }

    @Test
    public void theVendingListenersDoWhatTheirTwinsDo() throws Exception {
        BillingClient.addToCatalogue(GooglePayTest.COINS);
        BillingClient.addToCatalogue(GooglePayTest.NO_ADS);
        BillingClient.addToCatalogue(GooglePayTest.VIP);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is saved and then cleared, so the SDK starts offline. The product
        // request then has to wait, supportSubs is false, and GooglePay reports that it is
        // retrying.
        shadowOf(network).setActiveNetworkInfo(null);
        AcgNativeBridge.startSdk();
        GooglePay pay = GooglePay.getInstance();
        GooglePay.setPayListener(listener);
        GooglePay.requestGoogleProducts(GooglePayTest.products(), "vending");
        assertFalse(GooglePay.supportSubs());
        assertTrue(GooglePay.isRetrying());

        // the connection, with a product request waiting for it
        shadowOf(network).setActiveNetworkInfo(online);
        // The network is restored and the client is connected through BillingStateListener. This
        // ends the retry and delivers the waiting request as one list of all three catalogue
        // products.
        pay.getBillingClient().startConnection(new BillingStateListener(pay));
        assertTrue(GooglePay.supportSubs());
        assertFalse(GooglePay.isRetrying());
        assertEquals(1, listener.productLists.size());
        assertEquals(3, listener.productLists.get(0).size());

        // a product query
        listener.clear();
        // A direct in-app query through SkuDetailsListener again gives one list of three products,
        // matching the result after connecting.
        SkuDetailsParams query = SkuDetailsParams.newBuilder().setSkusList(ProductSystem.getInAppProductId()).setType("inapp").build();
        pay.getBillingClient().querySkuDetailsAsync(query, new SkuDetailsListener(pay, new ProductListCallback()));
        assertEquals(1, listener.productLists.size());
        assertEquals(3, listener.productLists.get(0).size());

        // purchases, which start at payForProductWithId: an unpaid one, a paid one through the vending
        // listener, and one run as startPay runs it
        GooglePay.payForProductWithId("shop_noads", "shop");
        // A second client uses PurchaseUpdateListener and buys no_ads. Its success must carry a
        // payload naming shop_noads, be known to inspect, and raise sdk_purchase_count in the user
        // preferences to 1.
        BillingClient client = BillingClient.newBuilder(activity).setListener(new PurchaseUpdateListener(pay)).enablePendingPurchases().build();
        client.startConnection(new BillingStateListener(pay));
        BillingClient.payNextPurchase();
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(ProductSystem.getSkuDetails("no_ads")).build());
        // Purchase results are read only after the main looper is idled, because the callbacks are
        // posted there.
        ShadowLooper.idleMainLooper();
        assertEquals(1, listener.cancels);
        assertEquals(1, listener.successes.size());
        JSONObject noAds = new JSONObject(listener.successes.get(0));
        assertEquals("shop_noads", new JSONObject(noAds.getString("developerPayload")).getString("shopItemId"));
        assertTrue(GooglePay.inspect(noAds.getString("orderId")));
        assertEquals(1, activity.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("sdk_purchase_count", 0));

        BillingClient.payNextPurchase();
        // PurchaseRunnable buys shop_coins the way startPay runs it, which adds the second
        // success.
        new PurchaseRunnable(pay, ProductSystem.getProductFromShopId("shop_coins")).run();
        ShadowLooper.idleMainLooper();
        assertEquals(2, listener.successes.size());
        GooglePay.consumePurchase(listener.successes.get(0));
        GooglePay.consumePurchase(listener.successes.get(1));

        // a failed server request hands on the saved config
        ProductSystem.setConfig("{\"shopVersion\":2}");
        NetWorkHelper.makeHttpPostRequest(activity, NetWorkHelper.log1("GnIK+FLFNHVeoxQGdUoHx0vtVMqTos8qaOijQ1zHp8XUDXM1Or0i1CNodfI="),
                new JSONObject(), new ServerConfigListener());
        // The request finishes off the main thread. The loop polls up to 100 times at 50 ms, about
        // five seconds, and idles the main looper on each pass.
        for (int i = 0; i < 100 && listener.serverFailures.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("{\"shopVersion\":2}", listener.serverFailures.get(0));
    }
}
