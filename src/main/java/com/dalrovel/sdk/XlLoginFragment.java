package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;

/**
 * Account and password login in the game's root view. Skeleton: shows nothing.
 */
public class XlLoginFragment extends Fragment {
    static final String TAG = "XlLoginFragment";

    public static void instanceView(Activity activity, String tag) {
    }
}
