/*
 * Hosts an XlWebViewImp page as a fragment placed through XlStartupFragment. instanceView packs
 * the url, UI type and fakeUA flag into the fragment's arguments. onCreateView reads them back to
 * build the page, so a re-created fragment gets the same page. The page's close callback removes
 * the fragment, and onDestroy releases the web view.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Web page in the game's root view (XlAccountAPI.m_ParentView); fakeUA sets a desktop user agent.
 */
public class XlWebViewFragment extends Fragment {
    static final String TAG = "XlWebViewFragment";
    /**
     * There is one page per fragment instance. It holds the web view from onCreateView until
     * onDestroy.
     */
    XlWebViewImp m_Imp = new XlWebViewImp();

    public static void instanceView(Activity _kActivity, String _kUrl, XlWebViewImp.EUITYPE _eUIType) {
        // This overload keeps the web view's own user agent (fakeUA false).
        instanceView(_kActivity, _kUrl, _eUIType, false);
    }

    public static void instanceView(Activity _kActivity, String _kUrl, XlWebViewImp.EUITYPE _eUIType, boolean _bFakeUA) {
        XlWebViewFragment kFragment = new XlWebViewFragment();
        Bundle kArgs = new Bundle();
        kArgs.putString("weburl", _kUrl);
        kArgs.putSerializable("ui_type", _eUIType);
        kArgs.putBoolean("fakeUA", _bFakeUA);
        // Values go into arguments rather than fields because Android restores arguments when it
        // re-creates a fragment.
        kFragment.setArguments(kArgs);
        XlStartupFragment.AddFragment(_kActivity, kFragment, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle kArgs = getArguments();
        return m_Imp.onCreate(getActivity(), kArgs.getString("weburl"), (XlWebViewImp.EUITYPE) kArgs.getSerializable("ui_type"),
                kArgs.getBoolean("fakeUA"), new Runnable() {
                    @Override
                    public void run() {
                        // The page runs this at most once, because its close clears the callback
                        // before running it.
                        finish();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the fragment's own teardown, and m_Imp drops its
        // reference to it.
        m_Imp.onDestroy();
    }

    public void finish() {
        XlStartupFragment.RemoveFragment(this);
    }
}
