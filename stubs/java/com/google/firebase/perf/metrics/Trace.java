// Stand-in for Firebase Performance Monitoring's Trace: a named span with attributes and counter
// metrics; once stopped it joins STOPPED_TRACES, where a run can read its attributes and metrics.
// The app sets attributes before start() and counts metrics only between start() and stop().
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
    private long m_StartMs;

    public Trace(String name) {
        m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    public synchronized void putAttribute(String name, String value) {
        m_Attributes.put(name, value);
    }

    public synchronized String getAttribute(String name) {
        return m_Attributes.get(name);
    }

    public synchronized void start() {
        m_StartMs = SystemClock.elapsedRealtime();
        Log.i(TAG, "trace start: " + m_Name + " attributes: " + m_Attributes);
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        m_Metrics.put(metricName, getLongMetric(metricName) + incrementBy);
    }

    public synchronized long getLongMetric(String metricName) {
        return m_Metrics.getOrDefault(metricName, 0L);
    }

    public synchronized void stop() {
        STOPPED_TRACES.add(this);
        Log.i(TAG, "trace stop: " + m_Name + " " + (SystemClock.elapsedRealtime() - m_StartMs) + " ms metrics: " + m_Metrics);
    }
}
