// Stand-in for Firebase Remote Config: SERVER_VALUES plays the console (a run fills it); fetch
// copies those values, activate makes the fetched copy the one the getters read.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    public static final Map<String, String> SERVER_VALUES = new ConcurrentHashMap<>();
    private static final FirebaseRemoteConfig s_Inst = new FirebaseRemoteConfig();

    private Map<String, String> m_Fetched;
    private Map<String, String> m_Active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return s_Inst;
    }

    /** The stand-in keeps no cache, so every fetch reads the server values. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        m_Fetched = new HashMap<>(SERVER_VALUES);
        Log.i(TAG, "fetched " + m_Fetched.size() + " values");
        return Task.forResult(null);
    }

    /** True when a fetched set was waiting and is now active, false when nothing new was fetched. */
    public synchronized Task<Boolean> activate() {
        if (m_Fetched == null) return Task.forResult(false);
        m_Active = m_Fetched;
        m_Fetched = null;
        return Task.forResult(true);
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : m_Active.keySet()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        return keys;
    }

    /** "1", "true", "t", "yes", "y" and "on" (any case) read as true; anything else, or no value, false. */
    public synchronized boolean getBoolean(String key) {
        String value = m_Active.get(key);
        return value != null && value.toLowerCase(Locale.ROOT).matches("1|true|t|yes|y|on");
    }

    /** "" when the key has no active value. */
    public synchronized String getString(String key) {
        String value = m_Active.get(key);
        return value == null ? "" : value;
    }
}
