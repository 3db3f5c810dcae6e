/*
 * Handles the details lookup made for a single purchase. With an OK response and at least one
 * result, it caches the details and starts the purchase; otherwise it reports failure through the
 * pay callback.
 */
package com.google.vending;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.ProductSystem;
import com.framework.pay.Product;

import java.util.List;

public final class ProductPurchaseCallback implements GooglePay.DetailCallBack {
    public final GooglePay pay;
    public final Product product;

    public ProductPurchaseCallback(GooglePay pay, Product product) {
        this.pay = pay;
        this.product = product;
    }

    @Override
    public final void shoppingDetail(List<SkuDetails> list, int responseCode, String msg) {
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (list != null && list.size() > 0) {
                ProductSystem.updateSkuDetails(list);
                // Only the first returned detail is used; any others are just cached.
                pay.payWithSkuDetails(this.product, list.get(0));
            } else {
                // An OK response with an empty list fails without a response code, unlike the
                // branch below.
                pay.noticePayCallBack(GooglePay.getFailCode(), "no get googleSkuDetails");
            }
        } else {
            pay.noticePayCallBack(GooglePay.getFailCode(), responseCode + ":no get googleSkuDetails");
        }

    }


}
