package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * The terms and push consent view: OK reports event 1. Skeleton: shows nothing.
 */
public class XlAgreeView {
    static final String TAG = "XlAgreeView";
    static XlAgreeView m_Inst = null;

    Activity m_MainAC = null;
    OnEventListener m_OnEventListener = null;

    public interface OnEventListener {
        void onEventCall(int btnId, String... values);
    }

    /** The one instance, bound to the latest activity. */
    public static XlAgreeView getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlAgreeView();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    public void showAgreeView() {
        Log.i(TAG, "showAgreeView");
    }
}
