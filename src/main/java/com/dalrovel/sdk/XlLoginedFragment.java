package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The already-logged-in view in the game's root view (login subview 1).
 */
public class XlLoginedFragment extends Fragment {
    static final String TAG = "XlLoginedFragment";

    public static void instanceView(Activity activity, String tag) {
        XlStartupFragment.AddFragment(activity, new XlLoginedFragment(), tag.isEmpty() ? TAG : tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = XlLoginActivity.inflate(getActivity(), "x_logined");
        view.setClickable(true);
        XlLoginedActivity.bind(getActivity(), view, this::finish);
        return view;
    }

    void finish() {
        if (getFragmentManager() != null)
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
