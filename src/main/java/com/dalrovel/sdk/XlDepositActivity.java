package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Web payment page from the extra weburl. Skeleton: closes at once.
 */
public class XlDepositActivity extends Activity {
    static final String TAG = "XlDepositActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
