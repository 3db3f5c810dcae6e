/*
 * Counts elapsed time and retries each time it is called back. While products are pending and the
 * elapsed time passes the timeout, it delivers whatever details are cached. While retrying, it
 * reconnects the billing service after enough calls.
 */
package com.google.vending;

import com.android.billingclient.api.SkuDetails;
import com.framework.pay.GooglePay;
import com.framework.pay.ProductSystem;
import com.plugins.lib.base.OnCallBackListener;

import java.util.ArrayList;

public final class ProductRequestCallback implements OnCallBackListener {
    @Override
    public final void onCallBack(String result) {
        if (GooglePay.isProductsPending()) {
            GooglePay.increaseRequestTime();
            // Request took too long: hand over whatever details are already cached
            if (GooglePay.getElapsedTime() > GooglePay.getTimeout()) {
                GooglePay.sendPayEvent("request_google", "6.1");
                GooglePay.cancelRequestTimeout();

                if (GooglePay.getPayListener() != null) {
                    ArrayList<String> detailsJson = new ArrayList<>();
                    for (SkuDetails skuDetails : ProductSystem.mSkuDetailsMap.values()) {
                        detailsJson.add(skuDetails.getOriginalJson());
                    }

                    GooglePay.getPayListener().onRequestProducts(detailsJson);
                }
            }
        }

        if (GooglePay.isRetrying()) {
            GooglePay.increaseRetryCount();
            // The count must exceed 10, so the 11th counted call reconnects and resets the count
            // to 0.
            if (GooglePay.getRetryCount() > 10) {
                GooglePay.resetRetryCount();
                GooglePay.getInstance().initServiceConnection();
            }
        } else {
            // Outside a retry, the counter is held at 0.
            GooglePay.resetRetryCount();
        }

    }
}
