// Stand-in for Firebase Crashlytics: keeps the custom keys in a public field a run can read, and
// logs them with the user id and the recorded non-fatal exceptions.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics s_Inst = new FirebaseCrashlytics();

    public final Map<String, String> customKeys = new ConcurrentHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return s_Inst;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }

    /** A null value is kept as "". */
    public void setCustomKey(String key, String value) {
        customKeys.put(key, value == null ? "" : value);
        Log.i(TAG, "key: " + key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        Log.i(TAG, "non-fatal: " + throwable);
    }
}
