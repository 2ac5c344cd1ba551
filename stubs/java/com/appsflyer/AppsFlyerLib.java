// Stand-in for the AppsFlyer SDK's AppsFlyerLib: init keeps the dev key, start starts the SDK,
// and logEvent keeps each in-app event with its values in `events` (a run can read it) and logs
// it. Until init and start, the SDK sends nothing, so events are dropped.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib s_Inst = new AppsFlyerLib();

    /** One logged event; values is a copy of the given map (empty when none was given). */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();
    public volatile String devKey;
    public volatile boolean started;

    public static AppsFlyerLib getInstance() {
        return s_Inst;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        Log.i(TAG, "init, dev key " + key);
        return this;
    }

    public void start(Context context) {
        started = devKey != null && !devKey.isEmpty();
        Log.i(TAG, started ? "started" : "start without a dev key: not started");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!started) {
            Log.i(TAG, "not started, event dropped: " + eventName);
            return;
        }
        events.add(new Event(eventName, eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues)));
        Log.i(TAG, "event: " + eventName + " values: " + eventValues);
    }
}
