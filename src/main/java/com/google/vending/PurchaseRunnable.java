package com.google.vending;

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
      if (!GooglePay.getBillingClient(pay).isReady()) {
         GooglePay.startConnection(pay);
         GooglePay.notifyResult(pay, GooglePay.getFailCode(), "not connect pay");
      } else {
         GooglePay.logEvent("step", "4");
         if (this.product.isSubs() && !GooglePay.isSubsSupported(pay)) {
            GooglePay.notifyResult(pay, GooglePay.getFailCode(), "not support Sub");
         } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) GooglePay.getContext().getSystemService("connectivity");
            if (connectivityManager == null) {
               GooglePay.notifyResult(pay, GooglePay.getFailCode(), "no network");
            } else {
               NetworkInfo info = connectivityManager.getActiveNetworkInfo();
               if (info != null && info.isAvailable()) {
                  GooglePay.logEvent("step", "5");
                  GooglePay.startPurchase(pay, this.product);
               } else {
                  GooglePay.notifyResult(pay, GooglePay.getFailCode(), "no network");
               }
            }
         }
      }
   }
}
