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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflate(this, "x_login");
        setContentView(view);
        bind(this, view, () -> {
            setResult(RESULT_OK);
            finish();
        }, this::finish);
    }

    static View inflate(Activity ac, String layout) {
        XlUtil.DisableFontScale(ac);
        XlUtil.configRequestedOrientation(ac);
        return ac.getLayoutInflater().inflate(XlUtil.GetResourseIdByName(ac, "layout", layout), null, false);
    }

    static EditText field(Activity ac, View view, String id) {
        return (EditText) view.findViewById(XlUtil.GetResourseIdByName(ac, "id", id));
    }

    /** Wires x_login: done runs after a login, back on the back button. */
    static void bind(final Activity ac, final View view, final Runnable done, final Runnable back) {
        final EditText account = field(ac, view, "x_username");
        final EditText password = field(ac, view, "x_password");
        account.setFilters(XlUtil.GetAccountInputFilter());
        password.setFilters(XlUtil.GetPasswordInputFilter());
        view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_login_btn")).setOnClickListener(v -> {
            String ac_text = account.getText().toString(), pw = password.getText().toString();
            if (!CheckForm(ac, ac_text, pw, pw))
                return;
            HashMap<String, String> args = new HashMap<String, String>();
            XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, ac_text);
            XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, pw);
            Request(ac, XlAccountAPI.METHOD_LOGIN, args, null, done);
        });
        view.findViewById(XlUtil.GetResourseIdByName(ac, "id", "x_back")).setOnClickListener(v -> back.run());
    }

    /** The checks of XlLinkImp.LinkAccount: 6 to 15 for account and password, confirm equal. */
    static boolean CheckForm(Activity ac, String account, String password, String confirm) {
        String err = null;
        if (account.length() < 6 || account.length() > 15)
            err = "x_err_ac";
        else if (password.length() < 6 || password.length() > 15)
            err = "x_err_pw";
        else if (!confirm.equals(password))
            err = "x_err_cpw";
        if (err == null)
            return true;
        XlUtil.GetDialog(ac, "", ac.getResources().getString(XlUtil.GetResourseIdByName(ac, "string", err)))
                .setPositiveButton("OK", null).show();
        return false;
    }

    /**
     * Posts the account method; on success saves the account as the other logins do, sets login
     * status 2, tells the game and runs done; else shows the server's error. event: the name of a
     * new account's make events, null for a login.
     */
    static void Request(final Activity ac, final int method, HashMap<String, String> args, final String event, final Runnable done) {
        String content = XlAccountAPI.MakeURLContent(method, args);
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[method], null);
        XlWebDataAsynTask task = new XlWebDataAsynTask(ac, XlWebDataAsynTask.eMethodType.Java_Post, true);
        task.setOnLoginTaskListener(result -> {
            Firebase.performanceTraceStop(XlAccountAPI.kMethod[method]);
            if (XlUtil.DEBUG_LOG)
                Log.i(TAG, "Result: " + result);
            boolean bOK = false;
            JSONObject json = null;
            String status = "-1";
            try {
                json = new JSONObject(result);
                status = json.getString("status");
                if (status.equals("1")) {
                    JSONObject data = new JSONObject(json.getString("data"));
                    XlAccountAPI.SaveUserID(data.getString("id"));
                    XlAccountAPI.SaveUserName(data.getString("account_name"));
                    XlAccountAPI.SaveUserPassword(data.getString("password"));
                    XlAccountAPI.SetToken(data.getString("token"));
                    XlAccountAPI.SetShowAgeList(data.getString("age_list"));
                    XlAccountAPI.SetDefaultServer(data.getString("default_server"));
                    XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
                    XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
                    XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                    if (event != null) {
                        XlHttpLog.XlEvent_AccountMakeOk(event);
                        AppsFlyer.AppsFlyerEventAccountMakeOk(event);
                        JFBAppEvent.FBEventAccountMakeOk(event);
                        Firebase.EventAccountMakeOk(event);
                        if (data.getInt("isfirst") == 1 && XlAccountAPI.m_Inst != null)
                            XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(event);
                    }
                    bOK = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!bOK) {
                XlAccountAPI.showAPIConnectionErrDialog(ac, status, json);
            } else if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                done.run();
            }
        });
        task.execute(XlAccountAPI.kBaseURL, content);
    }
}
