/*
 * Final step of the product request chain, after the subscription lookup. It caches the
 * subscription details, gathers the raw JSON of every cached detail and hands that list to the pay
 * listener.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.ProductSystem;

import java.util.ArrayList;
import java.util.List;

public final class ProductQueryCallback implements GooglePay.DetailCallBack {
    public final ProductListCallback parent;

    public ProductQueryCallback(ProductListCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void shoppingDetail(List<SkuDetails> list, int responseCode, String msg) {
        GooglePay.sendPayEvent("request_google", "5");
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            GooglePay.sendPayEvent("request_google", "5.1:" + responseCode);
        }

        ProductSystem.updateSkuDetails(list);
        ArrayList<String> detailsJson = new ArrayList<>();
        // The map holds the entries cached by both lookups in the chain, so the in-app and
        // subscription details go out together.
        for (SkuDetails skuDetails : ProductSystem.mSkuDetailsMap.values()) {
            detailsJson.add(skuDetails.getOriginalJson());
        }

        GooglePay.sendPayEvent("request_google", "6");
        // Cancelled before delivery, the same as the timeout path in ProductRequestCallback does
        // before it delivers the cached list.
        GooglePay.cancelRequestTimeout();
        if (GooglePay.getPayListener() != null) {
            GooglePay.getPayListener().onRequestProducts(detailsJson);
        }

    }
}
