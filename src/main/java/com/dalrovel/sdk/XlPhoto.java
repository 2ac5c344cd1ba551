package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Saves a picture to the gallery and reports the outcome. Skeleton: saves nothing.
 */
public class XlPhoto {
    static final String TAG = "XlPhoto";
    static XlPhoto m_Inst = null;

    Activity m_MainAC = null;
    OnEventListener m_OnEventListener = null;

    public interface OnEventListener {
        void onEventCall(String name, String... values);
    }

    /** The one instance, bound to the latest activity. */
    public static XlPhoto getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlPhoto();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    public void SavePictureToAlbum(byte[] data) {
        Log.i(TAG, "SavePictureToAlbum " + (data == null ? 0 : data.length));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
