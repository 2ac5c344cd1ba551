package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;

/**
 * Account registration in the game's root view. Skeleton: shows nothing.
 */
public class XlCreateFragment extends Fragment {
    static final String TAG = "XlCreateFragment";

    public static void instanceView(Activity activity, String tag) {
    }
}
