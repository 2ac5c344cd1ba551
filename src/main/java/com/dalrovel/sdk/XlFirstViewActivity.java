/*
 * Runs the announcement queue as its own screen. Each page is built by XlFirstViewAPI.makePage,
 * and that page's close callback calls showNext. showNext either swaps in the next page not yet
 * skipped or finishes the activity with the result.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows XlFirstViewAPI.m_JsonArgsList one by one; closing the last page returns the extras group and
 * closecmd (that page's nClose) to the request code it was started with.
 */
public class XlFirstViewActivity extends Activity {
    /**
     * The last page shown. Its group and nClose go into the result, and "" and 0 are sent when no
     * page was left to show.
     */
    XlFirstViewAPI.SJsonArgs m_Page = null;
    XlWebViewImp m_Imp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNext();
    }

    void showNext() {
        if (m_Imp != null)
            m_Imp.onDestroy();
        XlFirstViewAPI.SJsonArgs kPage = XlFirstViewAPI.nextPage(this);
        if (kPage == null) {
            Intent kData = new Intent();
            kData.putExtra("group", m_Page == null ? "" : m_Page.kGroup);
            kData.putExtra("closecmd", m_Page == null ? 0 : m_Page.nClose);
            setResult(RESULT_OK, kData);
            finish();
            return;
        }
        m_Page = kPage;
        m_Imp = XlFirstViewAPI.makePage(this, kPage, new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        });
        setContentView(m_Imp.m_Root);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the page instead of super, so the page decides whether to close.
        if (m_Imp != null)
            m_Imp.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_Imp != null)
            m_Imp.onDestroy();
    }
}
