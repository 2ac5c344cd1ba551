// Stand-in for Firebase Crashlytics: keeps the user id, the custom keys and the recorded
// non-fatal exceptions in public fields a run can read, and logs them.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics s_Inst = new FirebaseCrashlytics();

    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
    public final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    public volatile String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return s_Inst;
    }

    public void setUserId(String id) {
        userId = id == null ? "" : id;
        Log.i(TAG, "user id: " + userId);
    }

    /** A null value is kept as "". */
    public void setCustomKey(String key, String value) {
        customKeys.put(key, value == null ? "" : value);
        Log.i(TAG, "key: " + key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        Log.i(TAG, "non-fatal: " + throwable);
    }
}
