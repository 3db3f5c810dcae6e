package com.google.vending;

import com.framework.pay.GooglePay;
import com.plugins.lib.base.NetWorkListener;

public final class ServerConfigListener implements NetWorkListener {
   @Override
   public final void onRequestFailed(int code, String msg) {
      GooglePay.finishServerRequest();
      GooglePay.logEvent("request_server", "failed");
      SkuCache.clear();
      String config = SkuCache.getConfigData();
      if (GooglePay.getListener(GooglePay.getInstance()) != null) {
         GooglePay.getListener(GooglePay.getInstance()).onSeverConfigDataFailed(config, msg);
      }

   }

   @Override
   public final void onRequestSuccess(String data) {
      GooglePay.finishServerRequest();
      GooglePay.logEvent("request_server", "success");
      SkuCache.saveConfig(data);
      if (GooglePay.getListener(GooglePay.getInstance()) != null) {
         GooglePay.getListener(GooglePay.getInstance()).onSeverConfigDataSuccess(data);
      }

   }
}
