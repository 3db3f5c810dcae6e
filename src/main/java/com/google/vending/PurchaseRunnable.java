/*
 * Runs the checks before a purchase: a billing connection, subscription support for subscription
 * products, and an available network. Only when all pass does it start the purchase in the SDK;
 * every failure is reported through the pay callback with the fail code.
 */
package com.google.vending;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.framework.pay.GooglePay;
import com.framework.pay.Product;

public final class PurchaseRunnable implements Runnable {
   public final GooglePay pay;
   public final Product product;

   public PurchaseRunnable(GooglePay pay, Product product) {
      this.pay = pay;
      this.product = product;
   }

   @Override
   public final void run() {
      if (!pay.getBillingClient().isReady()) {
         // Starts a reconnect but still fails this purchase at once; the caller has to try again.
         pay.initServiceConnection();
         pay.noticePayCallBack(GooglePay.getFailCode(), "not connect pay");
      } else {
         GooglePay.sendPayEvent("step", "4");
         if (this.product.isSubProduct() && !GooglePay.isSubsSupported(pay)) {
            pay.noticePayCallBack(GooglePay.getFailCode(), "not support Sub");
         } else {
            // Assumes the static context is set; the service lookup goes through it.
            ConnectivityManager connectivityManager = (ConnectivityManager) GooglePay.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
               pay.noticePayCallBack(GooglePay.getFailCode(), "no network");
            } else {
               NetworkInfo info = connectivityManager.getActiveNetworkInfo();
               // A network that exists but is not available counts the same as no network.
               if (info != null && info.isAvailable()) {
                  GooglePay.sendPayEvent("step", "5");
                  pay.payInSDK(this.product);
               } else {
                  pay.noticePayCallBack(GooglePay.getFailCode(), "no network");
               }
            }
         }
      }
   }
}
