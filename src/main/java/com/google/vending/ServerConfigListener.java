/*
 * Receives the result of the server config request. On success it stores the returned config; on
 * failure it falls back to the stored config. Either way it clears the request flag, logs the
 * result and informs the pay listener.
 */
package com.google.vending;

import com.framework.pay.GooglePay;
import com.framework.pay.ProductSystem;
import com.plugins.lib.base.NetWorkListener;

public final class ServerConfigListener implements NetWorkListener {
   @Override
   public final void onRequestFailed(int code, String msg) {
      GooglePay.finishServerRequest();
      GooglePay.sendPayEvent("request_server", "failed");
      // Loads the stored config before reading it, so the failure callback gets the last saved
      // data instead of nothing.
      ProductSystem.readConfig();
      String config = ProductSystem.getConfig();
      if (GooglePay.getPayListener() != null) {
         GooglePay.getPayListener().onSeverConfigDataFailed(config, msg);
      }

   }

   @Override
   public final void onRequestSuccess(String data) {
      GooglePay.finishServerRequest();
      GooglePay.sendPayEvent("request_server", "success");
      // Stored before the listener is told, so getConfig already returns the new data during the
      // callback.
      ProductSystem.setConfig(data);
      if (GooglePay.getPayListener() != null) {
         GooglePay.getPayListener().onSeverConfigDataSuccess(data);
      }

   }
}
