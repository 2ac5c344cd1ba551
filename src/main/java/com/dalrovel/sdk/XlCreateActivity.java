package com.dalrovel.sdk;

/**
 * Account registration (create_account), as its own activity (login subview 0). Returns
 * RESULT_OK to the startup screen on success. The form itself is shared with XlCreateFragment.
 */
public class XlCreateActivity extends XlLoginActivity {
    static final String EVENT = "account";

    public XlCreateActivity() {
        m_kLayout = "x_create";
        m_kEvent = EVENT;
    }
}
