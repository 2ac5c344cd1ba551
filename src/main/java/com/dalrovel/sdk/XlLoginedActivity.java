package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The already-logged-in view, as its own activity (login subview 0): enter with the saved account
 * (AutoLogin), switch account (Logout), or link a fast account (the link view). The view itself
 * is shared with XlLoginedFragment.
 */
public class XlLoginedActivity extends Activity {
    static final String TAG = "XlLoginedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = XlLoginActivity.inflate(this, "x_logined");
        setContentView(view);
        bind(this, view, this::finish);
    }

    @Override
    public void onBackPressed() {
        Cancel(this::finish);
    }

    /** Leaving the view without logging in: the game hears login_cancel. */
    static void Cancel(Runnable close) {
        close.run();
        if (XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_LOGIN_CANCEL);
    }

    /** Wires x_logined; close removes the view before the chosen step runs on the game's activity. */
    static void bind(final Activity ac, final View view, final Runnable close) {
        String user = XlAccountAPI.GetUserName().isEmpty() ? XlAccountAPI.GetUserID() : XlAccountAPI.GetUserName();
        ((TextView) view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_logined_id")))
                .setText(ac.getString(XlUtil.GetResourseIdByName(ac, "string", "x_hello_msg"), user));
        view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_logined_enter")).setOnClickListener(v -> {
            close.run();
            XlAccountAPI.setIsLogin(false);
            if (XlAccountAPI.m_Inst != null)
                XlAccountAPI.m_Inst.AutoLogin();
        });
        view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_logined_switch")).setOnClickListener(v -> {
            close.run();
            XlAccountAPI.setIsLogin(false);
            XlAccountAPI.Logout();
        });
        // only a fast account has something to link
        View link = view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_logined_link"));
        link.setVisibility(XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_FASTLOGIN ? View.VISIBLE : View.GONE);
        link.setOnClickListener(v -> {
            close.run();
            XlAccountAPI.toLinkView();
        });
        view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_back")).setOnClickListener(v -> Cancel(close));
    }
}
