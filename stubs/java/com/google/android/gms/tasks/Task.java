// Stand-in for Google Play services Tasks: the outcome of work that finishes once, with a result
// or an exception. Listeners added to a finished task run at once on the adding thread; those
// added before run on the thread that completes it, in the order they were added.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean m_bComplete;
    private TResult m_Result;
    private Exception m_Exception;
    private final List<Runnable> m_Waiting = new ArrayList<>();

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }

    public synchronized boolean isSuccessful() {
        return m_bComplete && m_Exception == null;
    }

    public synchronized TResult getResult() {
        if (!m_bComplete) throw new IllegalStateException("Task is not yet complete");
        if (m_Exception != null) throw new RuntimeException(m_Exception);
        return m_Result;
    }

    public synchronized Exception getException() {
        return m_Exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    /** The listener is dropped when the activity is destroyed before the task finishes. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return whenDone(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful()) listener.onSuccess(m_Result);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (!isSuccessful()) listener.onFailure(m_Exception);
        });
    }

    public void setResult(TResult result) {
        finish(result, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult result, Exception e) {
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

    private Task<TResult> whenDone(Runnable r) {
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
