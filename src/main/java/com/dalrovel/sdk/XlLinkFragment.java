/*
 * Shows the link screen as a fragment added through XlStartupFragment, and tracks the current one
 * in m_Inst. instanceView finishes the previous fragment before adding a new one. onDestroy and
 * finish clear m_Inst only while it still points at this fragment, so a replaced fragment being
 * destroyed cannot null out its successor.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts XlLinkImp in the game's root view (login subview 1).
 */
public class XlLinkFragment extends Fragment {
    static final String TAG = "XlLinkFragment";
    static XlLinkFragment m_Inst = null;
    /**
     * Only view creation, destruction and results reach XlLinkImp here; unlike XlLinkActivity,
     * this host forwards no start, resume, pause, stop or back calls.
     */
    XlLinkImp m_Imp = new XlLinkImp();

    /** Shows a new link fragment; the tag defaults to the class name. */
    public static void instanceView(Activity activity, String tag) {
        if (m_Inst != null)
            m_Inst.finish();
        // m_Inst is set before the fragment is added, so getInstance returns it even before its
        // view exists.
        m_Inst = new XlLinkFragment();
        // tag must not be null, because isEmpty is called on it.
        XlStartupFragment.AddFragment(activity, m_Inst, tag.isEmpty() ? TAG : tag);
    }

    public static XlLinkFragment getInstance() {
        return m_Inst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return m_Imp.onCreate(getActivity(), savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_Imp.onViewCreated(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_Imp.onDestroy();
        if (m_Inst == this)
            m_Inst = null;
    }

    public void finish() {
        if (m_Inst == this)
            m_Inst = null;
        // m_Inst is cleared before the removal, so getInstance stops returning this fragment right
        // away.
        XlStartupFragment.RemoveFragment(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_Imp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_Imp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
