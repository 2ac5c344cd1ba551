package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Account registration (create_account). Skeleton: closes at once.
 */
public class XlCreateActivity extends Activity {
    static final String TAG = "XlCreateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
