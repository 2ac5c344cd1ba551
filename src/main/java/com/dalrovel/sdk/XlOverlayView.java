package com.dalrovel.sdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * What XlAgeView and XlAgreeView share: a layout laid over the game's root view
 * (XlAccountAPI.m_ParentView, else the activity's content), one at a time.
 */
abstract class XlOverlayView {
    Activity m_MainAC = null;
    ViewGroup m_RootView = null;
    View m_View = null;

    /** Inflates the layout, in place of the open one; open() then lays it over the root view. */
    void inflate(String layout) {
        close();
        m_RootView = XlAccountAPI.m_ParentView != null ? XlAccountAPI.m_ParentView : (ViewGroup) m_MainAC.findViewById(android.R.id.content);
        m_View = LayoutInflater.from(m_MainAC).inflate(XlUtil.GetResourseIdByName(m_MainAC, "layout", layout), m_RootView, false);
    }

    void open() {
        m_RootView.addView(m_View);
    }

    View find(String id) {
        return m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", id));
    }

    void close() {
        if (m_View != null && m_RootView != null)
            m_RootView.removeView(m_View);
        m_View = null;
    }
}
