// Stand-in for Google Play services Tasks: the outcome of a call, a result or an exception. Every
// stand-in call finishes its Task before handing it out, so listeners run at once on the adding
// thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private TResult m_Result;
    private Exception m_Exception;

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

    public boolean isSuccessful() {
        return m_Exception == null;
    }

    public TResult getResult() {
        if (m_Exception != null) throw new RuntimeException(m_Exception);
        return m_Result;
    }

    public Exception getException() {
        return m_Exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The listener is dropped when the activity is destroyed. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return activity.isDestroyed() ? this : addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) listener.onSuccess(m_Result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) listener.onFailure(m_Exception);
        return this;
    }

    public void setResult(TResult result) {
        m_Result = result;
    }

    public void setException(Exception e) {
        m_Exception = e;
    }
}
