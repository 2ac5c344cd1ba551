// Stand-in for Firebase Analytics: keeps every logged event with its parameters and the user
// properties in public fields a run can read, and logs them with the user id and the switches.
// While collection is disabled, events are dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics s_Inst = new FirebaseAnalytics();

    /** One logged event; params is a copy of the given Bundle, or null when none was given. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();
    private volatile boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return s_Inst;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        Log.i(TAG, "session timeout: " + milliseconds + " ms");
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.i(TAG, "collection disabled, event dropped: " + name);
            return;
        }
        events.add(new Event(name, params == null ? null : new Bundle(params)));
        Log.i(TAG, "event: " + name + " params: " + params);
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }

    /** A null value clears the property. */
    public void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
        Log.i(TAG, "user property: " + name + " = " + value);
    }
}
