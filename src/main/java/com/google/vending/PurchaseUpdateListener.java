/*
 * Handles purchase updates from Play Billing. For each purchased item it finds the matching
 * Product, first among pending purchases and then in the catalog. It adds a developer payload,
 * records an order and notifies the pay callback. Pending and unknown states are reported one by
 * one. All new orders are posted to the server in one batch at the end.
 */
package com.google.vending;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.framework.pay.GooglePay;
import com.framework.pay.Order;
import com.framework.pay.OrderSystem;
import com.framework.pay.ProductSystem;
import com.framework.pay.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
   public final GooglePay pay;

   public PurchaseUpdateListener(GooglePay pay) {
      this.pay = pay;
   }

   @Override
   public final void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
         // Collects the orders created in this callback so they can be posted together after the
         // loop.
         ArrayList<Order> records = new ArrayList<>(1);

         for(int i = 0; i < purchases.size(); ++i) {
            String origin;
            Order record;
            Product product;
            if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
               GooglePay.sendPayEvent("step", "8");
               origin = purchases.get(i).getOriginalJson();
               product = null;

               try {
                  // The product id is read from the purchase's raw JSON; a parse error jumps to
                  // the empty catch with product still null.
                  String productId = (new JSONObject(origin)).getString("productId");
                  // Pending purchases are checked before the catalog, so the product the user
                  // actually started wins when both match.
                  for (String key : GooglePay.getPendingProducts().keySet()) {
                     Product pending = GooglePay.getPendingProducts().get(key);
                     if (productId.equals(pending.getProductId())) {
                        product = pending;
                        break;
                     }
                  }

                  if (product == null) {
                     product = ProductSystem.getProductFromProductId(productId);
                  }

                  if (product != null) {
                     // The pending entry is removed only once its purchase arrives, keyed by shop
                     // item id.
                     if (GooglePay.getPendingProducts().containsKey(product.getShopItemId())) {
                        GooglePay.getPendingProducts().remove(product.getShopItemId());
                     }

                     // If no product matches, origin stays as the raw purchase JSON without the
                     // extra payload.
                     origin = OrderSystem.addDevelopPayloadMessage(product, origin, ProductSystem.getSkuDetails(product.getProductId()));
                  }
               } catch (Exception e) {
               }

               // When addNewOrder returns null, this purchase gets no success callback and no
               // total event.
               record = OrderSystem.addNewOrder(origin);
               if (record != null) {
                  records.add(record);
                  GooglePay.getInstance().noticePayCallBack(GooglePay.getSuccessCode(), origin);
                  // Called even when product is null.
                  GooglePay.getInstance().sdkPurchaseTotalEvent(product);
               }
            } else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
               // A pending purchase is reported with its order id, and no order is recorded.
               GooglePay.getInstance().noticePayCallBack(GooglePay.getPendingCode(), "PendingOrderId:" + purchases.get(i).getOrderId());
            } else {
               GooglePay.getInstance().noticePayCallBack(GooglePay.getFailCode(), "code:UNSPECIFIED_STATE");
            }
         }

         // Skipped when nothing was recorded.
         if (records.size() > 0) {
            OrderSystem.postOrders(GooglePay.getContext(), records);
         }
      } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
         // A cancel reports the debug message; other failures report only the numeric response
         // code.
         GooglePay.getInstance().noticePayCallBack(GooglePay.getCancelCode(), "code:" + billingResult.getDebugMessage());
      } else {
         GooglePay.getInstance().noticePayCallBack(GooglePay.getFailCode(), "pay_code:" + billingResult.getResponseCode());
      }
   }
}
