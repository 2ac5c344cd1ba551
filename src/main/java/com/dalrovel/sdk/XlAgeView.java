package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * The age view: picking a birth year reports event 1 (webUrl, year). Skeleton: shows nothing.
 */
public class XlAgeView {
    static final String TAG = "XlAgeView";
    static XlAgeView m_Inst = null;

    Activity m_MainAC = null;
    OnEventListener m_OnEventListener = null;

    public interface OnEventListener {
        void onEventCall(int btnId, String... values);
    }

    /** The one instance, bound to the latest activity. */
    public static XlAgeView getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlAgeView();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    public void showAgeView(String lastDate, String hint, String title, String content) {
        Log.i(TAG, "showAgeView " + lastDate);
    }
}
