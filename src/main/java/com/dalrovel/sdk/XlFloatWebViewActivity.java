package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Floating-ball page from the extras weburl and target. Skeleton: closes at once.
 */
public class XlFloatWebViewActivity extends Activity {
    static final String TAG = "XlFloatWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** Called when the game's activity is destroyed. */
    public static void onDestroy(Activity activity) {
    }
}
