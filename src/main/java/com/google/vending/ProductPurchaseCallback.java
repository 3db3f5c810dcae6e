package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.Product;

import java.util.List;

public final class ProductPurchaseCallback implements GooglePay.SkuDetailsCallback {
    public final GooglePay pay;
    public final Product product;

    public ProductPurchaseCallback(GooglePay pay, Product product) {
        this.pay = pay;
        this.product = product;
    }

    @Override
    public final void onSkuDetails(List list, int responseCode) {
        if (responseCode == 0) {
            if (list != null && list.size() > 0) {
                List<SkuDetails> data = list;
                SkuCache.cacheDetails(data);
                GooglePay.launchBilling(pay, this.product, (SkuDetails) list.get(0));
            } else {
                GooglePay.notifyResult(pay, GooglePay.getFailCode(), "no get googleSkuDetails");
            }
        } else {
            GooglePay.notifyResult(pay, GooglePay.getFailCode(), responseCode + ":no get googleSkuDetails");
        }

    }


}
