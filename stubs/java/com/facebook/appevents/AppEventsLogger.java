// Stand-in for Facebook App Events' AppEventsLogger: keeps each logged event with its value to
// sum and parameters in EVENTS (a run can read it) and logs it. A purchase is the event
// fb_mobile_purchase with the amount as its value and the currency as fb_currency.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** One logged event; valueToSum is null when none was given, params a copy (never null). */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        Event(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(new Event(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(new Event(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Event event = new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
        event.params.putString("fb_currency", currency.getCurrencyCode());
        log(event);
    }

    private static void log(Event event) {
        EVENTS.add(event);
        Log.i(TAG, "event: " + event.name + " value: " + event.valueToSum + " params: " + event.params);
    }
}
