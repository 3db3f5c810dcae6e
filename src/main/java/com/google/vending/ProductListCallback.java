package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;

import java.util.List;

public final class ProductListCallback implements GooglePay.SkuDetailsCallback {
    @Override
    public final void onSkuDetails(List<SkuDetails> list, int responseCode) {
        SkuCache.cacheDetails(list);

        GooglePay.logEvent("request_google", "4");
        if (responseCode != 0) {
            GooglePay.logEvent("request_google", "4.1:" + responseCode);
        }

        GooglePay.querySkuDetails(GooglePay.getInstance(), SkuCache.getSubscriptionIds(), "subs", new ProductQueryCallback(this));
    }
}
