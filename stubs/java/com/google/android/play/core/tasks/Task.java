// Stand-in for Play Core Tasks: the outcome of a Play Core call. The stand-in calls cannot fail
// and finish their Task with its result before handing it out, so listeners run at once on the
// adding thread.
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT m_Result;

    private Task(ResultT result) {
        m_Result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return m_Result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    /** Never called back: the task did not fail. */
    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
