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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View kView = XlLoginActivity.inflate(this, "x_logined");
        setContentView(kView);
        bind(this, kView, XlUtil.Finisher(this, false));
    }

    @Override
    public void onBackPressed() {
        Cancel(XlUtil.Finisher(this, false));
    }

    /** Leaving the view without logging in: the game hears login_cancel. */
    static void Cancel(Runnable _kClose) {
        _kClose.run();
        if (XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_LOGIN_CANCEL);
    }

    /** Wires x_logined; close removes the view before the chosen step runs on the game's activity. */
    static void bind(final Activity _kAc, final View _kView, final Runnable _kClose) {
        String kUser = XlAccountAPI.GetUserName().isEmpty() ? XlAccountAPI.GetUserID() : XlAccountAPI.GetUserName();
        ((TextView) _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", "x_logined_id")))
                .setText(_kAc.getString(XlUtil.GetResourseIdByName(_kAc, "string", "x_hello_msg"), kUser));
        _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", "x_logined_enter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _kClose.run();
                XlAccountAPI.setIsLogin(false);
                if (XlAccountAPI.m_Inst != null)
                    XlAccountAPI.m_Inst.AutoLogin();
            }
        });
        _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", "x_logined_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _kClose.run();
                XlAccountAPI.setIsLogin(false);
                XlAccountAPI.Logout();
            }
        });
        // only a fast account has something to link
        View kLink = _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", "x_logined_link"));
        kLink.setVisibility(XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_FASTLOGIN ? View.VISIBLE : View.GONE);
        kLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _kClose.run();
                XlAccountAPI.toLinkView();
            }
        });
        _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", "x_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancel(_kClose);
            }
        });
    }
}
