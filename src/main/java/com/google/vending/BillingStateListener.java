/*
 * Receives Play Billing connection callbacks and records the outcome in GooglePay's static state.
 * When a connection finishes and an init is pending, it reports success or failure and checks
 * whether subscriptions are supported. A deferred product request is then replayed. On disconnect
 * it clears the connected flag and, unless a retry is running, marks the client as disconnected.
 */
package com.google.vending;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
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
      // Cleared on both callbacks, so the initializing flag always ends whatever the result.
      GooglePay.finishInitializing();
      if (GooglePay.isInitPending()) {
         GooglePay.clearInitPending();
         GooglePay.setDisconnected(false);
         if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GooglePay.sendPayEvent("init_google", "success");
            // Set to false before probing, so a failed or throwing feature check leaves
            // subscriptions unsupported.
            GooglePay.setSubsSupported(pay, false);

            try {
               BillingResult result = pay.getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
               if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                  GooglePay.setSubsSupported(pay, true);
               }
            } catch (Exception ignored) {
            }
         }
         else {
            GooglePay.sendPayEvent("init_google", "failed:" + billingResult.getResponseCode());
         }
      }

      // Runs outside the init branch, so a pending product request is replayed even when setup
      // failed.
      if (GooglePay.isRequestPending()) {
         GooglePay.clearRequestPending();
         GooglePay.sendPayEvent("request_google", "2.2");
         GooglePay.requestProducts();
      }

   }

   @Override
   public final void onBillingServiceDisconnected() {
      GooglePay.finishInitializing();
      if (GooglePay.isConnected()) {
         GooglePay.clearConnected();
         // Marked disconnected only when no retry is in progress and a context is set.
         if (!GooglePay.isRetrying() && GooglePay.getContext() != null) {
            GooglePay.setDisconnected(true);
         }

         GooglePay.sendPayEvent("init_google", "disconnected");
      }

   }
}
