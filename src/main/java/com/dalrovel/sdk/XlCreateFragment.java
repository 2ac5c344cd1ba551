package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Account registration in the game's root view (login subview 1); back returns to the startup
 * fragment.
 */
public class XlCreateFragment extends Fragment {
    static final String TAG = "XlCreateFragment";

    public static void instanceView(Activity activity, String tag) {
        XlStartupFragment.AddFragment(activity, new XlCreateFragment(), tag.isEmpty() ? TAG : tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity ac = getActivity();
        View view = XlLoginActivity.inflate(ac, "x_create");
        view.setClickable(true);
        XlCreateActivity.bind(ac, view, this::finish, () -> {
            finish();
            XlStartupFragment.instanceView(ac, "");
        });
        return view;
    }

    void finish() {
        XlUtil.hideSoftKeyboard(getActivity(), getView());
        if (getFragmentManager() != null)
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
