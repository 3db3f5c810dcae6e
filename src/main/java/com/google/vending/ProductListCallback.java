/*
 * First step of the product request chain. It caches the in-app details, logs progress, then
 * queries the subscription ids with a ProductQueryCallback that finishes the chain.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.ProductSystem;

import java.util.List;

public final class ProductListCallback implements GooglePay.DetailCallBack {
    @Override
    public final void shoppingDetail(List<SkuDetails> list, int responseCode, String msg) {
        // Details are cached even when the response is not OK; in that case the list may be the
        // empty list supplied by SkuDetailsListener.
        ProductSystem.updateSkuDetails(list);

        GooglePay.sendPayEvent("request_google", "4");
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            GooglePay.sendPayEvent("request_google", "4.1:" + responseCode);
        }

        GooglePay.getInstance().requestDetail(ProductSystem.getSubProductId(), BillingClient.SkuType.SUBS, new ProductQueryCallback(this));
    }
}
