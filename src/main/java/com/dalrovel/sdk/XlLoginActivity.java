package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Account and password login (account_login). Skeleton: closes at once.
 */
public class XlLoginActivity extends Activity {
    static final String TAG = "XlLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
