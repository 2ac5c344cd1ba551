package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Web page from the extras weburl and ui_type (XlWebViewImp.EUITYPE) as its own activity.
 */
public class XlWebViewActivity extends Activity {
    static final String TAG = "XlWebViewActivity";
    XlWebViewImp m_Imp = new XlWebViewImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XlWebViewImp.EUITYPE uiType = (XlWebViewImp.EUITYPE) getIntent().getSerializableExtra("ui_type");
        setContentView(m_Imp.onCreate(this, getIntent().getStringExtra("weburl"), uiType, false, this::onClose));
    }

    /** The player closed the page (its close button, or back on its first page). */
    protected void onClose() {
        finish();
    }

    @Override
    public void onBackPressed() {
        m_Imp.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_Imp.onDestroy();
    }
}
