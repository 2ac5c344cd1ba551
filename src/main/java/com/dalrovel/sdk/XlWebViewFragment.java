package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;

/**
 * Web page in the game's root view. Skeleton: shows nothing.
 */
public class XlWebViewFragment extends Fragment {
    static final String TAG = "XlWebViewFragment";

    public static void instanceView(Activity activity, String url, XlWebViewImp.EUITYPE uiType) {
        instanceView(activity, url, uiType, false);
    }

    public static void instanceView(Activity activity, String url, XlWebViewImp.EUITYPE uiType, boolean fakeUA) {
    }
}
