package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Web page from the extras weburl and ui_type (XlWebViewImp.EUITYPE). Skeleton: closes at once.
 */
public class XlWebViewActivity extends Activity {
    static final String TAG = "XlWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
