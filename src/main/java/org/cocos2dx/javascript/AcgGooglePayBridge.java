/*
 * Connects the JavaScript game layer to the Google Play billing wrapper. It builds a product list
 * from a JSON config, asks the billing layer to load those products, starts purchases and queries
 * owned items. Each result goes back to JavaScript on the GL thread through evalString. Config
 * arrives either from setExcelInfoToInitGooglePay or from the server-config callbacks registered
 * in setPayListener. Both paths run setProductList, which refills the shared static productList
 * and then calls requestGoogleLocalData; issued product requests are throttled by lastInitTime to
 * at least five seconds apart. Stages are also reported as analytics point events, and successful
 * purchases go to purchase analytics once per orderId.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.Product;
import com.framework.pay.TPPurchasesResponseListener;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.HookInspect;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcgGooglePayBridge {

    private static AcgGooglePayBridge mInstance;
    /**
     * Shared between setProductList, which rebuilds it in place, and requestGoogleLocalData, which
     * passes it to the billing layer. It stays null until the first config is parsed, and while it
     * is null no product request is made.
     */
    private static List<Product> productList;
    /**
     * Overwritten by each owned-products callback, so it holds the most recent result as a JSON
     * string.
     */
    private static String querySubData = "";
    /**
     * Set to the shopItemId of the latest purchase started by payForProduct, before the billing
     * flow begins.
     */
    private static String purcahseShopItemId = "";
    private static Cocos2dxActivity app;
    private static String groupIndex = "Default_default";
    private static String TAG = "kovar ";
    /**
     * Time in ms of the last product request actually issued. It starts at 0, so the first request
     * is never throttled.
     */
    private static long lastInitTime;
    private static int retryCount;
    private static final int maxRetryCount = 5;
    private static final int retryTimeMilsec = 5000;
    /**
     * Set once any non-empty product list arrives; after that, empty responses no longer trigger
     * retries.
     */
    private static boolean isAlreadyGetLocalProduct;
    private static boolean reinitByPayFail;


    /**
     * The step and result strings below are the values written into the analytics events by
     * payInitFlowAnalytics and payFlowAnalytics.
     */
    private static String payInit = "init"; // payInit
    private static String payInitListenner = "listenner"; // payInitListener
    private static String payInitRequestProduct = "requestproducts";
    private static String payInitRequestServerData = "requestserverdata";
    private static String payInitOnSeverSuccess = "onserversuc";
    private static String payInitOnSeverFailed = "onserverfail";
    private static String payStep = "pay";

    private static String retFail = "fail";
    private static String retCorrent = "corrent";
    private static String retUseCache = "usecache";

    private static String payInitOnRequestProducts = "onrequestproducts";

    private static String payFailStep = "pay_fail";
    private static String paySucStep = "pay_suc";
    private static String payCancelStep = "pay_cancel";


    /**
     * SharedPreferences file whose boolean keys are the orderIds already reported by
     * sendPurchaseEvent.
     */
    private static String mSharedPreferencesTag = "TalefunBFPurchaseEvent";


    public static void init(Cocos2dxActivity activity) {
        app = activity;
        // Exceptions from SDK init are swallowed, so the init analytics event is sent only when
        // initPaySDK returns normally.
        try {
            GooglePay.initPaySDK(activity);
            payInitFlowAnalytics(payInit,retCorrent);
        } catch(Exception e) {
        }
    }

    public static AcgGooglePayBridge getInstance() {
        if (mInstance == null) {
            mInstance = new AcgGooglePayBridge();
        }
        return mInstance;
    }

    /**
     * 设置发送数据阳和支付回调的方法
     */
    public static void setPayListener () {
        // Registers the listener through which the billing layer reports purchases, product loads
        // and server config; the listener analytics event goes out first.
        payInitFlowAnalytics(payInitListenner, retCorrent);
        GooglePay.setPayListener(new OnPayListener() {

            @Override
            public void onPaySuccess(String purchaseData) {
                // purchaseData is spliced unquoted into a JavaScript call, so it must be a JSON
                // object literal. The analytics purchase event is sent before the JS callback is
                // queued.
                if (purchaseData != null && !purchaseData.isEmpty()) {
                    sendPurchaseEvent(purchaseData);
                    //支付成功的时候发送购买事件
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.acg.AcgSdkMgr.googlePayOnSuccess("+purchaseData+")");
                            } catch (Exception e) {

                            }
                        }
                    });
                    payFlowAnalytics(paySucStep, retCorrent);
                } else {
                    Log.d(TAG, "onPaySuccess purchaseData error");
                    payFlowAnalytics(paySucStep, retFail);
                }
            }

            @Override
            public void onRequestProducts(ArrayList productsArrayList) {
                final ArrayList data = productsArrayList;
                // A null or empty list triggers a retry. retryCount is pre-incremented, so the
                // sixth empty response (count 6 > 5) ends retrying after five retries; an earlier
                // non-empty response also ends it.
                if (data == null || productsArrayList.size() == 0) {
                        if(++retryCount > maxRetryCount || isAlreadyGetLocalProduct){
                            // 重试5次.
                            return;
                        } else {
                            payInitFlowAnalytics(payInitOnRequestProducts,retFail);
                        }
                        new Thread(() -> {
                            try {
                                long timeDiff = System.currentTimeMillis() - lastInitTime;
                                // Sleeps until five seconds have passed since lastInitTime, so
                                // requestGoogleLocalData is not throttled. For example, an empty
                                // reply 1200 ms after the request gives a 3800 ms sleep, while a
                                // reply 5000 ms or more after it sleeps 1 ms.
                                long sleepTime = timeDiff < retryTimeMilsec ? retryTimeMilsec - timeDiff : 1;
                                Thread.sleep(sleepTime);
                                requestGoogleLocalData();
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                        }).start();
                } else {
                    isAlreadyGetLocalProduct = true;
                    payInitFlowAnalytics(payInitOnRequestProducts,retCorrent);
                    Log.d(TAG,"bvbarrayList: " + data);
                    // The list's toString output is inserted as the JS argument, so it forms a
                    // valid array literal only if each element's toString is valid JS.
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.acg.AcgSdkMgr.requestProductsCallback(%s)", data.toString()));
                        }
                    });
                }
            }

            @Override
            public void onPayCancel() {
                payFlowAnalytics(payCancelStep, retCorrent);
            }

            @Override
            public void onPayFailed(String purchaseData) {
                // JSONObject.put drops a key whose value is null, so null is mapped to an empty
                // string to keep g_pay_ret in the event; the failure data itself becomes the
                // reported result.
                if (purchaseData == null || purchaseData.isEmpty()) {
                    purchaseData = "";
                }
                Log.d(TAG, "onPayFailed: " + purchaseData);
                payFlowAnalytics(payFailStep, purchaseData);
            }

            @Override
            public void onSeverConfigDataSuccess(String configData) {
                // Non-empty config is logged as success and goes to the config-success callback,
                // which rebuilds the product list and passes the same string to JS. Empty config
                // only logs a failed result.
                if (configData != null && !configData.equals("")) {
                    payInitFlowAnalytics(payInitOnSeverSuccess,retCorrent);
                    onTalefunServerConfigSuccessCallback(configData);
                } else {
                    payInitFlowAnalytics(payInitOnSeverSuccess,retFail);
                }
            }

            @Override
            public void onSeverConfigDataFailed(String configData,String state) {
                if (configData != null && !configData.equals("")) {
                    // 表示服务器没有配置, 但是有缓存.
                    payInitFlowAnalytics(payInitOnSeverFailed,retUseCache);
                    // The cached config takes the same path as a fresh one. Without it, the state
                    // string from the billing layer becomes the analytics result.
                    onTalefunServerConfigSuccessCallback(configData);
                } else {
                    payInitFlowAnalytics(payInitOnSeverFailed,state);
                }
            }
        });
    }

    public static void setExcelInfoToInitGooglePay(String data){
        // Config supplied from JS gets the same parsing and product request as server config, but
        // no JS config callback.
        setProductList(data);
    }

    public static void setReinitByPayFail() {
        reinitByPayFail = true;
    }
    public static void clearReinitByPayFail() {
        reinitByPayFail = false;
    }

    /**
     * Sends one g_pay_init_flow point event carrying the step and its result as a JSON string; a
     * JSONException only prints a stack trace. payFlowAnalytics below does the same under
     * g_pay_flow.
     */
    private static void payInitFlowAnalytics(String step,String result){
        JSONObject data = new JSONObject();
        try {
            data.put("g_pay_init_step",step);
            data.put("g_pay_init_ret",result);
            AcgNativeBridge.sendPointEvent("g_pay_init_flow",data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void payFlowAnalytics(String step,String result){
        JSONObject data = new JSONObject();
        try {
            data.put("g_pay_step",step);
            data.put("g_pay_ret",result);
            AcgNativeBridge.sendPointEvent("g_pay_flow",data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 解析商品配置, 生成商品列表并请求本地商品数据.
     */
    private static void setProductList(String data) {
        // The list is cleared in place, so a parse failure partway through leaves only the items
        // read so far and skips the product request. Each entry needs name, price, payId,
        // consumable and shopItemId, since getString and getDouble throw on a missing key. The
        // Product constructor takes shopItemId second and price last.
        if (productList == null) {
            productList = new ArrayList<>();
        } else {
            productList.clear();
        }
        try {

            JSONObject content = new JSONObject(data);
            JSONArray items = content.getJSONArray("inAppProductInfo");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String name = item.getString("name");
                double price = item.getDouble("price");
                String payId = item.getString("payId");
                String consumable = item.getString("consumable");
                String shopItemId = item.getString("shopItemId");
                productList.add(new Product(
                        name,
                        shopItemId,
                        payId,
                        consumable,
                        price
                ));
            }
            // 调用请求本地数据.
            requestGoogleLocalData();
        } catch (JSONException e) {
        }
    }

    public static void onTalefunServerConfigSuccessCallback(final String data) {
        // Rebuilds products first, then hands the raw config string to JS as the argument of
        // getPayConfigCallback, so the string must be a valid JS expression such as a JSON object.
        setProductList(data);
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.acg.AcgSdkMgr.getPayConfigCallback(%s)",data));
            }
        });
    }

    public static void onTalefunServerConfigFailCallback() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.onTalefunServerConfigFailCallback()"));
            }
        });
    }

    /**
     * 拉取本地数据的充值代码.
     */

    public static void requestGoogleLocalData() {
        // Skips the call when the last issued request was under five seconds ago or no config has
        // been parsed yet. lastInitTime changes only when a request is actually sent, so skipped
        // calls do not move the window. An empty productList is still sent.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastInitTime < retryTimeMilsec) {
            return;
        }
        if (productList == null) {
            return;
        }
        payInitFlowAnalytics(payInitRequestProduct, retCorrent);
        lastInitTime = System.currentTimeMillis();
        // 请求本地充值商品.
        GooglePay.requestGoogleProducts(productList, groupIndex);
    }

    /**
     * 请求服务器的充值数据.
     */
    public static void requestTalefunServerData() {
        payInitFlowAnalytics(payInitRequestServerData, retCorrent);
        GooglePay.requestServerData();
    }

    /**
     * 消耗订阅.
     *
     * @param purchaseData 交易数据(json).
     */
    public static void consumePurchase(String purchaseData) {
        GooglePay.consumePurchase(purchaseData);
    }

    /**
     * 查询订阅.
     */
    public static void getOwnedProducts() {
        try {
            // The owned-products query runs on a new thread. Each callback converts the purchases
            // to a JSON string, stores it in querySubData and passes it unquoted to
            // onQuerySubsProducts on the GL thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // called once for the subscriptions and once for the in-app purchases
                    GooglePay.getOwnedProducts(new TPPurchasesResponseListener() {
                        @Override
                        public void onTPQueryPurchasesResponse(List<Purchase> purchases, String productsData) {
                            final String ownedData = GooglePay.getInstance().changePurchaseListToString(purchases).toString();
                            querySubData = ownedData;
                            Log.d(TAG, "querySubData: " + querySubData);
                            AppActivity.app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.acg.AcgSdkMgr.onQuerySubsProducts(" + ownedData + ")"));
                                }
                            });
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param shopItemId js 端传输的购物车id
     * @param controlParam 未使用.
     */
    public static void payForProduct(final String shopItemId, String controlParam) {
        try {
            // The purchase starts only when HookInspect.isHooked reports false. Otherwise, and on
            // any exception, nothing happens and no JS callback is sent from here. The pay
            // analytics event and the stored shopItemId come before the billing flow starts.
            if (!HookInspect.isHooked(AppActivity.app)) {
                payFlowAnalytics(payStep,retCorrent);
                purcahseShopItemId = shopItemId;
                GooglePay.payForProductWithId(shopItemId,"shop");
            }
        } catch (Exception e) {
        }
    }

    /**
     * SDK支付成功后回调方法
     *
     * @param purchaseJsonStr 购买订单的json字符串
     */
    public static void sendPurchaseEvent(String purchaseJsonStr) {
        try {
            // A missing orderId, developerPayload, itemPrice, currency or productId throws a
            // JSONException, which is swallowed. The event is then dropped and the orderId stays
            // unmarked.
            JSONObject jsonObject = new JSONObject(purchaseJsonStr);
            String orderId = jsonObject.getString("orderId");
            // 利用SharedPerferences在本地做个记录，确保购买订单的orderId只提交一次
            SharedPreferences preferences  = AppActivity.app.getSharedPreferences(mSharedPreferencesTag, Context.MODE_PRIVATE);
            boolean isSended = preferences.getBoolean(orderId, false);
            if (isSended) {
                return;
            }
            JSONObject payload = new JSONObject(jsonObject.getString("developerPayload"));
            double price = payload.getDouble("itemPrice");
            String currency = payload.getString("currency");
            JSONObject otherParamJsonObject  = new JSONObject();
            otherParamJsonObject.put("productId", jsonObject.getString("productId"));
            String otherParamJsonStr = otherParamJsonObject.toString();

            AnalyticsControl.sendPurchaseEvent(AppActivity.app, "", price, currency, otherParamJsonStr);
            // 先用SharedPreferences在本地保存sendPurchase的成功记录
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(orderId, true);
            editor.commit();

            System.out.println("kovar sendPurchaseEvent success price: " + price + ", currency: " + currency + ", otherParamJsonStr: " + otherParamJsonStr);
        } catch (JSONException e) {
        }
    }

}
