package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lists the voided orders (order_void_list). Skeleton: closes at once.
 */
public class XlReBuy extends Activity {
    static final String TAG = "XlReBuy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
