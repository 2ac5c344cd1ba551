package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;

/**
 * Floating-ball page in the game's root view. Skeleton: shows nothing.
 */
public class XlFloatWebViewFragment extends Fragment {
    static final String TAG = "XlFloatWebViewFragment";
    static XlFloatWebViewFragment m_Inst = null;

    public static void instanceView(Activity activity, String url, String target) {
    }

    public static XlFloatWebViewFragment getInstance() {
        return m_Inst;
    }

    /** Called when the game's activity is destroyed. */
    public static void onDestroy(Activity activity) {
    }
}
