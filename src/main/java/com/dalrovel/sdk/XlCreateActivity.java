package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.JFBAppEvent;

import java.util.HashMap;

/**
 * Account registration (create_account), as its own activity (login subview 0). Returns
 * RESULT_OK to the startup screen on success. The form itself is shared with XlCreateFragment.
 */
public class XlCreateActivity extends Activity {
    static final String TAG = "XlCreateActivity";
    static final String EVENT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = XlLoginActivity.inflate(this, "x_create");
        setContentView(view);
        bind(this, view, () -> {
            setResult(RESULT_OK);
            finish();
        }, this::finish);
    }

    /** Wires x_create: account + password + confirm; done runs after the account is made. */
    static void bind(final Activity ac, final View view, final Runnable done, final Runnable back) {
        final EditText account = XlLoginActivity.field(ac, view, "x_username");
        final EditText password = XlLoginActivity.field(ac, view, "x_password");
        final EditText confirm = XlLoginActivity.field(ac, view, "x_password_confirm");
        account.setFilters(XlUtil.GetAccountInputFilter());
        password.setFilters(XlUtil.GetPasswordInputFilter());
        confirm.setFilters(XlUtil.GetPasswordInputFilter());
        view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_create_btn")).setOnClickListener(v -> {
            String ac_text = account.getText().toString(), pw = password.getText().toString();
            if (!XlLoginActivity.CheckForm(ac, ac_text, pw, confirm.getText().toString()))
                return;
            XlHttpLog.XlEvent_AccountMakeTry(EVENT);
            AppsFlyer.AppsFlyerEventAccountMakeTry(EVENT);
            JFBAppEvent.FBEventAccountMakeTry(EVENT);
            Firebase.EventAccountMakeTry(EVENT);
            HashMap<String, String> args = new HashMap<String, String>();
            XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, ac_text);
            XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, pw);
            XlLoginActivity.Request(ac, XlAccountAPI.METHOD_CREATE_ACCOUNT, args, EVENT, done);
        });
        view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_back")).setOnClickListener(v -> back.run());
    }
}
