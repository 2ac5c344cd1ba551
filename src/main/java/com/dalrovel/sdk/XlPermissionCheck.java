package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Runtime permissions: id 1000 for the startup set, 1001 for one request; values[0] is
 * "<name>:<result>". Skeleton: asks nothing, reports nothing.
 */
public class XlPermissionCheck {
    static final String TAG = "XlPermissionCheck";
    static XlPermissionCheck m_Inst = null;

    Activity m_MainAC = null;
    OnEventListener m_OnEventListener = null;

    public interface OnEventListener {
        void onEventCall(int id, String... values);
    }

    /** The one instance, bound to the latest activity. */
    public static XlPermissionCheck getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlPermissionCheck();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    public void StartupPermission() {
        Log.i(TAG, "StartupPermission");
    }

    public void RequestPermission(String permission) {
        Log.i(TAG, "RequestPermission " + permission);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
