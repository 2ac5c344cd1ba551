package com.dalrovel.sdk;

import android.app.Activity;
import android.view.View;

/**
 * Account registration in the game's root view (login subview 1); back returns to the startup
 * fragment.
 */
public class XlCreateFragment extends XlLoginFragment {
    static final String TAG = "XlCreateFragment";

    public static void instanceView(Activity activity, String tag) {
        XlStartupFragment.AddFragment(activity, new XlCreateFragment(), tag.isEmpty() ? TAG : tag);
    }

    @Override
    View form(Activity ac, Runnable done, Runnable back) {
        View view = XlLoginActivity.inflate(ac, "x_create");
        XlLoginActivity.bind(ac, view, XlCreateActivity.EVENT, done, back);
        return view;
    }
}
