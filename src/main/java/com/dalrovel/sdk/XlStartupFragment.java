package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts XlStartupImp in the game's root view (login subview 1).
 */
public class XlStartupFragment extends Fragment {
    static final String TAG = "XlStartupFragment";
    static XlStartupFragment m_Inst = null;
    XlStartupImp m_Imp = new XlStartupImp();

    /** Shows a new startup fragment; the tag defaults to the class name. */
    public static void instanceView(Activity activity, String tag) {
        if (m_Inst != null)
            m_Inst.finish();
        m_Inst = new XlStartupFragment();
        AddFragment(activity, m_Inst, tag.isEmpty() ? TAG : tag);
    }

    public static XlStartupFragment getInstance() {
        return m_Inst;
    }

    /** Adds the fragment to XlAccountAPI.m_ParentView, or to the activity's content. */
    static void AddFragment(Activity activity, Fragment fragment, String tag) {
        XlAccountAPI.setNowFragmentTAG(tag);
        activity.getFragmentManager().beginTransaction().add(ContainerId(), fragment, tag).commitAllowingStateLoss();
    }

    /** The id of the game's root view XlAccountAPI.m_ParentView (given one if it has none), else the content's. */
    static int ContainerId() {
        ViewGroup parent = XlAccountAPI.m_ParentView;
        if (parent == null)
            return android.R.id.content;
        if (parent.getId() == View.NO_ID)
            parent.setId(View.generateViewId());
        return parent.getId();
    }

    /** Removes a shown fragment from its activity. */
    static void RemoveFragment(Fragment fragment) {
        if (fragment.getFragmentManager() != null)
            fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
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
        RemoveFragment(this);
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
