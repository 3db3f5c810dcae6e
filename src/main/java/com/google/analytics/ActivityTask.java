package com.google.analytics;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Sets the common event properties that need the activity; runs on its own thread, since the
 * advertising id may not be read on the main thread.
 */
public class ActivityTask implements Runnable {
    private final Activity activity;

    public ActivityTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Analytics.setLanguage(Analytics.getLocale());
        Analytics.setPackageName(activity.getPackageName());
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            if (info != null && info.getId() != null) {
                Analytics.setIdfa(info.getId());
            }
        } catch (Exception ignored) {
        }
    }
}
