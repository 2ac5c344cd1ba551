package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The already-logged-in view. Skeleton: closes at once.
 */
public class XlLoginedActivity extends Activity {
    static final String TAG = "XlLoginedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
