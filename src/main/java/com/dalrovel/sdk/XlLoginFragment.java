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

    public static void instanceView(Activity _kActivity, String _kTag) {
        XlStartupFragment.AddFragment(_kActivity, new XlLoginFragment(), _kTag.isEmpty() ? TAG : _kTag);
    }

    /** The form's view, wired: done runs after its job, back on its back button. */
    View form(Activity _kAc, Runnable _kDone, Runnable _kBack) {
        View kView = XlLoginActivity.inflate(_kAc, "x_login");
        XlLoginActivity.bind(_kAc, kView, null, _kDone, _kBack);
        return kView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity kAc = getActivity();
        View kView = form(kAc, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
                finish();
                XlStartupFragment.instanceView(kAc, "");
            }
        });
        kView.setClickable(true);
        return kView;
    }

    void finish() {
        XlUtil.hideSoftKeyboard(getActivity(), getView());
        XlStartupFragment.RemoveFragment(this);
    }
}
