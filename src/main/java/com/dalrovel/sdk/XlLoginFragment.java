package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Account and password login in the game's root view (login subview 1); back returns to the
 * startup fragment. XlCreateFragment and XlLoginedFragment show their forms the same way.
 */
public class XlLoginFragment extends Fragment {
    static final String TAG = "XlLoginFragment";

    public static void instanceView(Activity activity, String tag) {
        XlStartupFragment.AddFragment(activity, new XlLoginFragment(), tag.isEmpty() ? TAG : tag);
    }

    /** The form's view, wired: done runs after its job, back on its back button. */
    View form(Activity ac, Runnable done, Runnable back) {
        View view = XlLoginActivity.inflate(ac, "x_login");
        XlLoginActivity.bind(ac, view, done, back);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity ac = getActivity();
        View view = form(ac, this::finish, () -> {
            finish();
            XlStartupFragment.instanceView(ac, "");
        });
        view.setClickable(true);
        return view;
    }

    void finish() {
        XlUtil.hideSoftKeyboard(getActivity(), getView());
        XlStartupFragment.RemoveFragment(this);
    }
}
