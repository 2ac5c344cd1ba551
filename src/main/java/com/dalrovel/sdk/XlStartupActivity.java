/*
 * Runs XlStartupImp's startup screen as a full activity, taking the imp's view as content in
 * onCreate. Each lifecycle and activity-result callback runs the activity's own handling first and
 * then passes on to the same imp. Back presses and permission answers go to the imp alone.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts XlStartupImp as its own activity (login subview 0).
 */
public class XlStartupActivity extends Activity {
    XlStartupImp m_Imp = new XlStartupImp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m_Imp.onCreate(this, savedInstanceState));
        // Passes false here, where XlStartupFragment passes true for the same call.
        m_Imp.onViewCreated(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_Imp.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_Imp.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_Imp.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_Imp.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_Imp.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes this activity by itself; only the
        // imp reacts to it.
        m_Imp.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_Imp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_Imp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
