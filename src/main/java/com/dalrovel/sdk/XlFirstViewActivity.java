package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows XlFirstViewAPI.m_JsonArgsList one by one; returns the extras group and closecmd. Skeleton: closes at once.
 */
public class XlFirstViewActivity extends Activity {
    static final String TAG = "XlFirstViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
