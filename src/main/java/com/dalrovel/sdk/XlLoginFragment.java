package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Account and password login in the game's root view (login subview 1); back returns to the
 * startup fragment.
 */
public class XlLoginFragment extends Fragment {
    static final String TAG = "XlLoginFragment";

    public static void instanceView(Activity activity, String tag) {
        XlStartupFragment.AddFragment(activity, new XlLoginFragment(), tag.isEmpty() ? TAG : tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity ac = getActivity();
        View view = XlLoginActivity.inflate(ac, "x_login");
        view.setClickable(true);
        XlLoginActivity.bind(ac, view, this::finish, () -> {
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
