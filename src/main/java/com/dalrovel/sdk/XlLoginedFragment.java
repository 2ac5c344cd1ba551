package com.dalrovel.sdk;

import android.app.Activity;
import android.view.View;

/**
 * The already-logged-in view in the game's root view (login subview 1).
 */
public class XlLoginedFragment extends XlLoginFragment {
    static final String TAG = "XlLoginedFragment";

    public static void instanceView(Activity activity, String tag) {
        XlStartupFragment.AddFragment(activity, new XlLoginedFragment(), tag.isEmpty() ? TAG : tag);
    }

    /** Each of its buttons, back included, closes the view before its step. */
    @Override
    View form(Activity ac, Runnable done, Runnable back) {
        View view = XlLoginActivity.inflate(ac, "x_logined");
        XlLoginedActivity.bind(ac, view, done);
        return view;
    }
}
