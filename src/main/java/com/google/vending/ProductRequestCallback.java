package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.ProductSystem;
import com.plugins.lib.base.OnCallBackListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public final class ProductRequestCallback implements OnCallBackListener {
    @Override
    public final void onCallBack(String result) {
        if (GooglePay.isProductsPending()) {
            GooglePay.increaseRequestTime();
            // Request took too long: hand over whatever details are already cached
            if (GooglePay.getElapsedTime() > GooglePay.getTimeout()) {
                GooglePay.sendPayEvent("request_google", "6.1");
                GooglePay.getInstance();
                GooglePay.cancelRequestTimeout();

                if (GooglePay.getPayListener() != null) {
                    ArrayList<String> detailsJson = new ArrayList<>();
                    Set entrycouInLine = ProductSystem.mSkuDetailsMap.entrySet();
                    Iterator iterator = entrycouInLine.iterator();

                    while (iterator.hasNext()) {
                        Entry entry = (Entry) iterator.next();
                        SkuDetails skuDetails = (SkuDetails) entry.getValue();
                        detailsJson.add(skuDetails.getOriginalJson());
                    }

                    GooglePay.getPayListener().onRequestProducts(detailsJson);
                }
            }
        }

        if (GooglePay.isRetrying()) {
            GooglePay.increaseRetryCount();
            if (GooglePay.getRetryCount() > 10) {
                GooglePay.resetRetryCount();
                GooglePay.getInstance().initServiceConnection();
            }
        } else {
            GooglePay.resetRetryCount();
        }

    }
}
