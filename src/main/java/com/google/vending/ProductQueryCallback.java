package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.ProductSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public final class ProductQueryCallback implements GooglePay.DetailCallBack {
    public final ProductListCallback parent;

    public ProductQueryCallback(ProductListCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void shoppingDetail(List<SkuDetails> list, int responseCode, String msg) {
        GooglePay.sendPayEvent("request_google", "5");
        if (responseCode != 0) {
            GooglePay.sendPayEvent("request_google", "5.1:" + responseCode);
        }

        ProductSystem.updateSkuDetails(list);
        ArrayList<String> detailsJson = new ArrayList<>();
        Set entrycouInLine = ProductSystem.mSkuDetailsMap.entrySet();
        Iterator iterator = entrycouInLine.iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            SkuDetails skuDetails = (SkuDetails)entry.getValue();
            detailsJson.add(skuDetails.getOriginalJson());
        }

        GooglePay.sendPayEvent("request_google", "6");
        GooglePay.getInstance();
        GooglePay.cancelRequestTimeout();
        if (GooglePay.getPayListener() != null) {
            GooglePay.getPayListener().onRequestProducts(detailsJson);
        }

    }
}
