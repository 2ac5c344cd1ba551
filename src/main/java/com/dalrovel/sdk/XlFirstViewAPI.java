package com.dalrovel.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The queued announcement pages, shown one by one; "skip" is remembered per group and id.
 * Skeleton: nothing is skipped or shown.
 */
public class XlFirstViewAPI {
    static final String TAG = "XlFirstViewAPI";

    public static class SJsonArgs {
        public String kGroup;
        public String kUrl;
        public int nId;
        public int nClose;
        public int nSkip;
        public int nNav_pos;
        public int nNav_style;
        public int nReOpen;
    }

    public static List<SJsonArgs> m_JsonArgsList = new ArrayList<>();

    public static boolean OnCheckSkiped(Activity activity, String group, int id) {
        return false;
    }

    public static void Init(Activity activity) {
    }

    public static void showFirstView(ViewGroup parent) {
    }

    public static void onDestroy(Activity activity) {
    }
}
