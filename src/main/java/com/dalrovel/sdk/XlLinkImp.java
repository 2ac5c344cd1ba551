/*
 * Runs the screen that links a new username and password, or a Facebook, Google, Twitter, Line or
 * Apple login, to the account identified by the stored user ID and password. onCreate must run
 * first: it stores the activity and inflates the layout. onViewCreated then reads the feature
 * flags, chooses which buttons and layouts show, and wires each button to its SDK handler or web
 * view. Every link path builds an argument table with the current ID and password and posts it to
 * kBaseURL through XlWebDataAsynTask. When the server returns status "1", the path saves the
 * returned credentials and shows a success dialog whose OK button notifies the listeners and
 * closes the screen through the static finish. The static activity and fragment flag let finish
 * and SocialLinkProcess work without an instance.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
 * Per-screen state lives in instance fields. The host activity and the fragment flag are static
 * and shared, so each new onCreate and onViewCreated overwrites them for every caller, including
 * the static methods.
 */
public class XlLinkImp {
	
    static final String TAG = "XlLinkImp";
    
	// Variable
	FacebookHandler                                m_FacebookHandler;
	/**
	 * onViewCreated creates the four SDK handlers. They stay null until then, which is why
	 * onActivityResult checks each one before forwarding to it.
	 */
	GooglePlusHandler                              m_GooglePlusHandler;
	TwitterSDK                                     m_Twitter;
	LineSDK                                        m_Line;

	/**
	 * LinkAccount refills these two from the edit boxes on each tap of the link button, and sends
	 * them to the server as the new account name and new password.
	 */
	String                                         mLinkAccount                           = "";
    String                                         mLinkPassword                          = "";
    /**
     * Set true when the create button switches to the fast form. onBackPressed reads it to step
     * back to the social layout, once, instead of leaving the screen.
     */
    boolean                                        m_bIsCreateView;
    String[]                                       RequirePermissionList                  = new String[0];

	// Static Variable
    static  Activity                               m_MainAC;
    /**
     * Held statically so that finish() and SocialLinkProcess can reach the activity and the
     * fragment flag without an instance. SocialLinkProcess returns early while the activity is
     * still null.
     */
    static  boolean                                m_bIsFragment;
	
	/**
	 * Root of the inflated layout. Every findViewById in this class goes through it, so onCreate
	 * must have run before any of them.
	 */
	View m_View;
    /**
     * The code here, the create button and onBackPressed switch these two layouts together, so
     * that when they do, exactly one of them is visible.
     */
    LinearLayout m_Fastlayout;
    LinearLayout m_Sociallayout;
    public XlLinkImp(){}
    
    /**
     * Stores the activity, keeps the screen on, disables font scaling and inflates the layout with
     * no parent and attachToRoot false. The host receives a detached view and must attach it
     * itself.
     */
    public View onCreate(Activity ac, Bundle savedInstanceState){
        Log.i(TAG, "onCreate");
        
        m_bIsCreateView = false;
        m_MainAC = ac;
        // keep device awake
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        XlUtil.DisableFontScale(m_MainAC);
        
        // Layout, id and string resources are all resolved by name at run time rather than through
        // R constants.
        int layoutId = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_link_account");
        m_View = m_MainAC.getLayoutInflater().inflate(layoutId, null, false);
        
        return m_View;
    }
    
    /**
     * Must follow onCreate, because it reads m_View and m_MainAC. It records whether the screen is
     * hosted in a fragment, applies the hide flags and attaches every click and SDK listener.
     */
    public void onViewCreated(boolean isFragment) {
    	m_bIsFragment = isFragment;
    	// In a fragment, the root loses its background and swallows touches. Returning true
    	// consumes each touch, so nothing behind the fragment receives it, and every tap on empty
    	// space hides the keyboard.
    	if(m_bIsFragment) {
			LinearLayout rootview = (LinearLayout)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xl_la_rootview"));
			rootview.setBackground(null);
			rootview.setClickable(true);
			rootview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					XlUtil.hideSoftKeyboard(m_MainAC, m_View);
					return true;
				}
			});
    	}
		
        // The greeting string is formatted with the current user ID, looked up through the
        // overload that also takes the package name.
        String text = m_MainAC.getString(XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "x_hello_msg"), XlAccountAPI.GetUserID());
        TextView tv = (TextView) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_link_id"));
        tv.setText(text);
        
        // One variable is reused for all three fields. The confirm box gets the same password
        // filter, so both password entries accept the same characters.
        EditText ev =(EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username"));
        ev.setFilters(XlUtil.GetAccountInputFilter());
        ev =(EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password"));
        ev.setFilters(XlUtil.GetPasswordInputFilter());
        ev =(EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm"));
        ev.setFilters(XlUtil.GetPasswordInputFilter());
        
        //按鈕
        ClickListener();

        // Default state: the fast form shows and the social buttons are hidden, unless the flag
        // below reverses it.
        m_Fastlayout=(LinearLayout)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfastinlinklayout"));
        m_Sociallayout=(LinearLayout)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlsociallinklayout"));
        m_Fastlayout.setVisibility(View.VISIBLE);
        m_Sociallayout.setVisibility(View.GONE);
        //xlhide_fast_binding
        int hide_fast_binding_id=XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fast_binding");
        // An id of 0 means the flag resource is absent, and the default layout stays. The string
        // must parse as an integer, or parseInt throws and the rest of the setup does not run. "1"
        // shows the social layout; "0" or any other number keeps the fast form.
        if( hide_fast_binding_id != 0) {
			int hide_fast_binding = Integer.parseInt(m_MainAC.getResources().getString(hide_fast_binding_id));
			Log.i(TAG, "xlhide_fast_binding" + " " + hide_fast_binding);
			if(hide_fast_binding==1){
				m_Fastlayout.setVisibility(View.GONE);
				m_Sociallayout.setVisibility(View.VISIBLE);
			}
		}
        
        // This flag is an integer resource, unlike the string flags around it.
        // hide_fast_binding_create is reused to hold the value after the lookup, so the log shows 0
        // when the resource is absent.
        int hide_fast_binding_create = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlhide_fast_binding_create");
        // This hides only the create button. If xlhide_fast_binding is also 1, the social layout
        // shows and no button is left that switches to the fast form.
        if (hide_fast_binding_create != 0) {
        	hide_fast_binding_create = m_MainAC.getResources().getInteger(hide_fast_binding_create);
        	if (hide_fast_binding_create == 1) {
				Button create_button=(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlcreate"));
				create_button.setVisibility(View.GONE);
        	}
        }
		Log.i(TAG, "xlhide_fast_binding_create" + ": " + hide_fast_binding_create);

         // FB
         int hide_fb_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fb_login");
         // The same pattern repeats for Google, Twitter, Line and Apple. Each flag hides only its
         // own button, and the click listener attached further down is still set on the hidden
         // button.
         if( hide_fb_id != 0) {
             int hide_fb = Integer.parseInt(m_MainAC.getResources().getString(hide_fb_id));
             Log.i(TAG, "xlhide_fb_login" + " " + hide_fb);
             if(hide_fb == 1){
                 Button button =(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfblink"));
                 button.setVisibility(View.GONE);
             }
         }

        // Google
        int hide_gp_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_gp_login");
        if( hide_gp_id != 0) {
            int hide_gp = Integer.parseInt(m_MainAC.getResources().getString(hide_gp_id));
            Log.i(TAG, "xlhide_gp_login" + " " + hide_gp);
            if(hide_gp == 1){
                Button button =(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlgplink"));
                button.setVisibility(View.GONE);
            }
        }

        // Twitter
        int hide_twitter_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_twitter_login");
        if( hide_twitter_id != 0) {
            int hide_twitter = Integer.parseInt(m_MainAC.getResources().getString(hide_twitter_id));
            Log.i(TAG, "xlhide_twitter_login" + " " + hide_twitter);
            if(hide_twitter == 1){
                Button button =(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xltwitterlink"));
                button.setVisibility(View.GONE);
            }
        }
        
        // Line
        int hide_line_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_line_login");
        if( hide_line_id != 0) {
        	int hide_line = Integer.parseInt(m_MainAC.getResources().getString(hide_line_id));
        	Log.d(TAG, "xlhide_line_login" + " " + hide_line);
        	if(hide_line == 1){
        		Button button =(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xllinelink"));
        		button.setVisibility(View.GONE);
        	}
        }

        // Apple
        int hide_apple_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_apple_login");
        if( hide_apple_id != 0) {
            int hide_apple = Integer.parseInt(m_MainAC.getResources().getString(hide_apple_id));
            Log.i(TAG, "xlhide_apple_login" + " " + hide_apple);
            if(hide_apple == 1){
                Button button =(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlapplelink"));
                button.setVisibility(View.GONE);
            }
        }
				
		// Facebook
		m_FacebookHandler  =new FacebookHandler(m_MainAC);
		{
			// The handler receives the button through its public field, so it can use the button
			// it was given rather than finding it itself.
			int ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfblink");
			m_FacebookHandler.m_FBLoginBtn = (Button)m_View.findViewById(ID);
			m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each social button records an "account make try" event with the same four
					// analytics calls before login starts. The matching "ok" events fire only
					// after the server accepts the link.
					JFBAppEvent.FBEventAccountMakeTry("facebook");
					AppsFlyer.AppsFlyerEventAccountMakeTry("facebook");
					XlHttpLog.XlEvent_AccountMakeTry("facebook");
                    Firebase.EventAccountMakeTry("facebook");
					m_FacebookHandler.Login();
				}
			});
		}
		
		// On a successful Facebook login the SDK session is logged out first. facebookLoginLink
		// then reads m_FBID and m_FBToken from the handler and sends them to the server.
		m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
			@Override
			public void onEventCall(String event, Object... objects) {
				if (event.contentEquals("FBLogin")) {
					m_FacebookHandler.LogOut(); //先登出
					facebookLoginLink();
				}
			}
		});
		
		// Google Plus
		m_GooglePlusHandler = new GooglePlusHandler(m_MainAC);
		{
			int ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlgplink");
			m_GooglePlusHandler.mSignInButton = (Button)m_View.findViewById(ID);
			m_GooglePlusHandler.mSignInButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JFBAppEvent.FBEventAccountMakeTry("google");
					AppsFlyer.AppsFlyerEventAccountMakeTry("google");
					XlHttpLog.XlEvent_AccountMakeTry("google");
					Firebase.EventAccountMakeTry("google");
					m_GooglePlusHandler.GooglePlusLogin();
				}
			});
		}
		// The link request reads m_GoogleID and m_GoogleToken from the handler, not the tokenStr
		// argument, after the handler's Google session has been logged out.
		m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
			@Override
			public void onCompleted(String tokenStr) {
				m_GooglePlusHandler.GooglePlusLogout();
				GoogleLoginLink();
			}
		});
		
		
		//Twitter
		m_Twitter = new TwitterSDK(m_MainAC);
		{
			// Twitter has two routes, chosen on each tap: the native SDK login or a web view.
			int ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xltwitterlink");
			m_Twitter.m_TwitterButton = (Button)m_View.findViewById(ID);
			m_Twitter.m_TwitterButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JFBAppEvent.FBEventAccountMakeTry("twitter");
					AppsFlyer.AppsFlyerEventAccountMakeTry("twitter");
                    XlHttpLog.XlEvent_AccountMakeTry("twitter");
                    Firebase.EventAccountMakeTry("twitter");
					
					// Read again on every tap. web_twitter_login stays 0 when the resource is
					// missing, so native login is the default, and only a value of 1 routes through
					// the web view.
					int web_twitter_login = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlweb_twitter_login");
					if (web_twitter_login != 0) {
						web_twitter_login = m_MainAC.getResources().getInteger(web_twitter_login);
					}						
					// Only an integer value of exactly 1 opens the web view, using the LINK UI
					// type and the "login_twitter" redirect. Any other value, or a missing
					// resource, uses the native SDK.
					if (web_twitter_login == 1) {
						Log.i(TAG, "switch to web");
						XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("login_twitter"), XlWebViewImp.EUITYPE.LINK);
					} else {
						m_Twitter.Login();
					}
				}
			});
		}
		m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener() {
			@Override
			public void onEventCall(String event, Object... objects) {
				// As with Facebook, the SDK session is logged out before the link request reads
				// m_Token and m_Secret. The failure branch is empty, so a failed login leaves the
				// screen as it was.
				if (event.contentEquals("TwitterLoginSuccess")) {
					m_Twitter.Logout();
					TwitterLoginLinkAPI();
				} else if (event.contentEquals("TwitterLoginFail")) {

				}
			}
		});
		
		//Line
		m_Line = new LineSDK(m_MainAC);
		{
			int ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xllinelink");
			m_Line.m_LineButton = (Button)m_View.findViewById(ID);
			m_Line.m_LineButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JFBAppEvent.FBEventAccountMakeTry("line");
					AppsFlyer.AppsFlyerEventAccountMakeTry("line");
                    XlHttpLog.XlEvent_AccountMakeTry("line");
                    Firebase.EventAccountMakeTry("line");
					m_Line.Login();
				}
			});
		}
		// Line success goes straight to the link request. This listener makes no logout call,
		// unlike the Facebook, Google and Twitter listeners.
		m_Line.setOnEventListener(new LineSDK.OnEventListener() {
			@Override
			public void onEventCall(String event, Object... objects) {
				if (event.contentEquals("LineLoginSuccess")) {
					LineLoginLinkAPI();
				}
			}
		});
		
		// Apple has no SDK handler here. After the same attempt events, the button opens a web
		// view through AppleLoginLink.
		Button apple_button=(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlapplelink"));
		apple_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                XlHttpLog.XlEvent_AccountMakeTry("apple");
				AppsFlyer.AppsFlyerEventAccountMakeTry("apple");
				JFBAppEvent.FBEventAccountMakeTry("apple");
                Firebase.EventAccountMakeTry("apple");
				AppleLoginLink();
			}
		});
		
		// Switches to the fast form and sets m_bIsCreateView, so the next back press returns to
		// the social layout instead of closing.
		Button create_button=(Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlcreate"));
		create_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_Fastlayout.setVisibility(View.VISIBLE);
				m_Sociallayout.setVisibility(View.GONE);
				m_bIsCreateView=true;
			}
		});
		
		// The back button is looked up and null-checked, so a layout without x_back still works
		// and relies on the system back key alone.
		ImageButton ibtn=(ImageButton) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
		if(ibtn!=null){
			ibtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		
		// Orientation is configured last, after every listener is attached.
		XlUtil.configRequestedOrientation(m_MainAC);
		Log.i(TAG, "create done");
	}

	public void onStart() {}
	
	public void onStop() {}
	
	public void onDestroy() {}
	
	/**
	 * Resets the auto-login mode to default before closing. In fragment mode it hides the keyboard
	 * and closes the current XlLinkFragment instance; if none exists, nothing is closed. Otherwise
	 * it finishes the stored activity.
	 */
	public static void finish(){		
		XlAccountAPI.SetAutoLoginMode(XlAccountAPI.AUTOLOGIN_MODE_DEFAULT);
		if (m_bIsFragment) {
			if(XlLinkFragment.getInstance() != null){
				XlUtil.hideSoftKeyboard(m_MainAC, XlLinkFragment.getInstance().getView());
				XlLinkFragment.getInstance().finish();
			}
		}
		else {
			m_MainAC.finish();		
		}
	}
	
    /**
     * Two steps. From the create form, the first back press restores the social layout and keeps
     * the screen open. From the social layout, the screen closes after routing by the auto-login
     * mode.
     */
    public void onBackPressed() {
    	Log.i(TAG, "onBackPressed");
        if (m_bIsCreateView) {
				m_Fastlayout.setVisibility(View.GONE);
				m_Sociallayout.setVisibility(View.VISIBLE);
				m_bIsCreateView=false;
        } else {
	        // Outside LINK mode, a fragment host first opens the logged-in view. An activity host
	        // just finishes. In LINK mode, listeners get "login_cancel" before finish() runs.
	        if(XlAccountAPI.GetAutoLoginMode() != XlAccountAPI.AUTOLOGIN_MODE_LINK) {
				if (m_bIsFragment) {
					toLoginedView();
				}
	        } else {
	            XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
	        }
	        
			finish();
        }
    }
	
	/**
	 * Permission results go to XlUtil, which also receives results for requests started elsewhere
	 * in the SDK.
	 */
	public void onRequestPermissionsResult (int requestCode, String[] permission, int[] grantResults) {
		XlUtil.onRequestPermissionsResult(requestCode, permission, grantResults);
	}
	
	/**
	 * Lifecycle events reach the API listeners only in activity mode, and only once
	 * XlAccountAPI.m_Inst exists. In fragment mode this class sends none.
	 */
	public void onPause() {
		if (!m_bIsFragment) {
			if (XlAccountAPI.m_Inst != null) {
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
			}
		}
	}
	public void onResume() { 
		if (!m_bIsFragment) {
			if (XlAccountAPI.m_Inst != null) {
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
			}
		}
	}
	
	/**
	 * Every result goes to all four SDK handlers whatever its request code, so each handler must
	 * ignore codes that are not its own. The switch below runs after them.
	 */
	public void onActivityResult(int nRequestCode, int nResultCode, Intent intent){
		Log.i(TAG, "onActivityResult RequestCode=" + nRequestCode + " nResultCode=" + nResultCode);
		
		if(m_GooglePlusHandler != null){
			m_GooglePlusHandler.onActivityResult(nRequestCode, nResultCode, intent);
		}
		
		if (m_FacebookHandler != null) {
			m_FacebookHandler.onActivityResult(nRequestCode, nResultCode, intent);
		}
		
		if (m_Twitter != null) {
			m_Twitter.onActivityResult(nRequestCode, nResultCode, intent);
		}
		
		if(m_Line != null){
			m_Line.onActivityResult(nRequestCode, nResultCode, intent);
		}

		// A RESULT_OK on any of the six SDK request codes closes this screen. Other codes, and any
		// result other than RESULT_OK, leave it open.
		switch(nRequestCode) {
		case XlAccountAPI.LOGIN_REQUEST_CODE:
        case XlAccountAPI.CREATE_REQUEST_CODE:
        case XlAccountAPI.RESULT_REQUEST_CODE:
        case XlAccountAPI.FASTIN_REQUEST_CODE:
        case XlAccountAPI.LINK_REQUEST_CODE:
        case XlAccountAPI.LOGINED_REQUEST_CODE:
			if(nResultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the link button to LinkAccount. It runs once, from onViewCreated.
	 */
	void ClickListener(){
        Button linkButton =(Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LinkBtn"));
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LinkAccount();
            }
        });
    }
	
	/**
	 * Validates the form, then posts the mapping request. Only the first failing check shows a
	 * message; each message is a dialog with an OK button that does nothing else.
	 */
	void LinkAccount(){
        mLinkAccount =((EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username"))).getText().toString();
        mLinkPassword =((EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password"))).getText().toString();
        EditText etCpw=(EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm"));
        
        // Both lengths are inclusive 6 to 15. "abc12" (5 characters) fails, "abcdef" (6) passes,
        // and a 16-character name fails. The password uses the same limits.
        if(mLinkAccount.length()<6||mLinkAccount.length()>15){
        	String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_ac"));
			XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
        }
        else if(mLinkPassword.length()<6||mLinkPassword.length()>15){
        	String msg =m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_pw"));
			XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
        }
        else if(!etCpw.getText().toString().equals(mLinkPassword)){
        	// The confirm box is compared with String.equals, so a difference in case or a
        	// trailing space makes the two entries differ.
        	Log.i(TAG, "LinkAccount deny");
        	String msg =m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_cpw"));
			XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
        }
        else{ //連動作時
            // The current ID and password identify the account being linked. The typed name and
            // password become the new credentials.
            Log.i(TAG, "LinkAccount allow ");
			HashMap<String, String> arg_table = new HashMap<String, String>();
			XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
			XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
			XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, mLinkAccount);
			XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_NEW_PASSWORD, mLinkPassword);
			// Every request in this class posts to the same base URL. The method is chosen by the
			// index passed to MakeURLContent, here METHOD_MAPPING.
			String strURL = XlAccountAPI.kBaseURL;
			String content = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_MAPPING, arg_table);
			if (XlUtil.DEBUG_LOG) {
				Log.i(TAG, content);
			}
			// The trace is started with the same kMethod key that onCompleted stops, so the two
			// strings must stay identical.
			Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_MAPPING], null);
			XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
			task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
				@Override
				public void onCompleted(String strResult) {
					Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_MAPPING]);
					if (XlUtil.DEBUG_LOG) {
						Log.i(TAG, strResult);
					}
										
					// These defaults cover an empty reply or a parse failure. The error dialog
					// then receives status "-1" and a null jData.
					boolean bOK = false;
					JSONObject jData = null;
					String status = "-1";
					// A null or empty reply skips parsing and goes straight to the error dialog.
					if( strResult != null && strResult.length() != 0) {
						try {
							jData = new JSONObject(strResult);
							status = jData.getString("status");
							if( status.equals("1")) {
								// The "data" field holds a JSON string, so it is parsed a second
								// time. Any missing key throws: the saves made before it stay in
								// place, the login status is not set, and the error dialog shows.
								JSONObject data = new JSONObject(jData.getString("data"));
								//更新 UserID & Password
								XlAccountAPI.SaveUserID(data.getString("id"));
								XlAccountAPI.SaveUserName(data.getString("account_name"));
								XlAccountAPI.SaveUserPassword(data.getString("password"));
                                XlAccountAPI.SetToken(data.getString("token"));
                                XlAccountAPI.SetShowAgeList(data.getString("age_list"));
                                XlAccountAPI.SetDefaultServer(data.getString("default_server"));        
                                XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
                                XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
								// The login status is set only after every field has been read, so
								// it marks a fully stored response.
								XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
								bOK = true;
							}
						} catch (Exception e) {
							// The exception is only printed. bOK stays false, so the error path
							// below still runs.
							e.printStackTrace();
						}						
					}
					if( bOK) {
						// While the activity is finishing, no dialog is shown; the listeners are
						// notified and finish runs at once.
						if ( !m_MainAC.isFinishing() ) {
							String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
							XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Notification and closing depend on XlAccountAPI.m_Inst. If
									// it is null, OK only dismisses the dialog and the screen
									// stays open.
									if (XlAccountAPI.m_Inst != null) {
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
										m_MainAC.setResult(Activity.RESULT_OK);
										finish();
									}
								}
							}).show();
						}
						else {
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
								m_MainAC.setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}
					else {
						// The error dialog gets the server status and the parsed reply. For a
						// non-"1" status, jData is the parsed object; for an empty or unparseable
						// reply, it is "-1" and null.
						XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jData);
					}
				}
			});
			task.execute(strURL, content);
        }

	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is not installed. The
	 * method therefore returns true only if the lookup succeeds.
	 */
	boolean checkFBAppInstall()
	{
		boolean bResult = false;
		try {
			m_MainAC.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			bResult = true;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		
		return bResult;
	}
	
	/**
	 * Builds a tip dialog from the x_dialog layout in the TipDialog style. Taps outside do not
	 * close it; its OK button dismisses it and starts the Facebook login.
	 */
	void showFBAppInstallMsgDialog()
	{
		int theme = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
		final Dialog dg = new Dialog(m_MainAC, theme);
		dg.setCanceledOnTouchOutside(false);
		int dialogid = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
		dg.setContentView(m_MainAC.getLayoutInflater().inflate(dialogid, null));
		
		TextView title = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_title"));
		title.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_title")));
		
		TextView msg = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg"));
		msg.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_msg")));
		
		Button ok_btn = (Button) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn"));
		ok_btn.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok")));
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dg.dismiss();
				m_FacebookHandler.Login();
			}
		});
		dg.show();
	}
	
	//Google Login
	void GoogleLoginLink() {
		// Sends the Google ID and token that the handler stored to the social mapping method, then
		// handles the reply like the other social link methods.
		if(XlUtil.DEBUG_LOG) {
			Log.i(TAG, "Google ID="+m_GooglePlusHandler.m_GoogleID);
			Log.i(TAG, "Google Token="+m_GooglePlusHandler.m_GoogleToken);
		}

		// 將Google資料傳到Server
		String url = XlAccountAPI.kBaseURL;
		Log.d(TAG, "GoogleLoginLink url: " + url);		
		HashMap<String, String> arg_table = new HashMap<String, String>();
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "google");
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_GooglePlusHandler.m_GoogleID);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_GooglePlusHandler.m_GoogleToken);
		// Google sends API version "2"; every other social link path in this class sends "1".
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "2");
		String content = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, arg_table);
		if(XlUtil.DEBUG_LOG) {
			Log.i(TAG, content);
		}
		// The "_google" suffix makes this trace separate from the other platforms' traces on the
		// same method.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_google",null);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String strResult) {
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_google");
				JSONObject jData = null;
				String status = "-1";
				boolean bOK = false;
				
				if(XlUtil.DEBUG_LOG) {
					Log.i(TAG, "Result:" + strResult);
				}
				if( strResult != null && strResult.length() != 0) {
					try {
						jData = new JSONObject(strResult);
						status = jData.getString("status");
						if( status.equals("1")) {
							JSONObject data = new JSONObject(jData.getString("data"));
							//更新 UserID & Password
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
                            XlAccountAPI.SetShowAgeList(data.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data.getString("default_server"));	
                            XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
			
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							// The "ok" analytics events fire before isfirst is read, so they are
							// recorded even if that read then fails.
							XlHttpLog.XlEvent_AccountMakeOk("google");
							AppsFlyer.AppsFlyerEventAccountMakeOk("google");
							JFBAppEvent.FBEventAccountMakeOk("google");
                            Firebase.EventAccountMakeOk("google");
							// isfirst equal to 1 also notifies the register listener with the
							// platform name. A missing isfirst throws after all data has been
							// saved and leaves bOK false.
							if (data.getInt("isfirst") == 1) {
								if (XlAccountAPI.m_Inst != null) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("google");
								}
							}

							bOK = true;
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}					
				}
				// This path, like the other social ones, shows the dialog without the isFinishing
				// check that LinkAccount makes.
				if( bOK) {
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
								m_MainAC.setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}).show();
				}
				else {
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jData);
				}
			}
		});
		task.execute(url, content);
	}

	//Facebook Login
	void facebookLoginLink(){
		// Sends the Facebook ID and token read from the handler after its logout in the event
		// listener, with API version "1".
		if(XlUtil.DEBUG_LOG) {
			Log.i(TAG, "FBID="+m_FacebookHandler.m_FBID);
			Log.i(TAG, "FBToken="+m_FacebookHandler.m_FBToken);
		}
		// 將Facebook資料傳到Server
		HashMap<String, String> arg_table = new HashMap<String, String>();
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "facebook");
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_FacebookHandler.m_FBID);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_FacebookHandler.m_FBToken);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		String url = XlAccountAPI.kBaseURL;
		String content = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, arg_table);
		if(XlUtil.DEBUG_LOG) {
			Log.i(TAG, content);
		}
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_facebook",null);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String strResult) {
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_facebook");
				JSONObject jData = null;
				String status = "-1";
				boolean bOK = false;
				if (XlUtil.DEBUG_LOG) {
					Log.i(TAG, strResult);
				}
				if( strResult != null && strResult.length() != 0) {
					try {
						jData = new JSONObject(strResult);
						status = jData.getString("status");
						if( status.equals("1")) {
							JSONObject data = new JSONObject(jData.getString("data"));
							// 更新 UserID & Password
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
                            XlAccountAPI.SetShowAgeList(data.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
                            
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							
							XlHttpLog.XlEvent_AccountMakeOk("facebook");
							AppsFlyer.AppsFlyerEventAccountMakeOk("facebook");
							JFBAppEvent.FBEventAccountMakeOk("facebook");
                            Firebase.EventAccountMakeOk("facebook");
							if (data.getInt("isfirst") == 1) {
								if (XlAccountAPI.m_Inst != null) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("facebook");
								}
							}
							bOK = true;
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}					
				}
				if( bOK) {
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
								m_MainAC.setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}).show();
				}
				else {
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jData);
				}
			}
		});
		task.execute(url, content);
	}
	
	//Twitter Link
	void TwitterLoginLinkAPI() {
		// The Twitter token goes out as the social ID and the secret as the social token, matching
		// the argument keys below.
		if(XlUtil.DEBUG_LOG) {
			Log.i(TAG, "Twitter Token = " + m_Twitter.m_Token);
		}
		if(XlUtil.DEBUG_LOG) {
			Log.i(TAG, "Twitter Secret = " + m_Twitter.m_Secret);
		}
		
		HashMap<String, String> arg_table = new HashMap<String, String>();
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "twitter");
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_Twitter.m_Token);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Twitter.m_Secret);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		String strURL = XlAccountAPI.kBaseURL;
		String content = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, arg_table);
		if( XlUtil.DEBUG_LOG) {
			Log.i(TAG, content);
		}
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_twitter",null);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String strResult) {
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_twitter");
				JSONObject jData = null;
				String status = "-1";
				boolean bOK = false;
				if (XlUtil.DEBUG_LOG) {
					Log.i(TAG, strResult);
				}
				if( strResult != null && strResult.length() != 0) {
					try {
						jData = new JSONObject(strResult);
						status = jData.getString("status");
						if( status.equals("1")) {
							JSONObject data = new JSONObject(jData.getString("data"));
							//更新 UserID & Password
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
                            XlAccountAPI.SetShowAgeList(data.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
                            
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							XlHttpLog.XlEvent_AccountMakeOk("twitter");
							AppsFlyer.AppsFlyerEventAccountMakeOk("twitter");
							JFBAppEvent.FBEventAccountMakeOk("twitter");
                            Firebase.EventAccountMakeOk("twitter");
							if (data.getInt("isfirst") == 1) {
								if (XlAccountAPI.m_Inst != null) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("twitter");
								}
							}
							bOK = true;
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}					
				}
				if( bOK) {
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
								m_MainAC.setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}).show();
				}
				else {
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jData);
				}
			}
		});
		task.execute(strURL, content);
	}
	
	//Line Link
	void LineLoginLinkAPI(){
		// Line sends its user ID and the URL-encoded form of its access token, in the same ID and
		// token slots as the other platforms.
		if(XlUtil.DEBUG_LOG){
			Log.i(TAG, "Line UserId = "+m_Line.getUserId());
		}
		if(XlUtil.DEBUG_LOG){
			Log.i(TAG, "Line AccessToken = "+m_Line.getAccessTokenWithURLEncode());
		}
		
		HashMap<String, String> arg_table = new HashMap<String, String>();
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "line");
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_Line.getUserId());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Line.getAccessTokenWithURLEncode());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		String strURL = XlAccountAPI.kBaseURL;
		String content = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, arg_table);
		if( XlUtil.DEBUG_LOG) {
			Log.i(TAG, content);
		}
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_line",null);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String strResult) {
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_line");
				JSONObject jData = null;
				String status = "-1";
				boolean bOK = false;
				if (XlUtil.DEBUG_LOG) {
					Log.i(TAG, strResult);
				}
				if( strResult != null && strResult.length() != 0) {
					try {
						jData = new JSONObject(strResult);
						status = jData.getString("status");
						if( status.equals("1")) {
							JSONObject data = new JSONObject(jData.getString("data"));
							//更新 UserID & Password
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
                            
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							XlHttpLog.XlEvent_AccountMakeOk("line");
							AppsFlyer.AppsFlyerEventAccountMakeOk("line");
							JFBAppEvent.FBEventAccountMakeOk("line");
                            Firebase.EventAccountMakeOk("line");
							if (data.getInt("isfirst") == 1) {
								if (XlAccountAPI.m_Inst != null) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("line");
								}
							}
							bOK = true;
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}					
				}
				if( bOK) {
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
								m_MainAC.setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}).show();
				}
				else {
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jData);
				}
			}
		});
		task.execute(strURL, content);
	}
	
	/**
	 * A fragment host shows the logged-in fragment in place. An activity host starts
	 * XlLoginedActivity for a result with request code 6005.
	 */
	void toLoginedView() {
        if (m_bIsFragment) {
        	XlLoginedFragment.instanceView(m_MainAC, "");
        } else {
			Intent intent = new Intent(m_MainAC.getApplicationContext(), XlLoginedActivity.class);
			m_MainAC.startActivityForResult(intent, 6005);
        }
	}
	
	/**
	 * Opens the Apple link page in the web view with the LINK UI type; no native request is made
	 * here.
	 */
	void AppleLoginLink(){
		XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("login_apple_1"), XlWebViewImp.EUITYPE.LINK);
	}
	
	/**
	 * Static form of the social link request: the platform name, ID, token and extra value come in
	 * as arguments. It needs the activity stored by an earlier onCreate and does nothing while
	 * that is null.
	 */
	static void SocialLinkProcess(final String _kPlatform, String userId, String token, String extra) {
		if(m_MainAC == null) {
			return;
		}
		
		HashMap<String, String> arg_table = new HashMap<String, String>();
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, _kPlatform);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, userId);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, token);
		XlAccountAPI.MakeArg(arg_table, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		XlAccountAPI.MakeArg(arg_table, 21, extra);
		final String strURL = XlAccountAPI.kBaseURL;
		final String content = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, arg_table);
		if( XlUtil.DEBUG_LOG) {
			Log.i(TAG, content);
		}
		// The trace key is built from the platform argument. For "apple", the key is
		// kMethod[METHOD_SOCIAL_MAPPING] + "_apple", and onCompleted rebuilds the same string to
		// stop it.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_"+_kPlatform,null);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String strResult) {
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_"+_kPlatform);
				JSONObject jData = null;
				String status = "-1";
				boolean bOK = false;
				if (XlUtil.DEBUG_LOG) {
					Log.i(TAG, strResult);
				}
				if( strResult != null && strResult.length() != 0) {
					try {
						jData = new JSONObject(strResult);
						status = jData.getString("status");
						if( status.equals("1")) {
							JSONObject data = new JSONObject(jData.getString("data"));
							//更新 UserID & Password
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));

							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							// The success events and the isfirst notification use the platform
							// argument, so they are reported under the name the caller passed.
							XlHttpLog.XlEvent_AccountMakeOk(_kPlatform);
							AppsFlyer.AppsFlyerEventAccountMakeOk(_kPlatform);
							JFBAppEvent.FBEventAccountMakeOk(_kPlatform);
                            Firebase.EventAccountMakeOk(_kPlatform);
							if (data.getInt("isfirst") == 1) {
								if (XlAccountAPI.m_Inst != null) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(_kPlatform);
								}
							}
							bOK = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if( bOK) {
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
								m_MainAC.setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}).show();
				}
				else {
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jData);
				}
			}
		});
		task.execute(strURL, content);
	}
}
