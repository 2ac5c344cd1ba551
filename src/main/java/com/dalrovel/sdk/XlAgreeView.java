package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

/**
 * The terms and push consent view over the game's root view (XlAccountAPI.m_ParentView, else the
 * activity's content): links to the terms (license) and the privacy policy (agreement) pages, a
 * push consent box (ticked while push is on), and OK, which turns push on or off as the box says
 * (JXLSDKMgr.OnEnablePush / OnDisablePush), closes the view and reports event 1.
 */
public class XlAgreeView extends XlOverlayView {
    static final String TAG = "XlAgreeView";
    static XlAgreeView m_Inst = null;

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
        if (m_MainAC == null)
            return;
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    void show() {
        inflate("x_agreeview");
        find("x_agreeview_term").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_LICENSE));
            }
        });
        find("x_agreeview_regulation").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_AGREEMENT));
            }
        });
        final CheckBox push = (CheckBox) find("x_agreeview_push");
        push.setChecked(JXLSDKMgr.IsPushEnable());
        find("x_agreeview_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (push.isChecked())
                    JXLSDKMgr.OnEnablePush();
                else
                    JXLSDKMgr.OnDisablePush();
                close();
                if (m_OnEventListener != null)
                    m_OnEventListener.onEventCall(1);
            }
        });
        open();
    }
}
