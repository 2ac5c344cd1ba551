package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;

/**
 * The already-logged-in view in the game's root view. Skeleton: shows nothing.
 */
public class XlLoginedFragment extends Fragment {
    static final String TAG = "XlLoginedFragment";

    public static void instanceView(Activity activity, String tag) {
    }
}
