/*
 * Runs the startup screen where the user picks a way to sign in or create an account, for both
 * activity and fragment hosts. onCreate inflates the layout and onViewCreated hides buttons
 * according to optional string resources, then attaches a click handler to each button. Every
 * handler first passes OnToggleAgreementCheck, then records an attempt event with four analytics
 * helpers, then starts a provider sign-in, a web view or a quick account creation. Provider
 * callbacks lead to methods that send the credentials to the social login API, parse the JSON
 * reply, store the account data in XlAccountAPI, notify its listeners and close the screen through
 * finish. The activity and fragment flag are static and are read by the static finish and
 * SocialLoginProcess, so onCreate must run before onViewCreated, and both must run before any of
 * those.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.FacebookHandler;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.GooglePlusHandler;
import com.dalrovel.sdk.ibridge.JFBAppEvent;
import com.dalrovel.sdk.ibridge.LineSDK;
import com.dalrovel.sdk.ibridge.TwitterSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity and the fragment flag are static, so creating a second instance replaces them for
 * every instance. Pending network callbacks that call finish then act on whatever activity and
 * mode were stored last.
 */
public class XlStartupImp {
    static final String TAG = "XlStartupImp";
    /**
     * Set only by onCreate. SocialLoginProcess returns without doing anything while it is null,
     * and activity-mode finish throws a NullPointerException if onCreate never ran.
     */
    static Activity 	m_MainAC = null;
    /**
     * It starts as true, so a finish before onViewCreated goes through XlStartupFragment rather
     * than finishing the activity.
     */
    static boolean      m_bIsFragment = true;       ///< flag is used to check is used instance fragment.
    Button 				m_pkRegisterButton;         ///< Activity Button - Register
    Button 				m_pkLoginButton;            ///< Activity Button - Login
    Button 				m_pkFastLoginButton;        ///< Activity Button - Fast Login
    /**
     * The root view returned by onCreate. Every findViewById in onViewCreated goes through it, so
     * onViewCreated called before onCreate throws a NullPointerException.
     */
    View 				m_View;
    /**
     * Set in onViewCreated to the fast login button's layout height, and only when the
     * xlhide_fast_login resource exists. Otherwise it stays 0. The value can be a pixel size or a
     * negative layout constant such as MATCH_PARENT.
     */
    int                 m_nAutoLayoutOH = 0;
    int                 m_nAutoLayoutOffset = 0;
    final int           SCROLL_MAX_HEIGHT = 163;      ///< scroll view height
    /**
     * Require Permission List represents that the check permission list is required by this function approach.
     * If no need to check anything, use below code:
     * <pre>
     *     String[] RequirePermissionList = {}
     * </pre>
     */
    String[] RequirePermissionList = {};

    FacebookHandler 	m_FacebookHandler; ///< Facebook Login Handler
    GooglePlusHandler 	m_GooglePlusHandler; ///< Google Login Handler
    TwitterSDK 			m_Twitter; ///< Twitter Login Handler
    LineSDK 			m_Line; ///< Line Login Handler
    /**
     * Mirrors whichever agreement widget is visible and gates every login and register action
     * through OnToggleAgreementCheck. onViewCreated copies it from the widget's initial state, so
     * the layout's default checked state decides whether the user has to toggle it first.
     */
    boolean             m_bisChecked; ///< check box selection flag


    /**
     * onCreate is called when startup create this class instance.
     * @param MainAC the invokeing activity.
     * @param savedInstanceState the invokeing activity state bundleset.
     *
     * @return return startup main view.
     */
    public View onCreate(Activity MainAC, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Stored in a static field before anything else, because finish, SocialLoginProcess and
        // every network callback read the activity from here rather than from a parameter.
        m_MainAC = MainAC;
        // 保持螢幕開啟
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Make Font not listen system settings
        XlUtil.DisableFontScale(m_MainAC);

        // The layout is looked up by name at runtime, so the host package must define a layout
        // named x_startup.
        int res_ID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_startup");
        // Inflated with no parent and without attaching. The fragment or activity that receives
        // the returned view is responsible for placing it.
        m_View = m_MainAC.getLayoutInflater().inflate(res_ID, null, false);
        // The same view stays in m_View so onViewCreated can look up its children.
        return m_View;
    }

    /**
     * onViewCreated is called after xlstartup layout created.
     * @param isFragment the flag used to represent this class instance is created by fragment way.
     */
    public void onViewCreated(boolean isFragment) {
        // This flag decides whether finish closes a fragment or the activity. It also decides
        // whether lifecycle events are forwarded, and whether register and login open fragments or
        // activities.
        m_bIsFragment = isFragment;

        if (isFragment) {
            // In fragment mode the background container loses its drawable and becomes clickable.
            // A clickable view consumes touches, so taps on empty parts of the screen do not reach
            // views underneath the fragment.
            LinearLayout ll = (LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlbk", "id", m_MainAC.getPackageName()));
            /// Disable background view.
            ll.setBackground(null);
            ll.setClickable(true);
        }
        // 註冊、登入隱藏
        int res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_register_login");
        // Each hide block follows the same pattern. The string resource is optional, and when it
        // exists its text goes through Integer.parseInt. A non-numeric value therefore throws
        // NumberFormatException and stops onViewCreated before any click handler is attached. Only
        // the value 1 hides the target; any other number leaves it visible.
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_register_login = Integer.parseInt(str);
            Log.i(TAG, "xlhide_register_login " + hide_register_login);
            // The register and login area stays visible when m_nSubmittal is 1, even if the hide
            // flag is 1. For example, flag 1 with m_nSubmittal 0 hides it, while flag 1 with
            // m_nSubmittal 1 does not.
            if (XlAccountAPI.m_nSubmittal != 1 && hide_register_login == 1) {
                int nID = m_MainAC.getResources().getIdentifier("xlloginlayout", "id", m_MainAC.getPackageName());
                LinearLayout ll = (LinearLayout) m_View.findViewById(nID);
                ll.setVisibility(View.GONE);
            }
        }

        // 快速隱藏
        res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fast_login");
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_fast_login = Integer.parseInt(str);
            Log.i(TAG, "xlhide_fast_login " + hide_fast_login);
            // The fast login button is looked up whenever the resource exists, even if it will not
            // be hidden, because its height is recorded first.
            int nID = m_MainAC.getResources().getIdentifier("x_fast_login", "id", m_MainAC.getPackageName());
            Button FastButton = (Button) m_View.findViewById(nID);
            // Read before any visibility change, so the stored height is the one declared in the
            // layout whether or not the button ends up hidden.
            m_nAutoLayoutOH = FastButton.getLayoutParams().height;
            if (hide_fast_login == 1) {
                FastButton.setVisibility(View.GONE);
            }
        }

        // 隱藏同意區塊
        res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_agree_layout");
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_agree_layout = Integer.parseInt(str);
            Log.i(TAG, "xlhide_agree_layout " + hide_agree_layout);
            if (hide_agree_layout == 1) {
                int nID = m_MainAC.getResources().getIdentifier("xlagreelayout", "id", m_MainAC.getPackageName());
                LinearLayout agreeLayout = (LinearLayout) m_View.findViewById(nID);
                agreeLayout.setVisibility(View.GONE);

                // 調整 ScrollView 高度
                final ScrollView center_scroll = (ScrollView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_center_scroll", "id", m_MainAC.getPackageName()));
                if (center_scroll != null) {
                    // Deferred with post so it runs after the current layout pass. Before that
                    // pass getHeight would return 0.
                    center_scroll.post(new Runnable() {
                        public void run() {
                            // The new height is the current measured height plus 42 times the
                            // display density, truncated to an int. For example, a 300 px scroll
                            // view at density 2.0 becomes 300 + 84 = 384 px. Changing the params
                            // object in place does not by itself trigger a new layout.
                            center_scroll.getLayoutParams().height = (int) (center_scroll.getHeight() + (42 * XlUtil.getDensity(m_MainAC)));
                            // Switching the view to GONE and back to VISIBLE forces a relayout, so
                            // the height written just above takes effect.
                            center_scroll.setVisibility(View.GONE);
                            center_scroll.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        // FB 登入 隱藏
        res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fb_login");
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_fb_login = Integer.parseInt(str);
            Log.i(TAG, "xlhide_fb_login " + hide_fb_login);
            if (hide_fb_login == 1) {
                int nID = m_MainAC.getResources().getIdentifier("fblogin", "id", m_MainAC.getPackageName());
                Button FBLoginButton = (Button) m_View.findViewById(nID);
                FBLoginButton.setVisibility(View.GONE);
            }
        }

        // GP 登入 隱藏
        res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_gp_login");
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_gp_login = Integer.parseInt(str);
            Log.i(TAG, "xlhide_gp_login " + hide_gp_login);
            if (hide_gp_login == 1) {
                int nID = m_MainAC.getResources().getIdentifier("sign_in_button", "id", m_MainAC.getPackageName());
                Button GPLoginButton = (Button) m_View.findViewById(nID);
                GPLoginButton.setVisibility(View.GONE);
            }
        }

        // Twitter 登入 隱藏
        res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_twitter_login");
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_twitter_login = Integer.parseInt(str);
            Log.i(TAG, "xlhide_twitter_login " + hide_twitter_login);
            // The Twitter, Line and Apple blocks look up their button before checking the flag. A
            // missing id therefore only fails once setVisibility is reached with the flag set to
            // 1.
            int nID = m_MainAC.getResources().getIdentifier("twitterlogin", "id", m_MainAC.getPackageName());
            Button BTN = (Button) m_View.findViewById(nID);
            if (hide_twitter_login == 1) {
                BTN.setVisibility(View.GONE);
            }
        }

        // Line 登入 隱藏
        res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_line_login");
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_line_login = Integer.parseInt(str);
            Log.i(TAG, "xlhide_line_login " + hide_line_login);
            int nID = m_MainAC.getResources().getIdentifier("linelogin", "id", m_MainAC.getPackageName());
            Button BTN = (Button) m_View.findViewById(nID);
            if (hide_line_login == 1) {
                BTN.setVisibility(View.GONE);
            }
        }

        // Apple 登入 隱藏
        res_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_apple_login");
        if (res_id != 0) {
            String str = m_MainAC.getResources().getString(res_id);
            int hide_apple_login = Integer.parseInt(str);
            Log.i(TAG, "xlhide_apple_login " + hide_apple_login);
            int nID = m_MainAC.getResources().getIdentifier("applelogin", "id", m_MainAC.getPackageName());
            Button BTN = (Button) m_View.findViewById(nID);
            if (hide_apple_login == 1) {
                BTN.setVisibility(View.GONE);
            }
        }

        // Click handlers are attached to every button after the hide blocks, including hidden
        // ones. Each of these ids must exist in the layout, or the setOnClickListener call on a
        // null view throws.
        int nID = m_MainAC.getResources().getIdentifier("x_fast_login", "id", m_MainAC.getPackageName());
        m_pkFastLoginButton = (Button) m_View.findViewById(nID);
        // Fast login checks the agreement, records the "fast" attempt with all four analytics
        // helpers, and then requests a quick-created account with no further input from the user.
        m_pkFastLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    XlHttpLog.XlEvent_AccountMakeTry("fast");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("fast");
                    JFBAppEvent.FBEventAccountMakeTry("fast");
                    Firebase.EventAccountMakeTry("fast");
                    FastinAccount(m_MainAC);
                }
            }
        });

        nID = m_MainAC.getResources().getIdentifier("x_reg", "id", m_MainAC.getPackageName());
        m_pkRegisterButton = (Button) m_View.findViewById(nID);
        // Register and login record no attempt event here. They only pass the agreement check
        // before moving to the next page.
        m_pkRegisterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    toRegisterView();
                }
            }
        });

        nID = m_MainAC.getResources().getIdentifier("x_login", "id", m_MainAC.getPackageName());
        m_pkLoginButton = (Button) m_View.findViewById(nID);
        m_pkLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    toLoginView();
                }
            }
        });

        ////////////////////////////////// Facebook認證! //////////////////////////////////
        m_FacebookHandler = new FacebookHandler(m_MainAC);
        // The Facebook button is stored on the handler object itself, and its click handler is
        // attached through that field.
        int FBButtonID = m_MainAC.getResources().getIdentifier("fblogin", "id", m_MainAC.getPackageName());
        m_FacebookHandler.m_FBLoginBtn = (Button) m_View.findViewById(FBButtonID);
        // On click the agreement is checked, the attempt is recorded, and then the handler's Login
        // starts the Facebook sign-in. Its result comes back through the event listener below.
        m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    JFBAppEvent.FBEventAccountMakeTry("facebook");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("facebook");
                    XlHttpLog.XlEvent_AccountMakeTry("facebook");
                    Firebase.EventAccountMakeTry("facebook");

                    m_FacebookHandler.Login();
                }
            }
        });

        // Only the "FBLogin" command is acted on, and other commands are ignored. The handler is
        // logged out first; facebookLogin then reads m_FBID and m_FBToken from the same handler
        // object.
        m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
            @Override
            public void onEventCall(String strCommand, Object... obj) {
                if (strCommand.contentEquals("FBLogin")) {
                    m_FacebookHandler.LogOut();
                    facebookLogin();
                }
            }
        });
        ////////////////////////////////// Facebook認證! //////////////////////////////////

        ////////////////////////////////// Google認證! //////////////////////////////////
        m_GooglePlusHandler = new GooglePlusHandler(m_MainAC);
        int GoogleButtonID = m_MainAC.getResources().getIdentifier("sign_in_button", "id", m_MainAC.getPackageName());
        // The Google handler receives the sign_in_button view the same way the Facebook handler
        // receives its button.
        m_GooglePlusHandler.mSignInButton = (Button) m_View.findViewById(GoogleButtonID);
        m_GooglePlusHandler.mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    XlHttpLog.XlEvent_AccountMakeTry("google");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("google");
                    JFBAppEvent.FBEventAccountMakeTry("google");
                    Firebase.EventAccountMakeTry("google");
                    m_GooglePlusHandler.GooglePlusLogin();
                }
            }
        });

        // The strResult argument is not used. GoogleLogin reads the ID and token fields of the
        // handler after GooglePlusLogout has been called on it.
        m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
            @Override
            public void onCompleted(String strResult) {
                m_GooglePlusHandler.GooglePlusLogout();
                GoogleLogin();
            }
        });
        ////////////////////////////////// Google認證! //////////////////////////////////


        ////////////////////////////////// Twitter認證! //////////////////////////////////
        m_Twitter = new TwitterSDK(m_MainAC);
        int TwitterButtonID = m_MainAC.getResources().getIdentifier("twitterlogin", "id", m_MainAC.getPackageName());
        m_Twitter.m_TwitterButton = (Button) m_View.findViewById(TwitterButtonID);
        m_Twitter.m_TwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    JFBAppEvent.FBEventAccountMakeTry("twitter");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("twitter");
                    XlHttpLog.XlEvent_AccountMakeTry("twitter");
                    Firebase.EventAccountMakeTry("twitter");

                    // The integer resource xlweb_twitter_login is optional. When it is missing,
                    // the value stays 0 and the native SDK login is used.
                    int res_id = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlweb_twitter_login");
                    int twitter_web_open = 0;
                    if (res_id != 0)
                        twitter_web_open = m_MainAC.getResources().getInteger(res_id);
                    // A value of 1 sends the user to the Twitter login page in the web view with
                    // the LOGIN UI type, and the SDK's Login is then not called at all. For
                    // example, value 0 or 2 both take the SDK path.
                    if (twitter_web_open == 1) {
                        Log.i(TAG, "switch to web");
                        XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("login_twitter"), XlWebViewImp.EUITYPE.LOGIN);
                    } else
                        m_Twitter.Login();
                }
            }
        });

        m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener() {
            @Override
            public void onEventCall(String strCommand, Object... obj) {
                // On success the SDK is logged out before TwitterLoginAPI reads m_Token and
                // m_Secret from it. The failure branch does nothing, so a failed Twitter sign-in
                // leaves the screen unchanged with no message.
                if (strCommand.contentEquals("TwitterLoginSuccess")) {
                    m_Twitter.Logout();
                    TwitterLoginAPI();
                } else if (strCommand.contentEquals("TwitterLoginFail")) {
                }
            }
        });
        ////////////////////////////////// Twitter認證! //////////////////////////////////


        ////////////////////////////////// Line認證! //////////////////////////////////
        m_Line = new LineSDK(m_MainAC);
        int LineButtonID = m_MainAC.getResources().getIdentifier("linelogin", "id", m_MainAC.getPackageName());
        m_Line.m_LineButton = (Button) m_View.findViewById(LineButtonID);
        m_Line.m_LineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    JFBAppEvent.FBEventAccountMakeTry("line");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("line");
                    XlHttpLog.XlEvent_AccountMakeTry("line");
                    Firebase.EventAccountMakeTry("line");
                    m_Line.Login();
                }
            }
        });

        m_Line.setOnEventListener(new LineSDK.OnEventListener() {
            @Override
            public void onEventCall(String strCommand, Object... obj) {
                // Unlike Facebook, Google and Twitter, the Line handler is not logged out before
                // LineLoginAPI runs. Any other command is ignored.
                if (strCommand.contentEquals("LineLoginSuccess")) {
                    LineLoginAPI();
                }
            }
        });
        ////////////////////////////////// Line認證! //////////////////////////////////

        ////////////////////////////////// Apple認證! //////////////////////////////////
        nID = m_MainAC.getResources().getIdentifier("applelogin", "id", m_MainAC.getPackageName());
        // Apple sign-in has no handler object or callback here. AppleLogin hands the whole flow to
        // the web view.
        Button AppleButton = (Button) m_View.findViewById(nID);
        AppleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnToggleAgreementCheck()) {
                    XlHttpLog.XlEvent_AccountMakeTry("apple");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("apple");
                    JFBAppEvent.FBEventAccountMakeTry("apple");
                    Firebase.EventAccountMakeTry("apple");
                    AppleLogin();
                }
            }
        });
        ////////////////////////////////// Apple認證! //////////////////////////////////

        ////////////////////////////////// Policy checkbox! //////////////////////////////////
        Switch switchbtn = (Switch) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_switch", "id", m_MainAC.getPackageName()));
        // Both the Switch and the CheckedTextView must exist in the layout, because both are
        // changed in either branch of the version check below.
        CheckedTextView ctv = (CheckedTextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_checkedTextView", "id", m_MainAC.getPackageName()));
        // On API 21 (Lollipop) and above the Switch is shown; on older versions the
        // CheckedTextView is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ctv.setVisibility(View.GONE);
            switchbtn.setVisibility(View.VISIBLE);

            // Copied from the switch's initial state, so a switch checked by default lets every
            // action pass without the user touching it.
            m_bisChecked = switchbtn.isChecked();
            // Turning clickability off and consuming every touch stops the Switch's own drag and
            // click handling. Only ACTION_UP toggles it, so each completed tap flips the state
            // exactly once. Returning true also means the switch never handles the touch itself.
            switchbtn.setClickable(false);
            switchbtn.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        switchbtn.toggle();
                    }
                    return true; // consume the touch event
                }
            });
            // toggle() fires this listener, which keeps m_bisChecked in step with what the user
            // sees.
            switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    m_bisChecked = switchbtn.isChecked();
                }
            });
        }
        else {
            switchbtn.setVisibility(View.GONE);
            ctv.setVisibility(View.VISIBLE);

            m_bisChecked = ctv.isChecked();
            // A CheckedTextView does not change its checked state on a click by itself, so the
            // click listener toggles it and then copies the new state.
            ctv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ctv.toggle();
                    m_bisChecked = ctv.isChecked();
                }
            });
        }

        // Opening the terms page also closes this screen through finish, so the startup view does
        // not remain under the web view.
        TextView tv = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_term", "id", m_MainAC.getPackageName()));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("license"));
                finish();
            }
        });
        // Same behaviour as the terms link, using the "agreement" redirect name instead of
        // "license".
        tv = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_regulation", "id", m_MainAC.getPackageName()));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("agreement"));
                finish();
            }
        });
        ////////////////////////////////// Policy checkbox! //////////////////////////////////


        // Back
        ImageButton ib = (ImageButton) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
        // The back button is optional in the layout. Without it, only the host's back key reaches
        // onBackPressed.
        if (ib != null) {
            ib.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Apply the configured screen orientation
        XlUtil.configRequestedOrientation(m_MainAC);

        Log.i(TAG, "create done");
    }

    /**
     * finish will call the instance finish calling.
     */
    public static void finish() {
        // Static so that network callbacks and the policy links can call it. In fragment mode it
        // closes the singleton fragment if one exists and otherwise does nothing. In activity mode
        // it finishes the activity stored by onCreate.
        if(m_bIsFragment) {

            if (XlStartupFragment.getInstance() != null)
                XlStartupFragment.getInstance().finish();
        }
        else
            m_MainAC.finish();
    }

    /**
     * onBackPressed is configured to the action when user press Back key.
     */
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // "login_cancel" is sent only on this path. Successful logins and the policy links close
        // the screen through finish without sending it.
        if (XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
        }
        finish();
    }

    /**
     * onRequestPermissionsResult is called after user choose allow or deny some permissions.
     * @param globalID the identity of this permission request.
     * @param permissions the permissions list to request.
     * @param grantResults return the result of this request.
     */
    public void onRequestPermissionsResult(int globalID, String[] permissions, int[] grantResults) {
        // The request code and results are handed unchanged to XlUtil, which owns the permission
        // flow.
        XlUtil.onRequestPermissionsResult(globalID, permissions, grantResults);
    }

    /**
     * OnToggleAgreementCheck will check the ToS check box is selected or not.
     * @return return true means the selected; otherwise return false which means user doesn't agree ToS.
     */
    boolean OnToggleAgreementCheck() {
        // When the box is not checked, a tip dialog is shown and false is returned at once,
        // because show() does not wait for the user. The caller then skips its action. The OK
        // button only dismisses the dialog, so the user has to check the box and tap the action
        // again.
        if (!m_bisChecked) {
            int style = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
            final Dialog dg = new Dialog(m_MainAC, style);
            // Touches outside the dialog do not close it, so it is closed by its OK button or the
            // back key.
            dg.setCanceledOnTouchOutside(false);
            int layout = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
            dg.setContentView(m_MainAC.getLayoutInflater().inflate(layout, null));
            String str =  m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_startup_agreement_tip"));
            TextView tv = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg"));
            tv.setText(str);

            Button button = (Button) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn"));
            str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok"));
            button.setText(str);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dg.dismiss();
                }
            });
            dg.show();
            return false;
        }
        return true;
    }

    /**
     * checkFBAppInstall will check facebook app is installed or not.
     * @return return true means the device has FB app; otherwise return false which means user no install FB app.
     */
    boolean checkFBAppInstall() {
        boolean app_installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the named package is not
            // installed. The result is true only if the call returns normally.
            m_MainAC.getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * showFBAppInstallMsgDialog shows the Facebook login tip dialog and starts Facebook login on OK.
     */
    void showFBAppInstallMsgDialog() {
        // Built from the same x_dialog layout and TipDialog style as the agreement tip, with both
        // a title and a message set.
        int style = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
        final Dialog dg = new Dialog(m_MainAC, style);
        dg.setCanceledOnTouchOutside(false);
        int layout = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
        dg.setContentView(m_MainAC.getLayoutInflater().inflate(layout, null));
        String str =  m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_title"));
        TextView tv = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_title"));
        tv.setText(str);

        str =  m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_msg"));
        tv = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg"));
        tv.setText(str);

        Button button = (Button) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn"));
        str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok"));
        button.setText(str);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dg.dismiss();
                // The dialog is dismissed first, and Login is then called directly. Neither the
                // agreement check nor any attempt event runs on this path.
                m_FacebookHandler.Login();
            }
        });
        dg.show();
    }

    /**
     * onPause will add lifecycle message as ON_PAUSE.
     */
    public void onPause()
    {
        // Lifecycle events are forwarded only in activity mode, and only when an XlAccountAPI
        // instance exists. In fragment mode onPause, onResume, onStop and onStart here do nothing.
        if(!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
            }
        }
    }
    /**
     * onResume will add lifecycle message as ON_RESUME.
     */
    public void onResume()
    {
        if(!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
            }
        }
    }

    /**
     * onStop will add lifecycle message as ON_STOP.
     */
    public void onStop()
    {
        if(!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_STOP);
            }
        }
    }

    /**
     * onStart will add lifecycle message as ON_START.
     */
    public void onStart()
    {
        if(!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_START);
            }
        }
    }

    /**
     * onDestroy Nil.
     */
    public void onDestroy()
    {
    }


    /**
     * GoogleLogin will call the API for Google login.
     */
    void GoogleLogin() {
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Google ID=" + m_GooglePlusHandler.m_GoogleID);

        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Google Token set=" + (m_GooglePlusHandler.m_GoogleToken != null));

        // Unlike the other provider logins, Google posts its arguments as body content to kBaseURL
        // instead of putting them into a URL built by MakeURL.
        String url = XlAccountAPI.kBaseURL;
        Log.i(TAG, "GoogleLogin url: " + url);
        // 4: login API / platform, 5: account id, 6: password (token), 20: update flag
        final HashMap<String, String> procKeyMap = new HashMap<String, String>();
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "google");
        // Key 5 carries the Google ID and the social token key carries the Google token. Both are
        // read from the handler after its logout call.
        XlAccountAPI.MakeArg(procKeyMap, 5, m_GooglePlusHandler.m_GoogleID);
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_GooglePlusHandler.m_GoogleToken);
        // Google sends API version "2", while every other login built in this code sends "1".
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "2");

        // MakeURLContent builds only the request body for METHOD_SOCIAL_LOGIN; the target is the
        // url above.
        String content = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_LOGIN, procKeyMap);
        if (XlUtil.DEBUG_LOG) {Log.i(TAG, content);}

        // The trace name is the method name plus "_google". The stop call in the callback builds
        // the identical string so the two calls pair up.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_google", null);
        // The task is created with the Java_Post method type and an extra true argument. The other
        // logins use the constructor that takes only the activity.
        XlWebDataAsynTask pkTask = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);

        pkTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted( String str ) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_google");
                if (XlUtil.DEBUG_LOG) Log.i(TAG, "Result:" + str);

                // These defaults decide the outcome for a null or empty reply: blReturn stays
                // false, and the error dialog gets status "-1" and a null JSON object.
                boolean blReturn = false;
                String strStatus = "-1";
                JSONObject pkResultJson = null;

                if((str != null) && (str.length() != 0)) {
                    try {
                        // The chained assignment keeps the parsed reply in pkResultJson, so the
                        // error dialog can show it even when the status is not "1".
                        JSONObject pkJson = pkResultJson = new JSONObject(str);
                        // getString throws when "status" is missing. The catch below then leaves
                        // blReturn false and strStatus at "-1".
                        strStatus = pkJson.getString("status");

                        // Status "1" means success
                        if(strStatus.equals("1")) {
                            // Save account data
                            JSONObject pkData = new JSONObject(pkJson.getString("data"));
                            // The fields are saved in this order. A missing key throws partway
                            // through, which keeps the values saved so far, leaves blReturn false,
                            // and shows the error dialog with status "1".
                            XlAccountAPI.SaveUserID(pkData.getString("id"));
                            XlAccountAPI.SaveUserName(pkData.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(pkData.getString("password"));
                            XlAccountAPI.SetToken(pkData.getString("token"));
                            XlAccountAPI.SetShowAgeList(pkData.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(pkData.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(pkData.getString("retvar"));
                            // "iap_list" must be a JSON array; any other type throws and ends in
                            // the error path.
                            XlAccountAPI.setIAPStoreList( pkData.getJSONArray("iap_list") );
                            // Social logins set LOGIN_STATUS_ACCOUNTLOGIN, while quick creation in
                            // FastinAccount sets LOGIN_STATUS_FASTLOGIN.
                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                            XlHttpLog.XlEvent_AccountMakeOk("google");

                            AppsFlyer.AppsFlyerEventAccountMakeOk("google");
                            JFBAppEvent.FBEventAccountMakeOk("google");
                            Firebase.EventAccountMakeOk("google");

                            // 通知遊戲App，當前Launcher登入帳號是由註冊而來!
                            int nRegisterLogin = pkData.getInt("isfirst");
                            // When isfirst is 1, the register listener fires before the login
                            // success listener. A first-time Google sign-in therefore produces
                            // both notifications, in that order.
                            if(nRegisterLogin == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("google");
                            }

                            blReturn = true;
                        } else {
                            blReturn = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    blReturn = false;
                }

                if(blReturn) {
                    // On success with no XlAccountAPI instance, nothing is notified and the screen
                    // stays open, because finish is inside this check.
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                        finish();
                    }
                } else {
                    // Shown both for a non-"1" status and for a reply that failed to parse, using
                    // whatever status and JSON were read before the failure.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, strStatus, pkResultJson);
                }
            }
        });

        // Both the base URL and the body are passed to the task; the result arrives in onCompleted
        // above.
        pkTask.execute(url, content);
    }

    /**
     * facebookLogin will call the API for Facebook login.
     */
    void facebookLogin() {
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "FBID=" + m_FacebookHandler.m_FBID);

        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "FBToken set=" + (m_FacebookHandler.m_FBToken != null));

        final HashMap<String, String> procKeyMap = new HashMap<String, String>();
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "facebook");
        // Same argument layout as Google: key 5 holds the Facebook ID and the social token key
        // holds the Facebook token.
        XlAccountAPI.MakeArg(procKeyMap, 5, m_FacebookHandler.m_FBID);
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_FacebookHandler.m_FBToken);
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
        // MakeURL puts every argument into the URL itself, and that single string is passed to
        // execute.
        String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, procKeyMap);

        if (XlUtil.DEBUG_LOG) {Log.i(TAG, url);}
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_facebook", null);
        // The reply is handled exactly as in GoogleLogin: status "1" saves the account data and
        // closes the screen, and anything else shows the error dialog.
        XlWebDataAsynTask pkTask = new XlWebDataAsynTask(m_MainAC);
        pkTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted( String str ) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_facebook");
                if (XlUtil.DEBUG_LOG) Log.i(TAG, str);

                boolean blReturn = false;
                String strStatus = "-1";
                JSONObject pkResultJson = null;

                if((str != null) && (str.length() != 0)) {
                    try {
                        JSONObject pkJson = pkResultJson = new JSONObject(str);
                        strStatus = pkJson.getString("status");

                        // Status "1" means success
                        if (strStatus.equals("1")) {
                            // Save account data
                            JSONObject pkData = new JSONObject(pkJson.getString("data"));
                            XlAccountAPI.SaveUserID(pkData.getString("id"));
                            XlAccountAPI.SaveUserName(pkData.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(pkData.getString("password"));
                            XlAccountAPI.SetToken(pkData.getString("token"));
                            XlAccountAPI.SetShowAgeList(pkData.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(pkData.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(pkData.getString("retvar"));
                            XlAccountAPI.setIAPStoreList( pkData.getJSONArray("iap_list") );
                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                            XlHttpLog.XlEvent_AccountMakeOk("facebook");

                            AppsFlyer.AppsFlyerEventAccountMakeOk("facebook");
                            JFBAppEvent.FBEventAccountMakeOk("facebook");
                            Firebase.EventAccountMakeOk("facebook");

                            // 通知遊戲App，當前Launcher登入帳號是由註冊而來!
                            int nRegisterLogin = pkData.getInt("isfirst");
                            if(nRegisterLogin == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("facebook");
                            }

                            blReturn = true;
                        } else {
                            blReturn = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    blReturn = false;
                }

                if(blReturn) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                        finish();
                    }
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, strStatus, pkResultJson);
                }
            }
        });
        pkTask.execute(url);
    }

    /**
     * TwitterLoginAPI will call the API for Twitter login.
     */
    void TwitterLoginAPI() {
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Twitter Token set = " + (m_Twitter.m_Token != null));

        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Twitter Secret set = " + (m_Twitter.m_Secret != null));

        final HashMap<String, String> procKeyMap = new HashMap<String, String>();
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "twitter");
        // For Twitter, key 5 receives the token and the social token key receives the secret, both
        // read after the SDK's Logout call.
        XlAccountAPI.MakeArg(procKeyMap, 5, m_Twitter.m_Token);
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Twitter.m_Secret);
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
        String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, procKeyMap);

        if (XlUtil.DEBUG_LOG) {Log.i(TAG, url);}
        // The trace suffix is "_twitter", and the stop call in the callback uses the same name.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_twitter", null);
        XlWebDataAsynTask pkTask = new XlWebDataAsynTask(m_MainAC);
        pkTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted( String str ) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_twitter");
                if (XlUtil.DEBUG_LOG) Log.i(TAG, str);

                boolean blReturn = false;
                String strStatus = "-1";
                JSONObject pkResultJson = null;

                if((str != null) && (str.length() != 0)) {
                    try {
                        JSONObject pkJson = pkResultJson = new JSONObject(str);
                        strStatus = pkJson.getString("status");

                        // Status "1" means success
                        if(strStatus.equals("1")) {
                            // Save account data
                            JSONObject pkData = new JSONObject(pkJson.getString("data"));
                            XlAccountAPI.SaveUserID(pkData.getString("id"));
                            XlAccountAPI.SaveUserName(pkData.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(pkData.getString("password"));
                            XlAccountAPI.SetToken(pkData.getString("token"));
                            XlAccountAPI.SetShowAgeList(pkData.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(pkData.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(pkData.getString("retvar"));
                            XlAccountAPI.setIAPStoreList( pkData.getJSONArray("iap_list") );
                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                            // Saved data, analytics events and the isfirst handling follow the
                            // same order as the other provider logins, with the platform name
                            // "twitter".
                            XlHttpLog.XlEvent_AccountMakeOk("twitter");

                            AppsFlyer.AppsFlyerEventAccountMakeOk("twitter");
                            JFBAppEvent.FBEventAccountMakeOk("twitter");
                            Firebase.EventAccountMakeOk("twitter");

                            // 通知遊戲App，當前Launcher登入帳號是由註冊而來!
                            int nRegisterLogin = pkData.getInt("isfirst");
                            if(nRegisterLogin == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("twitter");
                            }

                            blReturn = true;
                        } else {
                            blReturn = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    blReturn = false;
                }

                if(blReturn) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                        finish();
                    }
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, strStatus, pkResultJson);
                }
            }
        });
        pkTask.execute(url);
    }

    /**
     * LineLoginAPI will call the API for Line login.
     */
    void LineLoginAPI() {
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Line UserId = " + m_Line.getUserId());

        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Line AccessToken set = " + (m_Line.getAccessTokenWithURLEncode() != null));

        final HashMap<String, String> procKeyMap = new HashMap<String, String>();
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "line");
        // Key 5 receives the Line user ID. The token comes from the URL-encoding accessor, because
        // MakeURL places it directly into the URL.
        XlAccountAPI.MakeArg(procKeyMap, 5, m_Line.getUserId());
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Line.getAccessTokenWithURLEncode());
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
        String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, procKeyMap);

        if (XlUtil.DEBUG_LOG) {Log.i(TAG, url);}
        // The trace suffix is "_line"; the reply is handled as in the other provider logins.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_line", null);
        XlWebDataAsynTask pkTask = new XlWebDataAsynTask(m_MainAC);
        pkTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted( String str ) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_line");
                if (XlUtil.DEBUG_LOG) Log.i(TAG, str);

                boolean blReturn = false;
                String strStatus = "-1";
                JSONObject pkResultJson = null;

                if((str != null) && (str.length() != 0)) {
                    try {
                        JSONObject pkJson = pkResultJson = new JSONObject(str);
                        strStatus = pkJson.getString("status");

                        // Status "1" means success
                        if(strStatus.equals("1")) {
                            // Save account data
                            JSONObject pkData = new JSONObject(pkJson.getString("data"));
                            XlAccountAPI.SaveUserID(pkData.getString("id"));
                            XlAccountAPI.SaveUserName(pkData.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(pkData.getString("password"));
                            XlAccountAPI.SetToken(pkData.getString("token"));
                            XlAccountAPI.SetShowAgeList(pkData.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(pkData.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(pkData.getString("retvar"));
                            XlAccountAPI.setIAPStoreList( pkData.getJSONArray("iap_list") );
                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                            XlHttpLog.XlEvent_AccountMakeOk("line");

                            AppsFlyer.AppsFlyerEventAccountMakeOk("line");
                            JFBAppEvent.FBEventAccountMakeOk("line");
                            Firebase.EventAccountMakeOk("line");

                            // 通知遊戲App，當前Launcher登入帳號是由註冊而來!
                            int nRegisterLogin = pkData.getInt("isfirst");
                            if(nRegisterLogin == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("line");
                            }

                            blReturn = true;
                        } else {
                            blReturn = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    blReturn = false;
                }

                if(blReturn) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                        finish();
                    }
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, strStatus, pkResultJson);
                }
            }
        });
        pkTask.execute(url);
    }

    /**
     * onActivityResult is called after some activities finished their job, and the result data are returned here.
     * @param requestCode the request code used to request data.
     * @param resultCode the status codeused to represent succeed or failed.
     * @param intent the intent object used to carry return values.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult! RequestCode: " + requestCode + " ResultCode: " + resultCode);
        // Every existing handler gets the result regardless of the request code, and each decides
        // whether the code belongs to it.
        if(m_GooglePlusHandler != null)
            m_GooglePlusHandler.onActivityResult(requestCode, resultCode, intent);
        if(m_FacebookHandler != null)
            m_FacebookHandler.onActivityResult(requestCode, resultCode, intent);
        if(m_Twitter != null)
            m_Twitter.onActivityResult(requestCode, resultCode, intent);
        if(m_Line != null)
            m_Line.onActivityResult(requestCode, resultCode, intent);

        // After the handlers, a RESULT_OK from one of the listed account pages closes this screen.
        // Any other request code, or any other result code, leaves the screen open.
        switch (requestCode) {
            // account page request codes
            case XlAccountAPI.LOGIN_REQUEST_CODE:
            case XlAccountAPI.CREATE_REQUEST_CODE:
            case XlAccountAPI.RESULT_REQUEST_CODE:
            case XlAccountAPI.FASTIN_REQUEST_CODE:
            case XlAccountAPI.LINK_REQUEST_CODE:
            case XlAccountAPI.LOGINED_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * FastinAccount will call Fast register API without register and login page.
     * @param activity the parent activity. It should be main activity.
     */
    public void FastinAccount(final Activity activity) {
        try{
            // The quick-create request carries no arguments of its own; MakeURL builds the URL
            // from the method alone.
            final HashMap<String, String> procKeyMap = new HashMap<String, String>();
            // 1: fast register API
            String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY, procKeyMap);

            if (XlUtil.DEBUG_LOG) {Log.i(TAG, url);}
            // This trace name has no platform suffix, unlike the social login traces.
            Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY], null);
            // The task and the error dialog use the activity parameter, but finish still acts on
            // the static activity and fragment flag.
            XlWebDataAsynTask pkTask = new XlWebDataAsynTask(activity);
            pkTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                @Override
                public void onCompleted( String str ) {
                    Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY]);
                    if (XlUtil.DEBUG_LOG) Log.i(TAG, str);

                    boolean blReturn = false;
                    String strStatus = "-1";
                    JSONObject pkResultJson = null;

                    if((str != null) && (str.length() != 0)) {
                        try {
                            JSONObject pkJson = pkResultJson = new JSONObject(str);
                            strStatus = pkJson.getString("status");

                            // 帳號註冊成功
                            if(strStatus.equals("1")) {
                                // Save account data
                                JSONObject pkData = new JSONObject(pkJson.getString("data"));
                                XlAccountAPI.SaveUserID(pkData.getString("id"));
                                XlAccountAPI.SaveUserName(pkData.getString("account_name"));
                                XlAccountAPI.SaveUserPassword(pkData.getString("password"));
                                XlAccountAPI.SetToken(pkData.getString("token"));
                                XlAccountAPI.SetShowAgeList(pkData.getString("age_list"));
                                XlAccountAPI.SetDefaultServer(pkData.getString("default_server"));
                                XlAccountAPI.SetRetvarJSON(pkData.getString("retvar"));
                                XlAccountAPI.setIAPStoreList( pkData.getJSONArray("iap_list") );
                                // A quick-created account is marked as LOGIN_STATUS_FASTLOGIN, not
                                // as an account login.
                                XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_FASTLOGIN);
                                XlHttpLog.XlEvent_AccountMakeOk("fast");

                                AppsFlyer.AppsFlyerEventAccountMakeOk("fast");
                                JFBAppEvent.FBEventAccountMakeOk("fast");
                                Firebase.EventAccountMakeOk("fast");

                                // 通知遊戲App，當前Launcher登入帳號是由註冊而來!
                                if(XlAccountAPI.m_Inst != null) {
                                    // There is no isfirst check here: every successful quick
                                    // creation notifies the register listener, as long as an
                                    // XlAccountAPI instance exists.
                                    XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("fast");
                                }

                                blReturn = true;
                            } else {
                                blReturn = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        blReturn = false;
                    }

                    if(blReturn) {
                        if (XlAccountAPI.m_Inst != null) {
                            XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                            finish();
                        }
                    } else {
                        XlAccountAPI.showAPIConnectionErrDialog(activity, strStatus, pkResultJson);
                    }
                }
            });

            // The outer try only covers building and starting the task. The callback runs later
            // and has its own try block.
            pkTask.execute(url);

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * toRegisterView will call register page(could be activity or fragment.)
     */
    void toRegisterView() {
        // In fragment mode the startup fragment is closed before the create fragment is shown, so
        // the two are never on screen together.
        if(m_bIsFragment) {
            finish();
            XlCreateFragment.instanceView(m_MainAC, "");
        }
        else {
            Intent i = new Intent(m_MainAC.getApplicationContext(), XlCreateActivity.class);
            // The request code is CREATE_REQUEST_CODE, which onActivityResult lists. A RESULT_OK
            // from the create page therefore closes this screen as well.
            m_MainAC.startActivityForResult(i, XlAccountAPI.CREATE_REQUEST_CODE);
        }
    }

    /**
     * toLoginView will call login page (could be activity or fragment).
     */
    void toLoginView() {
        if(m_bIsFragment) {
            finish();
            XlLoginFragment.instanceView(m_MainAC, "");
        }
        else {
            Intent i = new Intent(m_MainAC.getApplicationContext(), XlLoginActivity.class);
            // onActivityResult closes the screen for this result only if 6002 equals one of the
            // account request codes it lists.
            m_MainAC.startActivityForResult(i, 6002);
        }
    }

    /**
     * AppleLogin will open apple webview to login.
     */
    void AppleLogin() {
        // Opens the "login_apple_1" redirect in the web view with the LOGIN UI type. There is no
        // callback here, and this screen stays open.
        XlAccountAPI.OpenWebView( XlAccountAPI.getMobileRedirUrl("login_apple_1"), XlWebViewImp.EUITYPE.LOGIN);
    }

    /**
     * SocialLoginProcess will continue API calling to get accesstoken and account info.
     * @param platform means the platform type: facebook, line, twitter, ex.
     * @param uid means the social login uid.
     * @param token means the access token of social login.
     * @param secret means the extra info.
     */
    static void SocialLoginProcess(final String platform, String uid, String token, String secret) {
        // Returns silently when onCreate has never stored an activity, so no request is sent and
        // no trace is started.
        if(m_MainAC == null)
            return;
        // 21: extra info
        final HashMap<String, String> procKeyMap = new HashMap<String, String>();
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, platform);
        XlAccountAPI.MakeArg(procKeyMap, 5, uid);
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, token);
        XlAccountAPI.MakeArg(procKeyMap, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
        // The secret is added under its own key 21, alongside the uid under key 5 and the token
        // under the social token key.
        XlAccountAPI.MakeArg(procKeyMap, 21, secret);
        String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, procKeyMap);

        if (XlUtil.DEBUG_LOG) {Log.i(TAG, url);}
        // The platform string becomes the trace suffix. For example, platform "apple" gives the
        // method name plus "_apple" for both the start and stop calls.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_"+platform, null);
        XlWebDataAsynTask pkTask = new XlWebDataAsynTask(m_MainAC);
        pkTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted( String str ) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN]+"_"+platform);
                if (XlUtil.DEBUG_LOG) Log.i(TAG, str);

                boolean blReturn = false;
                String strStatus = "-1";
                JSONObject pkResultJson = null;

                if((str != null) && (str.length() != 0)) {
                    try {
                        JSONObject pkJson = pkResultJson = new JSONObject(str);
                        strStatus = pkJson.getString("status");

                        // Status "1" means success
                        if(strStatus.equals("1")) {
                            // Save account data
                            JSONObject pkData = new JSONObject(pkJson.getString("data"));
                            XlAccountAPI.SaveUserID(pkData.getString("id"));
                            XlAccountAPI.SaveUserName(pkData.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(pkData.getString("password"));
                            XlAccountAPI.SetToken(pkData.getString("token"));
                            XlAccountAPI.SetShowAgeList(pkData.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(pkData.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(pkData.getString("retvar"));
                            XlAccountAPI.setIAPStoreList( pkData.getJSONArray("iap_list") );
                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                            // The same platform string labels the analytics events and the
                            // register notification, so callers choose the labels those listeners
                            // receive.
                            XlHttpLog.XlEvent_AccountMakeOk(platform);

                            AppsFlyer.AppsFlyerEventAccountMakeOk(platform);
                            JFBAppEvent.FBEventAccountMakeOk(platform);
                            Firebase.EventAccountMakeOk(platform);

                            // 通知遊戲App，當前Launcher登入帳號是由註冊而來!
                            int nRegisterLogin = pkData.getInt("isfirst");
                            if(nRegisterLogin == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(platform);
                            }

                            blReturn = true;
                        } else {
                            blReturn = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    blReturn = false;
                }

                if(blReturn) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                        finish();
                    }
                } else {
                    // Failures use the static activity for the error dialog, following the same
                    // status and JSON rules as the other login methods.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, strStatus, pkResultJson);
                }
            }
        });
        pkTask.execute(url);
    }
}
