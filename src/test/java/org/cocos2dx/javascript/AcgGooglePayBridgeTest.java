/*
 * Runs the pay bridge as the game's scripts would and checks the JavaScript calls it leaves in the
 * Cocos2dx bridge, read through scripts(prefix). The first test follows a gem pack from the
 * product list to a paid purchase, the owned-product query and the consume. The second checks that
 * a cached config file reaches the game when the server request fails. Some answers arrive from
 * other threads, so await polls for them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.plugins.lib.base.FileHelper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pay bridge as the game's scripts call it, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AcgGooglePayBridgeTest extends AppTestSupport {
    /**
     * The catalogue in the game's format: gem_pack is consumable, and season_pass is marked as a
     * subscription by "subs". Each is tied to a shop item id.
     */
    private static final String PRODUCTS = "{\"inAppProductInfo\":["
            + "{\"name\":\"Gem pack\",\"price\":0.99,\"payId\":\"gem_pack\",\"consumable\":\"true\",\"shopItemId\":\"shop_gem_pack\"},"
            + "{\"name\":\"Season pass\",\"price\":3.99,\"payId\":\"season_pass\",\"consumable\":\"subs\",\"shopItemId\":\"shop_season\"}]}";

    /**
     * Polls up to 200 times at 25 ms, idling the main looper, until count scripts start with
     * prefix. It returns them whether or not that count was reached.
     */
    private static List<String> await(String prefix, int count) throws InterruptedException {
        for (int i = 0; i < 200 && scripts(prefix).size() < count; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return scripts(prefix);
    }

    @Test
    public void productsReachTheGameAndAPaidPurchaseIsReportedOnce() throws Exception {
        // price_amount_micros is the price times a million, for example 0.99 gives 990000.
        BillingClient.addToCatalogue("{\"productId\":\"gem_pack\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        BillingClient.addToCatalogue("{\"productId\":\"season_pass\",\"type\":\"subs\",\"price\":\"$3.99\",\"price_amount_micros\":3990000,\"price_currency_code\":\"USD\"}");
        AcgNativeBridge.startSdk();
        AcgGooglePayBridge.setPayListener();

        AcgGooglePayBridge.setExcelInfoToInitGooglePay(PRODUCTS);
        // The product callback is read with no waiting, so it must already be there once
        // setExcelInfoToInitGooglePay returns.
        String products = scripts("cc.acg.AcgSdkMgr.requestProductsCallback(").get(0);
        assertTrue(products.contains("\"productId\":\"gem_pack\""));
        assertTrue(products.contains("\"productId\":\"season_pass\""));

        // payNextPurchase makes the next launch succeed. The success script wraps the purchase
        // JSON in parentheses, which are cut off below.
        BillingClient.payNextPurchase();
        AcgGooglePayBridge.payForProduct("shop_gem_pack", null);
        ShadowLooper.idleMainLooper();
        String success = scripts("cc.acg.AcgSdkMgr.googlePayOnSuccess(").get(0);
        JSONObject purchase = new JSONObject(success.substring(success.indexOf('(') + 1, success.length() - 1));
        String orderId = purchase.getString("orderId");
        // A paid purchase is stored as true under its orderId in TalefunBFPurchaseEvent, and the
        // second g_pay_flow event has step pay_suc.
        assertTrue(activity.getSharedPreferences("TalefunBFPurchaseEvent", Context.MODE_PRIVATE).getBoolean(orderId, false));
        assertEquals("pay_suc", events("g_pay_flow").get(1).getString("g_pay_step"));

        AcgGooglePayBridge.getOwnedProducts();
        // The owned query answers twice: first with subscriptions, which are empty, then with
        // in-app purchases, which still hold the gem pack and its developerPayload.
        List<String> lists = await("cc.acg.AcgSdkMgr.onQuerySubsProducts(", 2);
        assertEquals("cc.acg.AcgSdkMgr.onQuerySubsProducts([])", lists.get(0));
        JSONArray inApp = new JSONArray(lists.get(1).substring(lists.get(1).indexOf('(') + 1, lists.get(1).length() - 1));
        assertEquals(orderId, inApp.getJSONObject(0).getString("orderId"));
        assertTrue(inApp.getJSONObject(0).has("developerPayload"));

        AcgNativeBridge.consumePurchase(purchase.toString(), "");
        // Old scripts are cleared, so await counts only the answers to the second query, whose
        // in-app list must now be empty.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        AcgGooglePayBridge.getOwnedProducts();
        assertEquals("cc.acg.AcgSdkMgr.onQuerySubsProducts([])", await("cc.acg.AcgSdkMgr.onQuerySubsProducts(", 2).get(1));
    }

    @Test
    public void theCachedConfigReachesTheGameWhenTheServerFails() throws Exception {
        AcgNativeBridge.startSdk();
        AcgGooglePayBridge.setPayListener();
        // 2.dat in the files directory holds the cached config that the bridge falls back to.
        FileHelper.writeFile(activity.getFilesDir() + "/2.dat", "{\"shopVersion\":3}");

        AcgGooglePayBridge.requestTalefunServerData();

        // The cached text must pass through unchanged, and the last g_pay_init_flow event must
        // record usecache as the result.
        assertEquals("cc.acg.AcgSdkMgr.getPayConfigCallback({\"shopVersion\":3})", await("cc.acg.AcgSdkMgr.getPayConfigCallback(", 1).get(0));
        assertEquals("usecache", events("g_pay_init_flow").get(events("g_pay_init_flow").size() - 1).getString("g_pay_init_ret"));
    }
}
