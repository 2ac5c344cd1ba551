package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Floating-ball page from the extras weburl and target, used when the login screens are
 * activities. Shows the same page as XlFloatWebViewFragment; its close button finishes it.
 */
public class XlFloatWebViewActivity extends Activity {
    static XlFloatWebViewActivity m_Inst = null;
    XlFloatWebViewFragment.Page m_Page = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Inst = this;
        String url = getIntent().getStringExtra("weburl");
        String target = getIntent().getStringExtra("target");
        setTitle(target == null ? "" : target);
        m_Page = new XlFloatWebViewFragment.Page();
        setContentView(m_Page.onCreate(this, url, XlWebViewImp.EUITYPE.NONE, false, XlUtil.Finisher(this, false)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_Page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        m_Page.onDestroy();
        if (m_Inst == this)
            m_Inst = null;
        super.onDestroy();
    }

    /** Called when the game's activity is destroyed: closes the open page. */
    public static void onDestroy(Activity activity) {
        if (m_Inst != null)
            m_Inst.finish();
    }
}
