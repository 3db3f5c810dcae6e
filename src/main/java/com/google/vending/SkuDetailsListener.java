/*
 * Adapts the billing library's details response to GooglePay.DetailCallBack. It passes on the
 * list, the response code and the debug message.
 */
package com.google.vending;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.framework.pay.GooglePay;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsListener implements SkuDetailsResponseListener {
   public final GooglePay pay;
   public final GooglePay.DetailCallBack callback;

   public SkuDetailsListener(GooglePay pay, GooglePay.DetailCallBack callback) {
      this.pay = pay;
      this.callback = callback;
   }

   @Override
   public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
      // A null list becomes an empty one, so callbacks such as ProductQueryCallback can use it
      // without a null check.
      if (skuDetailsList == null) {
         skuDetailsList = new ArrayList<>();
      }

      callback.shoppingDetail(skuDetailsList, billingResult.getResponseCode(), billingResult.getDebugMessage());
   }
}
