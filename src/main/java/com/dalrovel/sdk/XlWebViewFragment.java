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
    XlWebViewImp m_Imp = new XlWebViewImp();

    public static void instanceView(Activity activity, String url, XlWebViewImp.EUITYPE uiType) {
        instanceView(activity, url, uiType, false);
    }

    public static void instanceView(Activity activity, String url, XlWebViewImp.EUITYPE uiType, boolean fakeUA) {
        XlWebViewFragment fragment = new XlWebViewFragment();
        Bundle args = new Bundle();
        args.putString("weburl", url);
        args.putSerializable("ui_type", uiType);
        args.putBoolean("fakeUA", fakeUA);
        fragment.setArguments(args);
        XlStartupFragment.AddFragment(activity, fragment, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        return m_Imp.onCreate(getActivity(), args.getString("weburl"), (XlWebViewImp.EUITYPE) args.getSerializable("ui_type"),
                args.getBoolean("fakeUA"), this::finish);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_Imp.onDestroy();
    }

    public void finish() {
        XlStartupFragment.RemoveFragment(this);
    }
}
