package com.plugins.lib.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls a listener back once a second on the main thread, for as long as the app runs.
 */
public class TimerTools {
    public static final String TIMER_NAME = "TimerTools";
    private static final long INTERVAL_MS = 1000;

    public static void startTimer(final OnCallBackListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCallBack(TIMER_NAME);
                handler.postDelayed(this, INTERVAL_MS);
            }
        }, INTERVAL_MS);
    }
}
