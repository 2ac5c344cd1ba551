package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Web page from the extras weburl and ui_type (XlWebViewImp.EUITYPE) as its own activity.
 */
public class XlWebViewActivity extends Activity {
    XlWebViewImp m_Imp = new XlWebViewImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XlWebViewImp.EUITYPE eUIType = (XlWebViewImp.EUITYPE) getIntent().getSerializableExtra("ui_type");
        setContentView(m_Imp.onCreate(this, getIntent().getStringExtra("weburl"), eUIType, false, new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        }));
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
