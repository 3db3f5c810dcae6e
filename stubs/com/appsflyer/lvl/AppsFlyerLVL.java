// Stand-in for AppsFlyer's licence verification library (com.appsflyer:lvl, not served here), which the real
// AppsFlyer SDK calls when it logs a purchase: see README.md. A licence check is not rebuilt: it always refuses.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {
    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new SecurityException("no licence server here: the check is refused"));
    }

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception exception);
    }
}
