// Stand-in for Firebase Performance Monitoring: makes the custom code traces (see Trace).
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    private static final FirebasePerformance s_Inst = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return s_Inst;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
