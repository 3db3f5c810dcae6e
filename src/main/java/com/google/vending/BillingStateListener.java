package com.google.vending;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.framework.pay.GooglePay;

public final class BillingStateListener implements BillingClientStateListener {
    public final GooglePay pay;

    public BillingStateListener(GooglePay pay) {
       this.pay = pay;
    }

   @Override
   public final void onBillingSetupFinished(@NonNull BillingResult billingResult) {
      GooglePay.cancelRequestTimeout();
      if (GooglePay.isInitPending()) {
         GooglePay.clearInitPending();
         GooglePay.setDisconnected(false);
         if (billingResult.getResponseCode() == 0) {
            GooglePay.logEvent("init_google", "success");
            GooglePay.setSubsSupported(pay, false);

            try {
               BillingResult result = GooglePay.getBillingClient(pay).isFeatureSupported("subscriptions");
               if (result.getResponseCode() == 0) {
                  GooglePay.setSubsSupported(pay, true);
               }
            } catch (Exception ignored) {
            }
         }
         else {
            GooglePay.logEvent("init_google", "failed:" + billingResult.getResponseCode());
         }
      }

      if (GooglePay.isRequestPending()) {
         GooglePay.clearRequestPending();
         GooglePay.logEvent("request_google", "2.2");
         GooglePay.cancelRequestTimeout();
      }

   }

   @Override
   public final void onBillingServiceDisconnected() {
      GooglePay.cancelRequestTimeout();
      if (GooglePay.isConnected()) {
         GooglePay.clearConnected();
         if (!GooglePay.isRetrying() && GooglePay.getContext() != null) {
            GooglePay.setDisconnected(true);
         }

         GooglePay.logEvent("init_google", "disconnected");
      }

   }
}
