// Stand-in for Facebook's AppEventsLogger (not served here): see README.md.
// Sends nothing: it keeps each event it is given (its parameters sorted by name), so a run can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, Bundle params) {
        keep(name, null, params);
    }

    public void logEvent(String name, double valueToSum, Bundle params) {
        keep(name, String.valueOf(valueToSum), params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        keep("fb_mobile_purchase", amount.toPlainString() + " " + currency.getCurrencyCode(), params);
    }

    private static synchronized void keep(String name, String value, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (value != null) {
            event.append(' ').append(value);
        }
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        events.add(event.toString());
    }
}
