// Stand-in for Play Core Tasks: the outcome of a Play Core call, finished once with a result or
// an exception. Listeners added to a finished task run at once; those added before run on the
// thread that completes it.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT> {
    private boolean m_bComplete;
    private ResultT m_Result;
    private Exception m_Exception;
    private final List<Runnable> m_Waiting = new ArrayList<>();

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.finish(result, null);
        return task;
    }

    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.finish(null, e);
        return task;
    }

    public synchronized boolean isSuccessful() {
        return m_bComplete && m_Exception == null;
    }

    public synchronized ResultT getResult() {
        if (!m_bComplete) throw new IllegalStateException("Task is not yet complete");
        if (m_Exception != null) throw new RuntimeException(m_Exception);
        return m_Result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (!isSuccessful()) listener.onFailure(m_Exception);
        });
    }

    private void finish(ResultT result, Exception e) {
        List<Runnable> waiting;
        synchronized (this) {
            if (m_bComplete) throw new IllegalStateException("Task is already complete");
            m_bComplete = true;
            m_Result = result;
            m_Exception = e;
            waiting = new ArrayList<>(m_Waiting);
            m_Waiting.clear();
        }
        for (Runnable r : waiting) r.run();
    }

    private Task<ResultT> whenDone(Runnable r) {
        synchronized (this) {
            if (!m_bComplete) {
                m_Waiting.add(r);
                return this;
            }
        }
        r.run();
        return this;
    }
}
