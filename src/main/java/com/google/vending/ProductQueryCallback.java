package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public final class ProductQueryCallback implements GooglePay.SkuDetailsCallback {
    public final ProductListCallback parent;

    public ProductQueryCallback(ProductListCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onSkuDetails(List<SkuDetails> list, int responseCode) {
        GooglePay.logEvent("request_google", "5");
        if (responseCode != 0) {
            GooglePay.logEvent("request_google", "5.1:" + responseCode);
        }

        SkuCache.cacheDetails(list);
        ArrayList<String> detailsJson = new ArrayList<>();
        Set entrycouInLine = SkuCache.details.entrySet();
        Iterator iterator = entrycouInLine.iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            SkuDetails skuDetails = (SkuDetails)entry.getValue();
            detailsJson.add(skuDetails.getOriginalJson());
        }

        GooglePay.logEvent("request_google", "6");
        GooglePay.getInstance();
        GooglePay.cancelRequestTimeout();
        if (GooglePay.getListener(GooglePay.getInstance()) != null) {
            GooglePay.getListener(GooglePay.getInstance()).onRequestProducts(detailsJson);
        }

    }
}
