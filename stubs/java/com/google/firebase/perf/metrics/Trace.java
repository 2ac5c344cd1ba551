// Stand-in for Firebase Performance Monitoring's Trace: a named span with attributes and counter
// metrics. Metrics count only while it runs; once stopped it joins STOPPED_TRACES, where a run
// can read its attributes and metrics.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Trace {
    private static final String TAG = "FirebasePerformance";
    public static final List<Trace> STOPPED_TRACES = new CopyOnWriteArrayList<>();

    private final String m_Name;
    private final Map<String, String> m_Attributes = new HashMap<>();
    private final Map<String, Long> m_Metrics = new HashMap<>();
    private long m_StartMs = -1;
    private long m_StopMs = -1;

    public Trace(String name) {
        m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    public synchronized void putAttribute(String name, String value) {
        if (m_StopMs >= 0) return;
        m_Attributes.put(name, value);
    }

    public synchronized String getAttribute(String name) {
        return m_Attributes.get(name);
    }

    public synchronized void start() {
        if (m_StartMs >= 0) {
            Log.i(TAG, "trace already started: " + m_Name);
            return;
        }
        m_StartMs = SystemClock.elapsedRealtime();
        Log.i(TAG, "trace start: " + m_Name + " attributes: " + m_Attributes);
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        if (m_StartMs < 0 || m_StopMs >= 0) {
            Log.i(TAG, "trace not running, metric ignored: " + m_Name + "/" + metricName);
            return;
        }
        m_Metrics.put(metricName, getLongMetric(metricName) + incrementBy);
    }

    /** 0 for a metric never incremented. */
    public synchronized long getLongMetric(String metricName) {
        Long value = m_Metrics.get(metricName);
        return value == null ? 0 : value;
    }

    public synchronized void stop() {
        if (m_StartMs < 0 || m_StopMs >= 0) {
            Log.i(TAG, "trace not running: " + m_Name);
            return;
        }
        m_StopMs = SystemClock.elapsedRealtime();
        STOPPED_TRACES.add(this);
        Log.i(TAG, "trace stop: " + m_Name + " " + (m_StopMs - m_StartMs) + " ms metrics: " + m_Metrics);
    }
}
