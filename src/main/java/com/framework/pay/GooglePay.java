/*
 * Wraps the Play Billing client in a process-wide singleton that connects to billing, loads
 * product details, launches purchases and turns each outcome into an OnPayListener callback plus
 * analytics step events. initPaySDK must run first with an Activity: it stores that Activity as
 * the shared context, loads the product catalog, starts a repeating timer, opens the billing
 * connection and posts stored orders. A purchase flows from payForProductWithId to startPay on the
 * UI thread, then to payInSDK and payWithSkuDetails. The launched product waits in mPayInfoMap
 * until the purchases-updated listener matches it by product id and records an order. Static flags
 * such as GOOGLE_REQUESTING, GOOGLE_INITIALIZING, mNeedRequest and mNeedReconnect are shared by
 * the timer callback, the connection listener and the request methods, and destroy resets the
 * singleton.
 */
package com.framework.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.NetWorkListener;
import com.plugins.lib.base.OnCallBackListener;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.TimerTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TPPurchasesResponseListener so that its own restore queries in reStoreGoods can
 * deliver their results to onTPQueryPurchasesResponse.
 */
public class GooglePay implements TPPurchasesResponseListener {
    /**
     * Status codes for noticePayCallBack: PAY_SUCCESS and PAY_RE_SUCCESS both reach onPaySuccess,
     * and PAY_RE_SUCCESS marks a purchase re-reported during restore. PAY_USER_CANCELED reaches
     * onPayCancel, and every other value reaches onPayFailed.
     */
    private static int PAY_SUCCESS = 0;
    private static int PAY_RE_SUCCESS = 1;
    private static int PAY_FAILED = -1;
    private static int PAY_USER_CANCELED = -2;
    private static int PAY_USER_PENDING = -3;

    /**
     * Prefix of the store's subscription-management page; skipGooglePlayDetail appends the product
     * id and the app package name to it.
     */
    private static final String GOOGLE_URL = "https://play.google.com/store/account/subscriptions?sku=";
    /**
     * Chooses the alternate endpoint in requestServerData; only useCnServer sets it, and nothing
     * here resets it.
     */
    protected static boolean mUseCnServer = false;
    private static GooglePay mInstance = null;
    /**
     * Products whose billing flow was launched, keyed by shop item id. It stays null until the
     * first payForProductWithId call, entries are removed when a matching purchase arrives, and
     * destroy clears it.
     */
    private static Map<String, Product> mPayInfoMap = null;
    /**
     * The Activity given to initPaySDK; startPay and payWithSkuDetails cast it back to Activity,
     * so it must never be a plain Context.
     */
    private static Context mContext = null;
    /**
     * True only after the latest successful setup reported subscription support; startPay refuses
     * subscription products while it is false.
     */
    private boolean mSupportSub = false;
    private OnPayListener mPayListener = null;

    private static int mTryConnect = 3;
    /**
     * Counts timer ticks while GOOGLE_REQUESTING is set; once it passes REQUEST_GOOGLE_TIMEOUT,
     * the timer callback ends the product request.
     */
    private static int mRequestGoogleTime = 0;
    private static int REQUEST_GOOGLE_TIMEOUT = 35;
    /**
     * Single-flight guards: GOOGLE_REQUESTING for the product-detail request, SERVER_REQUESTING
     * for the config post and GOOGLE_INITIALIZING for a billing connection in progress.
     */
    private static boolean GOOGLE_REQUESTING = false;
    private static boolean SERVER_REQUESTING = false;
    private static boolean GOOGLE_INITIALIZING = false;
    /**
     * Counts timer ticks while mNeedReconnect is set; after more than 10 ticks the timer retries
     * the connection.
     */
    private static int mDisconnectTime;
    private static boolean mNeedReconnect = false;

    /**
     * initServiceConnection arms mFirstConnect and mFirstDisConnect so that each connection
     * attempt handles only its first setup and first disconnect callback; mNeedRequest marks a
     * product request deferred until setup finishes.
     */
    private static boolean mFirstConnect;
    private static boolean mFirstDisConnect;
    private static boolean mNeedRequest;

    /**
     * Tags passed through getOwnedProducts_ to the listener so that onTPQueryPurchasesResponse
     * knows which caller started the query.
     */
    private static String RESTORE_GOODS = "reStoreGoods";
    private static String GETOWNED_PRODUCTS = "getOwnedProducts";
    private static String QUERY_SUBS_PRODUCTS = "querySubsProducts";


    /**
     * Lazily creates the shared instance; after destroy sets it to null, the next call builds a
     * fresh instance with its own billing client.
     */
    public static GooglePay getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePay();
        }
        return mInstance;
    }

    /**
     * Order matters here: the instance and mContext must exist before the billing client is built
     * in initServiceConnection, and products are loaded before the timer can report them.
     */
    public static void initPaySDK(Activity activity) {
        if (activity == null) {
            return;
        }
        GooglePay.getInstance();
        mContext = activity;

        /** 初始化各个商品数据 **/
        ProductSystem.init(activity);

        /** 轮询处理定时任务 **/
        TimerTools.startTimer(mCallBackListener);

        /** 连接初始化 **/
        getInstance().initServiceConnection();

        /** 订单处理 **/
        OrderSystem.init(activity);
        OrderSystem.postOrder(mContext);
    }

    /**
     * Runs on every timer tick and does two jobs: it enforces the product-request timeout and it
     * retries a dropped billing connection.
     */
    private static OnCallBackListener mCallBackListener = new OnCallBackListener() {
        @Override
        public void onCallBack(String timerName) {
            if (GooglePay.GOOGLE_REQUESTING) {
                GooglePay.mRequestGoogleTime += 1;
                if (GooglePay.mRequestGoogleTime > GooglePay.REQUEST_GOOGLE_TIMEOUT) {
                    // On timeout it still answers the listener, with whatever SKU details are
                    // cached so far, which may be a partial or empty list. Clearing
                    // GOOGLE_REQUESTING also lets a new requestGoogleProducts call through.
                    GooglePay.sendPayEvent("request_google", "6.1");
                    GooglePay.GOOGLE_REQUESTING = false;
                    GooglePay.mRequestGoogleTime = 0;
                    if (GooglePay.getInstance().mPayListener != null) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (SkuDetails details : ProductSystem.mSkuDetailsMap.values()) {
                            list.add(details.getOriginalJson());
                        }
                        GooglePay.getInstance().mPayListener.onRequestProducts(list);
                    }
                }
            }
            // Example: after a disconnect sets mNeedReconnect, the 11th tick calls
            // initServiceConnection. If that call returns early because the client is ready or
            // still initializing, mNeedReconnect stays true and another retry follows 11 ticks
            // later.
            if (GooglePay.mNeedReconnect) {
                GooglePay.mDisconnectTime += 1;
                if (GooglePay.mDisconnectTime > 10) {
                    GooglePay.mDisconnectTime = 0;
                    GooglePay.getInstance().initServiceConnection();
                }
            } else {
                GooglePay.mDisconnectTime = 0;
            }
        }
    };

    /* The state that the listeners in com.google.vending read and set. */
    public static Context getContext() { return mContext; }
    public static Map<String, Product> getPendingProducts() { return mPayInfoMap; }
    public static int getSuccessCode() { return PAY_SUCCESS; }
    public static int getFailCode() { return PAY_FAILED; }
    public static int getCancelCode() { return PAY_USER_CANCELED; }
    public static int getPendingCode() { return PAY_USER_PENDING; }
    public static boolean isInitPending() { return mFirstConnect; }
    public static void clearInitPending() { mFirstConnect = false; }
    public static void finishInitializing() { GOOGLE_INITIALIZING = false; }
    public static boolean isConnected() { return mFirstDisConnect; }
    public static void clearConnected() { mFirstDisConnect = false; }
    public static boolean isRetrying() { return mNeedReconnect; }
    public static void setDisconnected(boolean disconnected) { mNeedReconnect = disconnected; }
    public static void increaseRetryCount() { mDisconnectTime += 1; }
    public static int getRetryCount() { return mDisconnectTime; }
    public static void resetRetryCount() { mDisconnectTime = 0; }
    public static boolean isRequestPending() { return mNeedRequest; }
    public static void clearRequestPending() { mNeedRequest = false; }
    public static boolean isProductsPending() { return GOOGLE_REQUESTING; }
    public static void increaseRequestTime() { mRequestGoogleTime += 1; }
    public static int getElapsedTime() { return mRequestGoogleTime; }
    public static int getTimeout() { return REQUEST_GOOGLE_TIMEOUT; }
    /**
     * Clears the flag and the counter together so that the timer stops counting and a new product
     * request can start.
     */
    public static void cancelRequestTimeout() { GOOGLE_REQUESTING = false; mRequestGoogleTime = 0; }
    public static void finishServerRequest() { SERVER_REQUESTING = false; }
    /**
     * Static setter and getter that take the instance explicitly, because mSupportSub is per
     * instance while the other flags are static.
     */
    public static void setSubsSupported(GooglePay pay, boolean supported) { pay.mSupportSub = supported; }
    public static boolean isSubsSupported(GooglePay pay) { return pay.mSupportSub; }

    /**
     * The listener is stored on the current instance, so it is lost when destroy discards the
     * singleton and must be set again afterwards.
     */
    public static void setPayListener(OnPayListener listener) {
        GooglePay.getInstance().mPayListener = listener;
    }

    public static OnPayListener getPayListener() {
        return GooglePay.getInstance().mPayListener;
    }

    /**
     * Tears down the billing connection and drops the context, pending products, listener and
     * singleton. Exceptions from endConnection are swallowed so the remaining state is still
     * reset.
     */
    public static void destroy() {
        GOOGLE_INITIALIZING = false;
        mContext = null;
        mNeedRequest = false;
        try {
            if (GooglePay.getInstance().mBillingClient != null) {
                GooglePay.getInstance().mBillingClient.endConnection();
            }
        } catch (Exception exception) {
        }
        if (mPayInfoMap != null) {
            mPayInfoMap.clear();
        }
        mPayInfoMap = null;
        GooglePay.getInstance().mBillingClient = null;
        GooglePay.getInstance().mPayListener = null;
        mInstance = null;
        ProductSystem.destroy();
    }

    /**
     * Returns the server config string held by ProductSystem, as set by requestServerData or read
     * back from its cache.
     */
    public static String getServerData() {
        return ProductSystem.getConfig();
    }

    public static void useCnServer() {
        mUseCnServer = true;
    }

    /**
     * Reflects only the last setup result; it is false before the first successful connection.
     */
    public static boolean supportSubs() {
        return GooglePay.getInstance().mSupportSub;
    }

    /**
     * Silently ignores the call before initPaySDK or when no id is given. An unknown shop id
     * reports PAY_FAILED with "no get product", and otherwise the purchase continues
     * asynchronously in startPay.
     */
    public static void payForProductWithId(String productId, String scene) throws JSONException {
        if (productId == null || mContext == null) {
            return;
        }

        sendPayEvent("step", "1");

        // Created lazily here, so payWithSkuDetails can rely on it after going through this entry
        // point.
        if (mPayInfoMap == null) {
            mPayInfoMap = new HashMap<>();
        }

        Product product = ProductSystem.getProductFromShopId(productId);
        if (product == null) {
            GooglePay.getInstance().noticePayCallBack(PAY_FAILED, "no get product");
            return;
        }

        sendPayEvent("step", "2");

        product.setScene(scene);
        /** 提交购买数据统计 **/
        Bundle bundle = product.getBaseBundle(ProductSystem.getSkuDetails(product.getProductId()));
        bundle.putInt("sdk_purchase_count", OrderSystem.getPayCount(mContext));
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", bundle);

        GooglePay.getInstance().startPay(product);
    }

    /**
     * Returns false before initPaySDK; otherwise OrderSystem decides.
     */
    public static boolean inspect(String orderId) {
        /** 订单核查 **/
        if (mContext == null) {
            return false;
        }

        return OrderSystem.inspect(orderId);
    }

    /**
     * 获取当前账户下内购订单列表和订阅订单列表
     * 只需要调用一次，回调会分别返回订阅订单和内购订单
     */
    public static void getOwnedProducts(TPPurchasesResponseListener listener) {
        // Starts two independent asynchronous queries, subscriptions and then in-app items. The
        // listener is called once per query whose response is OK, and the code imposes no order
        // between the two answers.
        GooglePay.getInstance().getOwnedProducts_(true, listener, GETOWNED_PRODUCTS);
        GooglePay.getInstance().getOwnedProducts_(false, listener, GETOWNED_PRODUCTS);
    }

    /**
     * 弃用
     */
    @Deprecated
    public void querySubsProducts(ArrayList<String> list) {
        // The list argument is ignored; results come back tagged QUERY_SUBS_PRODUCTS, and
        // onTPQueryPurchasesResponse takes no action on that tag.
        GooglePay.getInstance().getOwnedProducts_(true, this, QUERY_SUBS_PRODUCTS);
    }

    /**
     * Wraps one key and value in a JSON object and sends it as a "p_event"; any failure is
     * swallowed so that tracking never interrupts payment flow.
     */
    public static void sendPayEvent(String key, String value) {
        try {
            JSONObject object = new JSONObject();
            object.put(key, value);
            AnalyticsControl.sendEvent("p_event", object.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Ignores the call while a request is in flight. If the client is not ready, it sets
     * mNeedRequest so that onBillingSetupFinished runs requestProducts once the connection comes
     * up, and the timer timeout still ends a request that never completes.
     */
    public static void requestGoogleProducts(List<Product> list, String name) {
        if (GOOGLE_REQUESTING) {
            return;
        }
        GOOGLE_REQUESTING = true;
        sendPayEvent("request_google", "1");

        ProductSystem.updateProducts(list);
        ProductSystem.groupName = name;
        if (GooglePay.getInstance().getBillingClient().isReady()) {
            sendPayEvent("request_google", "2");
            GooglePay.requestProducts();
        } else {
            sendPayEvent("request_google", "2.1");
            mNeedRequest = true;
            GooglePay.getInstance().initServiceConnection();
        }
    }

    /**
     * Restores owned purchases first, then fetches in-app and subscription details in sequence.
     * The subscription query starts only inside the in-app callback, so the final list is built
     * after both results are merged into the cache.
     */
    public static void requestProducts() {
        GooglePay.getInstance().reStoreGoods();
        sendPayEvent("request_google", "3");
        GooglePay.getInstance().requestDetail(ProductSystem.getInAppProductId(), BillingClient.SkuType.INAPP, new DetailCallBack() {
            @Override
            public void shoppingDetail(List<SkuDetails> list, int code, String msg) {
                ProductSystem.updateSkuDetails(list);

                sendPayEvent("request_google", "4");
                if (code != 0) {
                    sendPayEvent("request_google", "4.1:" + code);
                }
                GooglePay.getInstance().requestDetail(ProductSystem.getSubProductId(), BillingClient.SkuType.SUBS, new DetailCallBack() {
                    @Override
                    public void shoppingDetail(List<SkuDetails> list, int code, String msg) {

                        sendPayEvent("request_google", "5");
                        if (code != 0) {
                            sendPayEvent("request_google", "5.1:" + code);
                        }
                        ProductSystem.updateSkuDetails(list);

                        // Reports every cached SKU detail, not just the ones from this request, as
                        // raw JSON strings.
                        ArrayList<String> arrayList = new ArrayList<String>();
                        for (SkuDetails details : ProductSystem.mSkuDetailsMap.values()) {
                            arrayList.add(details.getOriginalJson());
                        }

                        sendPayEvent("request_google", "6");
                        // Clearing both values ends the timer's timeout watch before the listener
                        // is called.
                        GOOGLE_REQUESTING = false;
                        mRequestGoogleTime = 0;
                        if (GooglePay.getInstance().mPayListener != null) {
                            GooglePay.getInstance().mPayListener.onRequestProducts(arrayList);
                        }
                    }
                });
            }
        });
    }

    public static String getGoogleLocalData() {
        return ProductSystem.getGoogleLocalData();
    }

    /**************************************************************************************************/
    private BillingClient mBillingClient;
    /**
     * Receives the result of startConnection; both callbacks clear GOOGLE_INITIALIZING so that
     * initServiceConnection can try again.
     */
    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            GOOGLE_INITIALIZING = false;
            // Handles only the first setup callback of each attempt, so a later callback for the
            // same attempt does not repeat the analytics event or the subscription probe.
            if (mFirstConnect) {
                mFirstConnect = false;
                mNeedReconnect = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    sendPayEvent("init_google", "success");
                    // Resets support first so that a thrown probe or a non-OK answer leaves
                    // subscriptions marked unsupported.
                    mSupportSub = false;
                    try {
                        BillingResult result = getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                        int requestCode = result.getResponseCode();
                        if (requestCode == BillingClient.BillingResponseCode.OK) {
                            mSupportSub = true;
                        }
                    } catch (Exception exception) {
                    }
                } else {
                    sendPayEvent("init_google", "failed:" + billingResult.getResponseCode());
                }
            }

            // The deferred request runs whatever the setup response code was; on a failed setup
            // the detail queries return error codes and the listener still gets the cached list.
            if (mNeedRequest) {
                mNeedRequest = false;
                sendPayEvent("request_google", "2.2");
                GooglePay.requestProducts();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            GOOGLE_INITIALIZING = false;
            // Handles only the first disconnect of each attempt, and asks the timer to reconnect
            // only while a context exists, so nothing is retried after destroy.
            if (mFirstDisConnect) {
                mFirstDisConnect = false;
                if (!mNeedReconnect && GooglePay.mContext != null) {
                    mNeedReconnect = true;
                }
                sendPayEvent("init_google", "disconnected");
            }
        }
    };

    /**
     * Does nothing if the client is ready or a connection is already pending. Otherwise it arms
     * the first-callback flags and clears mNeedReconnect before starting, which stops the timer
     * from retrying during this attempt.
     */
    public void initServiceConnection() {
        if (getBillingClient().isReady() || GOOGLE_INITIALIZING) {
            return;
        }
        mSupportSub = false;
        GOOGLE_INITIALIZING = true;
        sendPayEvent("init_google", "start");

        mFirstConnect = true;
        mFirstDisConnect = true;
        mNeedReconnect = false;
        getBillingClient().startConnection(mBillingClientStateListener);
    }

    /**
     * Receives the SKU details of one query together with the billing response code and debug
     * message; the list is never null.
     */
    public interface DetailCallBack {
        void shoppingDetail(List<SkuDetails> list, int code, String msg);
    }

    /**
     * Replaces a null detail list with an empty one, so callers can iterate without null checks
     * even on error responses.
     */
    public void requestDetail(List<String> ids, String skuType, DetailCallBack callBack) {
        SkuDetailsParams.Builder subParams = SkuDetailsParams.newBuilder();
        subParams.setSkusList(ids).setType(skuType);
        getBillingClient().querySkuDetailsAsync(subParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null) {
                    skuDetailsList = new ArrayList<>();
                }
                callBack.shoppingDetail(skuDetailsList, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Runs on the UI thread of the stored Activity. When the client is not ready, it starts a
     * reconnect but fails this attempt at once, so the caller has to retry the purchase.
     */
    private void startPay(Product product) {
        sendPayEvent("step", "3");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getBillingClient().isReady()) {
                    initServiceConnection();
                    noticePayCallBack(PAY_FAILED, "not connect pay");
                    return;
                }

                sendPayEvent("step", "4");
                // Subscription products need the feature flag from the last successful setup.
                if (product.isSubProduct() && !mSupportSub) {
                    noticePayCallBack(PAY_FAILED, "not support Sub");
                    return;
                }

                // 是否有网络连接
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    noticePayCallBack(PAY_FAILED, "no network");
                    return;
                }

                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                    noticePayCallBack(PAY_FAILED, "no network");
                    return;
                }

                sendPayEvent("step", "5");
                payInSDK(product);
            }
        });
    }

    /**
     * Uses cached SKU details when present; otherwise it queries the single product id with the
     * type matching the product and pays with the first result, caching it for next time.
     */
    public void payInSDK(Product product) {
        try {
            SkuDetails skuDetails = ProductSystem.getSkuDetails(product.getProductId());
            if (skuDetails == null) {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(product.getProductId());
                requestDetail(
                        ids, product.isSubProduct() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP,
                        new DetailCallBack() {
                            @Override
                            public void shoppingDetail(List<SkuDetails> list, int code, String msg) {
                                if (code == BillingClient.BillingResponseCode.OK) {
                                    if (list != null && list.size() > 0) {
                                        ProductSystem.updateSkuDetails(list);
                                        // Only one id was requested, so the first entry is the
                                        // product being bought.
                                        payWithSkuDetails(product, list.get(0));
                                        return;
                                    }
                                    noticePayCallBack(PAY_FAILED, "no get googleSkuDetails");
                                } else {
                                    noticePayCallBack(PAY_FAILED, code + ":no get googleSkuDetails");
                                }
                            }
                        });
            } else {
                payWithSkuDetails(product, skuDetails);
            }
        } catch (Exception exception) {
            noticePayCallBack(PAY_FAILED, "pay failed");
        }
    }

    /**
     * An OK launch only means the purchase screen was shown. The product is parked in mPayInfoMap,
     * and the real outcome arrives later through mPurchasesUpdatedListener.
     */
    public void payWithSkuDetails(Product product, SkuDetails skuDetails) {
        sendPayEvent("step", "6");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = getBillingClient().launchBillingFlow(((Activity) mContext), flowParams);

        int response = billingResult.getResponseCode();

        sendPayEvent("step", "7");
        if (response == BillingClient.BillingResponseCode.OK) {
            mPayInfoMap.put(product.getShopItemId(), product);
        } else {
            // Response codes not listed below leave the message empty; noticePayCallBack replaces
            // only null with a default.
            String responseMsg = "";
            switch (response) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    responseMsg = "User pressed back or canceled a dialog";
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    responseMsg = "Network connection is down";
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    responseMsg = "Billing API version is not supported for the type requested";
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    responseMsg = "Requested product is not available for purchase";
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    responseMsg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    responseMsg = "Fatal error during the API action";
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    responseMsg = "Failure to purchase since item is already owned";
                    break;
            }
            // USER_CANCELED is 1 in the billing library, the same value as PAY_RE_SUCCESS, so it
            // is mapped to PAY_USER_CANCELED to reach onPayCancel instead of onPaySuccess.
            if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
                noticePayCallBack(PAY_USER_CANCELED, responseMsg);
            } else {
                noticePayCallBack(response, responseMsg);
            }
        }
    }

    /**
     * Takes a purchase JSON string and finds the product through the shopItemId in
     * developerPayload, or through productId when there is no payload. Any missing field or
     * unknown product ends the call silently. Non-consumable products are acknowledged and
     * consumable ones are consumed.
     */
    public static void consumePurchase(String purchase) {
        String purchaseToken = null;
        String time = null;
        int rawPurchaseState = -1;
        boolean consumable = false;

        try {
            JSONObject object = new JSONObject(purchase);
            purchaseToken = object.getString("purchaseToken");
            time = object.getString("purchaseTime");
            rawPurchaseState = object.getInt("purchaseState");

            String productId = object.getString("productId");
            Product product = null;
            if (object.has("developerPayload")) {
                String developerPayload = object.getString("developerPayload");
                JSONObject object2 = new JSONObject(developerPayload);
                String shopItemId = object2.getString("shopItemId");
                product = ProductSystem.getProductFromShopId(shopItemId);
            } else {
                product = ProductSystem.getProductFromProductId(productId);
            }

            consumable = product.isConsumable();
        } catch (Exception exception) {
            return;
        }
        // the raw JSON purchaseState 4 is a pending purchase, everything else is treated as purchased
        int purchaseState;
        if (rawPurchaseState == 4) {
            purchaseState = Purchase.PurchaseState.PENDING;
        } else {
            purchaseState = Purchase.PurchaseState.PURCHASED;
        }
        // OrderSystem marks the order as handled right away, without waiting for the asynchronous
        // acknowledge or consume result.
        GooglePay.getInstance().consumeProduct(purchaseToken, purchaseState, !consumable);
        OrderSystem.consumedOrder(mContext, time, !consumable);
    }

    /**
     * Only PURCHASED tokens are processed, so a pending purchase is left untouched. Acknowledge
     * keeps the purchase owned while consume removes it so it can be bought again, and either OK
     * result is passed to OrderSystem.restAcknowledged.
     */
    void consumeProduct(String purchaseToken, int purchaseState, boolean acknowledge) {
        if (Purchase.PurchaseState.PURCHASED == purchaseState) {
            if (acknowledge) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build();
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            OrderSystem.restAcknowledged(purchaseToken);
                        }
                    }
                });
            } else {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            OrderSystem.restAcknowledged(purchaseToken);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives every purchase result from the billing flow. Each purchased item is enriched with
     * product data, stored as an order and reported as PAY_SUCCESS, and all new orders are posted
     * together at the end.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                ArrayList<Order> orderList = new ArrayList<Order>(1);
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        sendPayEvent("step", "8");
                        String data = purchase.getOriginalJson();
                        Product product = null;
                        try {
                            JSONObject object = new JSONObject(data);
                            String productId = object.getString("productId");
                            // Prefers the product parked when its flow was launched, matched by
                            // product id, and falls back to the catalog for purchases not started
                            // here.
                            for (String shopId : mPayInfoMap.keySet()) {
                                Product value = mPayInfoMap.get(shopId);
                                if (productId.equals(value.getProductId())) {
                                    product = value;
                                    break;
                                }
                            }
                            if (product == null) {
                                product = ProductSystem.getProductFromProductId(productId);
                            }
                            // Removing the entry frees the shop item, and the added payload
                            // carries product and SKU information into the stored order.
                            if (product != null) {
                                if (mPayInfoMap.containsKey(product.getShopItemId())) {
                                    mPayInfoMap.remove(product.getShopItemId());
                                }
                                SkuDetails skuDetails = ProductSystem.getSkuDetails(product.getProductId());
                                data = OrderSystem.addDevelopPayloadMessage(product, data, skuDetails);
                            }
                        } catch (Exception e) {
                        }
                        // If enrichment threw, the raw purchase JSON is recorded instead. A null
                        // order means no success callback or analytics for that purchase.
                        Order order = OrderSystem.addNewOrder(data);
                        if (order != null) {
                            orderList.add(order);
                            getInstance().noticePayCallBack(PAY_SUCCESS, data);
                            sdkPurchaseTotalEvent(product);
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        getInstance().noticePayCallBack(PAY_USER_PENDING, "PendingOrderId:" + purchase.getOrderId());
                    } else {
                        getInstance().noticePayCallBack(PAY_FAILED, "code:UNSPECIFIED_STATE");
                    }
                }

                // Orders collected from one callback are sent in one batch and only when at least
                // one was created.
                if (orderList.size() > 0) {
                    OrderSystem.postOrders(mContext, orderList);
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                getInstance().noticePayCallBack(PAY_USER_CANCELED, "code:" + result.getDebugMessage());
            } else {
                getInstance().noticePayCallBack(PAY_FAILED, "pay_code:" + result.getResponseCode());
            }
        }
    };

    /**
     * With no listener set, nothing happens, not even the analytics events. Failures send the
     * message as an "error" event before onPayCancel or onPayFailed.
     */
    public void noticePayCallBack(int state, String msg) {
        if (mPayListener != null) {
            if (state == PAY_SUCCESS || state == PAY_RE_SUCCESS) {
                mPayListener.onPaySuccess(msg);
                if (state == PAY_SUCCESS) {
                    sendPayEvent("success", "success");
                } else {
                    sendPayEvent("success", "success_re");
                }
            } else {
                if (msg == null) {
                    msg = "unknown error";
                }
                sendPayEvent("error", msg);
                if (state == PAY_USER_CANCELED) {
                    mPayListener.onPayCancel();
                } else {
                    mPayListener.onPayFailed(msg);
                }
            }
        }
    }

    /**
     * Queries owned purchases of one type and keeps only PURCHASED ones; a non-OK response never
     * calls the listener. The params tag is returned unchanged so the listener can tell callers
     * apart.
     */
    private void getOwnedProducts_(boolean subs, TPPurchasesResponseListener listener, String params) {
        ArrayList<Purchase> tempList = new ArrayList<Purchase>();
        if (GooglePay.getInstance() == null || mContext == null) {
            return;
        }
        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder().setProductType(subs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).build();
        getBillingClient().queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (int i = 0; i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            tempList.add(purchase);
                        }
                    }
                    listener.onTPQueryPurchasesResponse(tempList, params);
                }
            }
        });
    }

    @Override
    public void onTPQueryPurchasesResponse(@NonNull List<Purchase> purchases, String params) {
        if (!TextUtils.isEmpty(params)) {
            if (TextUtils.equals(params, RESTORE_GOODS)) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    String originalJson = purchase.getOriginalJson();
                    if (originalJson.contains("acknowledged")) {
                        // A stored order matched by purchase time supplies its saved purchase
                        // data; otherwise the payload is rebuilt from the catalog product with the
                        // same id.
                        Order order = OrderSystem.getOrder(purchase.getPurchaseTime());
                        if (order != null) {
                            originalJson = order.purchaseData.toString();
                        } else {
                            Product product = null;
                            for (String shopId : ProductSystem.mProductMap.keySet()) {
                                Product value = ProductSystem.mProductMap.get(shopId);
                                for (String productId : purchase.getProducts()) {
                                    if (productId.equals(value.getProductId())) {

                                        product = value;
                                        SkuDetails skuDetails = ProductSystem.getSkuDetails(productId);
                                        originalJson = OrderSystem.addDevelopPayloadMessage(product, originalJson, skuDetails);
                                        break;
                                    }
                                }
                            }
                        }
                        // Purchases that OrderSystem says not to consume are reported as restored
                        // successes; the others are consumed or acknowledged only if not already
                        // acknowledged.
                        if (!OrderSystem.shouldConsume(originalJson)) {
                            noticePayCallBack(PAY_RE_SUCCESS, originalJson);
                        } else if (!purchase.isAcknowledged()) {
                            consumePurchase(originalJson);
                        }
                    } else {
                        // Here the raw JSON is used directly for consumption, and a stored order
                        // with status 0 is reported again as a restored success.
                        if (OrderSystem.shouldConsume(purchase.getOriginalJson())) {
                            try {
                                consumePurchase(purchase.getOriginalJson());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        Order order = OrderSystem.getOrder(purchase.getPurchaseTime());
                        if (order != null && order.status == 0) {
                            noticePayCallBack(PAY_RE_SUCCESS, order.purchaseData.toString());
                        }
                    }
                }
            } else if (TextUtils.equals(params, QUERY_SUBS_PRODUCTS)) {
                // 弃用
            }
        }
    }

    /**
     * Restores both subscriptions and in-app purchases, with results delivered to this instance
     * under the RESTORE_GOODS tag.
     */
    private void reStoreGoods() {
        getOwnedProducts_(true, this, RESTORE_GOODS);
        getOwnedProducts_(false, this, RESTORE_GOODS);
    }

    /**
     * Single-flight: a second call while one is pending is ignored. The body only carries the API
     * version 4, and the endpoint string goes through NetWorkHelper.log1 before the post.
     */
    public static void requestServerData() {
        if (SERVER_REQUESTING) {
            return;
        }
        SERVER_REQUESTING = true;

        sendPayEvent("request_server", "start");

        JSONObject data = new JSONObject();
        try {
            data.put("_cloudApiVersion", 4);
        } catch (Exception e) {
        }

        String url = "GnIK+FLFNHVeoxQGdUoHx0vtVMqTos8qaOijQ1zHp8XUDXM1Or0i1CNodfI=";
        if (mUseCnServer) {
            url = "9UkETo2qSln1cUDjdCDbKhUQPRp9Cew0qEJBVYpdWucqC6cblhzMXJ+vHnt2Cud0";
        }
        NetWorkHelper.makeHttpPostRequest(mContext, NetWorkHelper.log1(url), data, new NetWorkListener() {
            @Override
            public void onRequestSuccess(String info) {
                SERVER_REQUESTING = false;
                sendPayEvent("request_server", "success");

                // On success the config is stored before the listener hears about it, so
                // getServerData already returns the new data inside the callback.
                ProductSystem.setConfig(info);
                if (GooglePay.getInstance().mPayListener != null) {
                    GooglePay.getInstance().mPayListener.onSeverConfigDataSuccess(info);
                }
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                SERVER_REQUESTING = false;

                sendPayEvent("request_server", "failed");

                // On failure the previously saved config is reloaded and passed to the listener
                // together with the error message.
                ProductSystem.readConfig();
                String productInfoStr = ProductSystem.getConfig();
                if (GooglePay.getInstance().mPayListener != null) {
                    GooglePay.getInstance().mPayListener.onSeverConfigDataFailed(productInfoStr, msg);
                }

            }
        });
    }

    /**
     * Built lazily from mContext, so initPaySDK must have stored the context first. It routes
     * purchase results to mPurchasesUpdatedListener and enables pending purchases, so PENDING
     * states can arrive.
     */
    public BillingClient getBillingClient() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext)
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases().build();
        }
        return mBillingClient;
    }

    /**
     * Converts purchases to raw JSON strings. Any purchase without a developerPayload field gets
     * one added from the matching catalog product, and enrichment errors leave the original
     * string.
     */
    public ArrayList<String> changePurchaseListToString(List<Purchase> purchases) {
        ArrayList<String> ss = new ArrayList<String>();
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                String originalJson = purchase.getOriginalJson();
                if (!originalJson.contains("developerPayload")) {
                    try {
                        for (String shopId : ProductSystem.mProductMap.keySet()) {
                            Product value = ProductSystem.mProductMap.get(shopId);
                            for (String productId : purchase.getProducts()) {
                                if (productId.equals(value.getProductId())) {
                                    SkuDetails details = ProductSystem.getSkuDetails(value.getProductId());
                                    originalJson = OrderSystem.addDevelopPayloadMessage(value, originalJson, details);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ss.add(originalJson);
            }
        }
        return ss;
    }

    /**
     * Updates stored purchase totals after a success. Example: a stored total of 4.99 and a price
     * of 0.99 give 5.98, and a stored count of 2 gives 3. The new totals go to an analytics event
     * and to user properties, and any exception is swallowed.
     */
    public void sdkPurchaseTotalEvent(Product product) {
        if (product != null) {
            try {
                int purchaseCount = OrderSystem.getPayCount(mContext) + 1;

                SharedPreferencesUtils utils = new SharedPreferencesUtils(mContext, "user");
                float totalCount = utils.get("sdk_purchase_total", (float) 0);
                // The USD price is converted through BigDecimal to float, so the total accumulates
                // with float precision.
                totalCount += (new java.math.BigDecimal(product.getPriceUsd())).floatValue();
                utils.put("sdk_purchase_total", totalCount);
                utils.put("sdk_purchase_count", purchaseCount);
                utils.apply();

                Bundle bundle = product.getBaseBundle(ProductSystem.getSkuDetails(product.getProductId()));
                bundle.putInt("sdk_purchase_count", purchaseCount);
                AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success", bundle);

                // 统计数据
                JSONObject object = new JSONObject();
                object.put("sdk_purchase_sum", Float.valueOf(totalCount));
                object.put("sdk_purchase_count", purchaseCount);
                AnalyticsControl.setUserProperties(mContext, object);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Opens the store's subscription page for a shop item still waiting in mPayInfoMap. Items
     * whose purchase has already been matched were removed and are ignored.
     */
    public static void skipGooglePlayDetail(String shopItemId) {
        Product product = mPayInfoMap.get(shopItemId);
        if (product != null) {
            String productId = product.getProductId();
            String url = GOOGLE_URL + productId + "&package=" + mContext.getPackageName();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }

    // 得到自己的订单
    public void requestOwnOrder(Activity activity, String[] params) {
        // Delegates the own-order lookup to OrderSystem with the given Activity and parameters.
        OrderSystem.requestOwnOrder(activity, params);
    }
}
