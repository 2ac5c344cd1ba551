/*
 * Builds and drives the account login and create-account forms, both for this activity and for the
 * fragments that call its static helpers. inflate loads a layout, and bind finds the fields and
 * wires the buttons. CheckForm validates the input on the client, and Request posts the chosen
 * account method. On a status "1" reply, Request stores the returned account data, tells the game
 * and runs the done callback. A non-null event name switches bind and Request from login to
 * account creation and adds the make-try and make-ok analytics events.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.JFBAppEvent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Account and password login (account_login), as its own activity (login subview 0). Returns
 * RESULT_OK to the startup screen on success. The form itself is shared with XlLoginFragment.
 */
public class XlLoginActivity extends Activity {
    static final String TAG = "XlLoginActivity";
    /** The form's layout and make events (see bind). */
    String m_kLayout = "x_login", m_kEvent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View kView = inflate(this, m_kLayout);
        setContentView(kView);
        // Both callbacks finish this activity; they differ only in the flag passed to
        // XlUtil.Finisher.
        bind(this, kView, m_kEvent, XlUtil.Finisher(this, true), XlUtil.Finisher(this, false));
    }

    static View inflate(Activity _kAc, String _kLayout) {
        XlUtil.DisableFontScale(_kAc);
        XlUtil.configRequestedOrientation(_kAc);
        return _kAc.getLayoutInflater().inflate(XlUtil.GetResourseIdByName(_kAc, "layout", _kLayout), null, false);
    }

    static EditText field(Activity _kAc, View _kView, String _kId) {
        return (EditText) _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", _kId));
    }

    /** Wires x_login, or x_create when event names its make events: done runs after the login, back on the back button. */
    static void bind(final Activity _kAc, final View _kView, final String _kEvent, final Runnable _kDone, final Runnable _kBack) {
        final EditText kAccountEdit = field(_kAc, _kView, "x_username");
        final EditText kPasswordEdit = field(_kAc, _kView, "x_password");
        // For a login, the confirm field is the password field itself, so CheckForm's equality
        // test always passes; only x_create has a separate confirm field.
        final EditText kConfirmEdit = field(_kAc, _kView, _kEvent == null ? "x_password" : "x_password_confirm");
        kAccountEdit.setFilters(XlUtil.GetAccountInputFilter());
        kPasswordEdit.setFilters(XlUtil.GetPasswordInputFilter());
        kConfirmEdit.setFilters(XlUtil.GetPasswordInputFilter());
        // One handler serves x_login_btn or x_create_btn, depending on whether an event name was
        // given.
        _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", _kEvent == null ? "x_login_btn" : "x_create_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kAccount = kAccountEdit.getText().toString(), kPassword = kPasswordEdit.getText().toString();
                // Invalid input shows a dialog, and nothing is sent.
                if (!CheckForm(_kAc, kAccount, kPassword, kConfirmEdit.getText().toString()))
                    return;
                if (_kEvent != null) {
                    // Make-try events are sent after validation but before the request, so a try
                    // is counted even when the server later refuses it.
                    XlHttpLog.XlEvent_AccountMakeTry(_kEvent);
                    AppsFlyer.AppsFlyerEventAccountMakeTry(_kEvent);
                    JFBAppEvent.FBEventAccountMakeTry(_kEvent);
                    Firebase.EventAccountMakeTry(_kEvent);
                }
                HashMap<String, String> kArgs = new HashMap<String, String>();
                XlAccountAPI.MakeArg(kArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, kAccount);
                XlAccountAPI.MakeArg(kArgs, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, kPassword);
                // kArgs holds only the account and password; the method constant alone decides
                // between login and creation.
                Request(_kAc, _kEvent == null ? XlAccountAPI.METHOD_LOGIN : XlAccountAPI.METHOD_CREATE_ACCOUNT, kArgs, _kEvent, _kDone);
            }
        });
        _kView.findViewById(XlUtil.GetResourseIdByName(_kAc, "id", "x_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _kBack.run();
            }
        });
    }

    /** The checks of XlLinkImp.LinkAccount: 6 to 15 for account and password, confirm equal. */
    static boolean CheckForm(Activity _kAc, String _kAccount, String _kPassword, String _kConfirm) {
        String kErr = null;
        // Only the first failing check is reported, in the order account, password, confirm. For
        // example, a 5-character account together with a bad password shows x_err_ac.
        if (_kAccount.length() < 6 || _kAccount.length() > 15)
            kErr = "x_err_ac";
        else if (_kPassword.length() < 6 || _kPassword.length() > 15)
            kErr = "x_err_pw";
        else if (!_kConfirm.equals(_kPassword))
            kErr = "x_err_cpw";
        if (kErr == null)
            return true;
        // kErr names a string resource that is looked up at run time; the dialog has no title, and
        // its OK button only dismisses it.
        XlUtil.GetDialog(_kAc, "", _kAc.getResources().getString(XlUtil.GetResourseIdByName(_kAc, "string", kErr)))
                .setPositiveButton("OK", null).show();
        return false;
    }

    /**
     * Posts the account method; on success saves the account as the other logins do, sets login
     * status 2, tells the game and runs done; else shows the server's error. event: the name of a
     * new account's make events, null for a login.
     */
    static void Request(final Activity _kAc, final int _nMethod, HashMap<String, String> _kArgs, final String _kEvent, final Runnable _kDone) {
        String kContent = XlAccountAPI.MakeURLContent(_nMethod, _kArgs);
        // The performance trace is keyed by the method's name from kMethod and stopped with the
        // same key when the reply arrives.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[_nMethod], null);
        XlWebDataAsynTask kTask = new XlWebDataAsynTask(_kAc, XlWebDataAsynTask.eMethodType.Java_Post, true);
        kTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[_nMethod]);
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result: " + result);
                boolean bOK = false;
                JSONObject kJson = null;
                // Stays "-1" when the reply is not JSON or has no status field, and that is the
                // value the error dialog then receives.
                String kStatus = "-1";
                try {
                    kJson = new JSONObject(result);
                    kStatus = kJson.getString("status");
                    // Only status "1" counts as success. Any other status, or an exception while
                    // reading data, leaves bOK false and shows the error dialog; Save calls that
                    // ran before such an exception are kept.
                    if (kStatus.equals("1")) {
                        // data arrives as a JSON string inside the reply, so it is parsed a second
                        // time.
                        JSONObject kData = new JSONObject(kJson.getString("data"));
                        XlAccountAPI.SaveUserID(kData.getString("id"));
                        XlAccountAPI.SaveUserName(kData.getString("account_name"));
                        XlAccountAPI.SaveUserPassword(kData.getString("password"));
                        XlAccountAPI.SetToken(kData.getString("token"));
                        XlAccountAPI.SetShowAgeList(kData.getString("age_list"));
                        XlAccountAPI.SetDefaultServer(kData.getString("default_server"));
                        XlAccountAPI.SetRetvarJSON(kData.getString("retvar"));
                        XlAccountAPI.setIAPStoreList(kData.getJSONArray("iap_list"));
                        // Account creation also ends in the account-login status, so afterwards a
                        // new account is treated like a logged-in one.
                        XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                        if (_kEvent != null) {
                            XlHttpLog.XlEvent_AccountMakeOk(_kEvent);
                            AppsFlyer.AppsFlyerEventAccountMakeOk(_kEvent);
                            JFBAppEvent.FBEventAccountMakeOk(_kEvent);
                            Firebase.EventAccountMakeOk(_kEvent);
                            // The register listener hears only of a first creation, isfirst 1, and
                            // only when XlAccountAPI has an instance.
                            if (kData.getInt("isfirst") == 1 && XlAccountAPI.m_Inst != null)
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(_kEvent);
                        }
                        bOK = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!bOK) {
                    XlAccountAPI.showAPIConnectionErrDialog(_kAc, kStatus, kJson);
                } else if (XlAccountAPI.m_Inst != null) {
                    XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                    _kDone.run();
                }
            }
        });
        // The base URL and the encoded content are the task's two parameters; the listener above
        // runs when the task completes.
        kTask.execute(XlAccountAPI.kBaseURL, kContent);
    }
}
