/*
 * Runs the account, login and payment side of a game SDK for one hosting Android Activity. The
 * constructor reads its settings from app resources, and most other entry points return early
 * until it has run. Requests are built as signed parameter strings by MakeURLContent or as
 * SDK-server paths by MakeURL_V2, then sent through XlWebDataAsynTask; their callbacks store
 * results in static fields or in a private SharedPreferences store. Results reach the game through
 * OnEventListener, using the EVENTCALL_* names, and through the login, register and lifecycle
 * listeners. Views open as fragments or as activities depending on m_bIsFragment. The host must
 * forward activity results and view intents to onActivityResult and ParsingDeepLink.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dalrovel.sdk.ibridge.AIHelp;
import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.IAPHandler;
import com.dalrovel.sdk.ibridge.JFBAppEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor call overwrites the static m_Inst, and the static code reaches the instance
 * listeners only through it, so callbacks go to the most recently constructed object.
 */
public class XlAccountAPI {

    // ***************************************************
    // eventcall
    // ***************************************************
    public static final String EVENTCALL_SOCIAL_SHARE = "social_share";
    /**
     * These event names are passed as the first argument of OnEventListener.onEventCall. What
     * follows depends on the event: FIRSTVIEW_FINISH carries the group name and a close code,
     * while the web-pay and IAP check events carry the raw server response string.
     */
    public static final String EVENTCALL_TWITTER_SHARE_SUCC = "twitter_share_succ";
    public static final String EVENTCALL_IAP_PAY_CHECK_RESULT = "iap_pay_check_result";

    public static final String EVENTCALL_LOGOUT_FINISH = "logout_finish";

    public static final String EVENTCALL_LOGIN_CANCEL = "login_cancel";
    public static final String EVENTCALL_WEBPAY_CHECK_RECEIPT = "webpay_check_receipt";

    public static final String EVENTCALL_WEBPAY_SUCCESS = "webpay_success";
    public static final String EVENTCALL_WEBPAY_FAIL = "webpay_fail";
    public static final String EVENTCALL_FIRSTVIEW_FINISH = "firstview_finish";
    public static final String EVENTCALL_LANG_TRANSLATE = "lang_translate";
    public static final String EVENTCALL_RECAPTCHA = "recaptcha";

    // asset pack
    public static final String EVENTCALL_ASSETPACK_PREPARED = "assetpack_prepared";
    public static final String EVENTCALL_ASSETPACK_COMPLETED = "assetpack_completed";

    public static final String EVENTCALL_WALLET_CONNECT = "wallet_connect";
    public static final String EVENTCALL_WALLET_TRANSFER = "wallet_transfer";
    public static final String EVENTCALL_XPAY_GAEVENT = "xpay_ga_event";

    // ***************************************************
    // LoginResultID
    // ***************************************************
    public static final int LOGIN_SUCCEEDED = 0; // 登入成功
    /**
     * The success paths shown here call notifyOnLoginProcessListener only with LOGIN_SUCCEEDED;
     * failures are reported through showAPIConnectionErrDialog instead of through the listener.
     */
    public static final int LOGIN_FAIL = -1; //登入失敗

    // ***************************************************
    // API method
    // ***************************************************
    static final String kMethod[] = new String[]{
            "create_account",
            "create_account_quickly",
            "create_account_mapping",
            "account_login",
            "social_login",
            "fold",
            "redir",
            "push_token",
            "social_mapping",
            "pay_prepare",
            "pay_success",
            "pay_unfinish",
            "pay_check",
            "order_void_list",
            "pay_check_return",
            "aihelp",
            "promotion",
    };

    /**
     * MakeArg looks up wire names here by position: each METHOD_ARGMENT_* constant is an index
     * into this array, so index 8 (METHOD_ARGMENT_TOKEN) is sent as "token". Inserting or
     * reordering an entry shifts the meaning of every later constant.
     */
    static final String kArgKeys[] = new String[]{
            "id",
            "mid",
            "pwd",
            "new_pwd",
            "provider",
            "fbid",
            "accesstoken",
            "target",
            "token",
            "aid",
            "sid",
            "cid",
            "socialid",
            "payment",
            "level",
            "authtime",
            "productId",
            "packageName",
            "ppv1",
            "orderkey",
            "apiversion",
            "bundleid",
            "char_name",
            "xluserid",
            "charlevel",
            "payload",
            "eventid",
            "refer",
    };

    /**
     * These constants are indices into kMethod. MakeURLContent sends "mobile." plus the entry at
     * the index, so METHOD_LOGIN (3) becomes method=mobile.account_login. Both lists must keep the
     * same order.
     */
    public static final int METHOD_CREATE_ACCOUNT = 0;
    public static final int METHOD_CREATE_ACCOUNT_QUICKLY = 1;
    public static final int METHOD_MAPPING = 2;
    public static final int METHOD_LOGIN = 3;
    public static final int METHOD_SOCIAL_LOGIN = 4;
    public static final int METHOD_FOLD = 5;
    public static final int METHOD_REDIR = 6;
    public static final int METHOD_PUSHTOKEN = 7;
    public static final int METHOD_SOCIAL_MAPPING = 8;
    public static final int METHOD_PAY_PREPARE = 9;
    public static final int METHOD_PAY_SUCCESS = 10;
    public static final int METHOD_PAY_UNFINISH = 11;
    public static final int METHOD_PAY_CHECK = 12;
    public static final int METHOD_REBUY = 13;
    public static final int METHOD_PAY_CHECK_RETURN = 14;
    public static final int METHOD_AIHELP = 15;
    public static final int METHOD_PROMOTION = 16;


    // METHOD_REDIR_TARGET
    public static final String METHOD_REDIR_TARGET_WEB = "web";
    /**
     * These are values for the target argument of getMobileRedirUrl, which sends them as the
     * target parameter of the redir method.
     */
    public static final String METHOD_REDIR_TARGET_LICENSE = "license";
    public static final String METHOD_REDIR_TARGET_NEWS = "news";
    public static final String METHOD_REDIR_TARGET_PAYMENT = "payment";
    public static final String METHOD_REDIR_TARGET_LOGIN_TWITTER = "login_twitter";
    public static final String METHOD_REDIR_TARGET_LOGIN_APPLE = "login_apple_1";
    public static final String METHOD_REDIR_TARGET_AGREEMENT = "agreement";
    public static final String METHOD_REDIR_TARGET_REMOVAL = "req_removal";
    public static final String METHOD_REDIR_TARGET_PRIZE = "prize";
    public static final String METHOD_REDIR_TARGET_REPORT = "report";
    public static final String METHOD_REDIR_TARGET_TWITTER = "twitter";
    public static final String METHOD_REDIR_TARGET_FB = "fb";
    public static final String METHOD_REDIR_TARGET_CS = "cs";
    public static final String METHOD_REDIR_TARGET_LOBI = "lobi";
    public static final String METHOD_REDIR_TARGET_PAYRULE = "payrule";
    public static final String METHOD_REDIR_TARGET_XPAY = "xpay";


    // ***************************************************
    // API version
    // ***************************************************
    public static final String VERSION = "5.15.14";

    // ***************************************************
    // Encode key
    // ***************************************************
    public static final int METHOD_ARGMENT_KEY_ID = 0;
    /**
     * These are indices into kArgKeys for MakeArg. For example, METHOD_ARGMENT_KEY_ACCOUNT (1) is
     * sent under the name mid and METHOD_ARGMENT_KEY_PASSWORD (2) under pwd.
     */
    public static final int METHOD_ARGMENT_KEY_ACCOUNT = 1;
    public static final int METHOD_ARGMENT_KEY_PASSWORD = 2;
    public static final int METHOD_ARGMENT_KEY_NEW_PASSWORD = 3;
    public static final int METHOD_ARGMENT_KEY_SOCIAL_PLATFORM = 4;
    public static final int METHOD_ARGMENT_KEY_FB_ID = 5;
    public static final int METHOD_ARGMENT_KEY_SOCIAL_TOKEN = 6;
    public static final int METHOD_ARGMENT_TARGET = 7;
    public static final int METHOD_ARGMENT_TOKEN = 8;
    public static final int METHOD_ARGMENT_ACCOUNTID = 9;
    public static final int METHOD_ARGMENT_SERVERID = 10;
    public static final int METHOD_ARGMENT_CHARACTERID = 11;
    public static final int METHOD_ARGMENT_KEY_SOCIAL_ID = 12;
    public static final int METHOD_ARGMENT_KEY_PAYMENT = 13;
    public static final int METHOD_ARGMENT_KEY_LEVEL = 14;
    public static final int METHOD_ARGMENT_KEY_AUTHTIME = 15;
    public static final int METHOD_ARGMENT_KEY_PRODUCTID = 16;
    public static final int METHOD_ARGMENT_KEY_PACKNAME = 17;
    public static final int METHOD_ARGMENT_KEY_PPV1 = 18;
    public static final int METHOD_ARGMENT_KEY_ORDERKEY = 19;
    public static final int METHOD_ARGMENT_KEY_APIVERSION = 20;
    public static final int METHOD_ARGMENT_KEY_BUNDLEID = 21;
    public static final int METHOD_ARGMENT_KEY_CHARNAME = 22;
    public static final int METHOD_ARGMENT_KEY_USERID = 23;
    public static final int METHOD_ARGMENT_KEY_CHARLEVEL = 24;
    public static final int METHOD_ARGMENT_KEY_PAYLOAD = 25;
    public static final int METHOD_ARGMENT_KEY_EVENTID = 26;
    public static final int METHOD_ARGMENT_KEY_REFERRER = 27;


    // ***************************************************
    // Login Status
    // ***************************************************
    public static final int LOGIN_STATUS_UNLOGIN = 0;  // 未登入
    /**
     * Stored in m_nLoginState. InitLoginStatus derives it from the stored credentials at
     * construction, and Login, AutoLogin and Logout branch on it.
     */
    public static final int LOGIN_STATUS_FASTLOGIN = 1; // 快速登入
    public static final int LOGIN_STATUS_ACCOUNTLOGIN = 2; // 帳號登入

    // ***************************************************
    // LoginActivity ResultCode
    // ***************************************************
    public static final int LINK_REQUEST_CODE = 6005;
    /**
     * onActivityResult clears the login flag only for LOGINED_REQUEST_CODE and LOGIN_REQUEST_CODE.
     * toLinkView also starts its activity with LOGIN_REQUEST_CODE, so finishing the link screen
     * clears the flag as well.
     */
    public static final int LOGINED_REQUEST_CODE = 6006; // login finish.
    public static final int DEPOSITE_REQUEST_CODE = 6007; // start web payment.
    public static final int FASTIN_REQUEST_CODE = 6004;
    public static final int RESULT_REQUEST_CODE = 6003;
    public static final int CREATE_REQUEST_CODE = 6002;
    public static final int LOGIN_REQUEST_CODE = 6001; // login finish.
    public static final int WEBVIEW_REQUEST_CODE = 6008; // webview finish.
    public static final int FIRSTVIEW_REQUEST_CODE = 6009; // first view finish.
    public static final int FIRSTVIEW_PATCHED_REQUEST_CODE = 6010; // patched first view finish.
    public static final int FIRSTVIEW_LOGINED_REQUEST_CODE = 6011; // logined first view finish.
    public static final int FB_SHARE_REQUEST_CODE = 6012;
    public static final int TWITTER_SHARE_REQUEST_CODE = 6013;
    public static final int SOCIALSHARE_REQUEST_CODE = 6014; // social share finish.
    /**
     * This has the same value, 6014, as SOCIALSHARE_REQUEST_CODE. The LINE_REQUEST_CODE case in
     * onActivityResult therefore handles a result returned under either name and emits
     * EVENTCALL_SOCIAL_SHARE with an empty string.
     */
    public static final int LINE_REQUEST_CODE = 6014; // social share finish.
    // ***************************************************
    // Lifecycle state
    // ***************************************************
    public static final int LC_CREATE = 1; //OnCreate
    /**
     * These are state codes for OnLifeCycleListener; notifyOnLifeCycleListener forwards whatever
     * int it receives without checking the range.
     */
    public static final int LC_START = 2; //OnStart
    public static final int LC_RESTART = 3; //OnRestart
    public static final int LC_RESUME = 4; //OnResume
    public static final int LC_PAUSE = 5; //OnPause
    public static final int LC_STOP = 6; //OnStop
    public static final int LC_DESTROY = 7; //OnDestroy


    /**
     * Holds the default_server field of the last successful login response, as the server sent it.
     */
    static String m_DefaultServer = "";

    OnLoginProcessListener m_OnLoginProcessListener;

    OnRegiserProcessListener m_OnRegiserProcessListener;

    OnLifeCycleListener m_OnLifeCycleListener;

    OnEventListener m_OnEventListener = null;

    /**
     * The listener fields belong to the instance, but most code that fires them is static and
     * reaches them through m_Inst. Each notify method does nothing while its listener is null.
     */
    public interface OnLoginProcessListener {  // 建立接口
        // 登入處理  0:登入成功, 其他:登入失敗
        void onCompleted(int result);
    }

    public void setOnLoginProcessListener(OnLoginProcessListener listener) {  // 建立設定 function, 參數為 interface 名稱
        m_OnLoginProcessListener = listener;      // 令變數 listener 指向傳進來的 listener
    }

    /**
     * Before the callback runs, this records the stored user id with XlFileHandler and sends it to
     * the Firebase bridge. Both steps sit inside the null check, so with no login listener set,
     * nothing is recorded.
     */
    void notifyOnLoginProcessListener(int result) {  // 建立接口綁定後會呼叫的 function
        if (null != m_OnLoginProcessListener) {
            XlFileHandler.setLoginAccountID(GetUserID());
            Firebase.sendRegistrationToServer(GetUserID());
            m_OnLoginProcessListener.onCompleted(result);  // 呼叫 interface function
        }
    }

    public interface OnRegiserProcessListener {  // 建立接口
        // 帳號註冊處理  platform:註冊方式
        void onCompleted(String platform);
    }

    public void setOnRegiserProcessListener(OnRegiserProcessListener listener) {  // 建立設定 function, 參數為 interface 名稱
        m_OnRegiserProcessListener = listener;      // 令變數 listener 指向傳進來的 listener
    }

    void notifyOnRegiserProcessListener(String platform) {  // 建立接口綁定後會呼叫的 function, 這裡我們讓使用者傳進一個字串
        if (null != m_OnRegiserProcessListener) {
            m_OnRegiserProcessListener.onCompleted(platform);  // 呼叫 interface function
        }
    }

    public interface OnLifeCycleListener {  // 建立接口
        // 生命週期狀態  state:LC_*
        void onCompleted(int state);
    }

    public void setOnLifeCycleListener(OnLifeCycleListener listener) {  // 建立設定 function, 參數為 interface 名稱
        m_OnLifeCycleListener = listener;      // 令變數 listener 指向傳進來的 listener
    }

    void notifyOnLifeCycleListener(int state) {  // 建立接口綁定後會呼叫的 function
        if (null != m_OnLifeCycleListener) {
            m_OnLifeCycleListener.onCompleted(state);  // 呼叫 interface function
        }
    }

    public interface OnEventListener {
        void onEventCall(String eventcall, Object... args);
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }


    /**
     * This is public so other SDK classes can raise events. The varargs are passed on as one
     * array, so a call with no extra arguments, like the one in ClearAccountData, delivers an
     * empty array.
     */
    public void notifyOnEventListener(String eventcall, Object... args) {
        if (null != m_OnEventListener) {
            m_OnEventListener.onEventCall(eventcall, args);
        }
    }

    // ***************************************************
    // Used Variables
    // ***************************************************
    static String m_kAppid = "";
    /**
     * This is the fixed prefix of every method name; MakeURLContent sends method=mobile.<name>.
     */
    static final String m_kMethodid = "mobile";
    static String m_kSecretkey = "";
    static String m_kChannel = "";
    /**
     * Together with m_kChannel, this is appended by MakeURLContent as a parameter of every signed
     * request. The character and world fields below are set by the game through the instance
     * setters and sent with payment, redir and promotion requests.
     */
    static int m_nSubmittal = 0;
    static String m_kCharid = "";
    static String m_kCharName = "";
    static String m_kCharLevel = "";
    static String m_kWorldid = "";
    static String m_kWorldName = "";
    static String m_referrer = "";
    static String m_eventId = "";
    /**
     * Holds the token from the last successful AutoLogin or WebLoginCB, and is sent with redir and
     * promotion requests. It is kept only in this static field and not in the preference store, so
     * it stays empty after a restart until a login succeeds.
     */
    static String m_Token = "";
    /**
     * Holds the raw age_list string from the login response; IsShowAgeList parses it on each call.
     */
    static String m_ShowAgeList = "";
    static String m_RetvarJSON = "";
    static int m_nLoginState = LOGIN_STATUS_UNLOGIN;
    static int m_nLoginType = 0;
    /**
     * Holds the mode from the last AutoLogin(int) call. An unassigned static int starts at 0,
     * which equals AUTOLOGIN_MODE_DEFAULT.
     */
    static int m_nAutoLoginMode;
    /**
     * Set to 1 only when the xlpaycheck_mode resource is exactly "1"; other classes read it
     * through GetPayCheckMode.
     */
    static int m_nPayCheckMode = 0;
    static String m_kSessionID = "";
    public static XlAccountAPI m_Inst = null;
    /**
     * Only the constructor assigns this. Helpers that check it return early, or return "" or "0",
     * while it is null.
     */
    static Activity m_Activity = null;
    /**
     * Chosen from the xllogin_subview resource. When true, the login, link, web and first views
     * open as fragments; otherwise they open as activities started for a result.
     */
    public static boolean m_bIsFragment = false;
    /**
     * This is not assigned in this class. OpenFirstViewActivity passes it to
     * XlFirstViewAPI.showFirstView in fragment mode.
     */
    public static ViewGroup m_ParentView = null; // for fragment
    /**
     * Holds the product ids from the latest iap_list, replaced as a whole by setIAPStoreList.
     */
    public static List<String> m_kIAPSkuList = new ArrayList<String>();

    /**
     * Holds the full text of the last ACTION_VIEW deep link seen by ParsingDeepLink, stored before
     * any mode is parsed.
     */
    public static String m_kURLSchemeTemp = "";

    /**
     * This is the cache switch for ShowAIHelp. While true, the config is fetched from the server;
     * after a successful fetch it is false and m_AIHelpConfig is reused without a request.
     */
    static boolean m_bAIHelpConfigUpdate = true;
    static JSONObject m_AIHelpConfig = null;

    /**
     * Set by the game; GetRemotoConfigData returns it serialized, or "" while it is null.
     */
    static JSONObject m_kRemotoConfigData = null;

    /**
     * Modes for AutoLogin(int). With nobody logged in, DEFAULT opens the login UI and FASTCREATE
     * creates a quick account instead. LINK opens the link view only for a quick-login account.
     */
    public static final int AUTOLOGIN_MODE_DEFAULT = 0;

    public static final int AUTOLOGIN_MODE_FASTCREATE = 1;

    public static final int AUTOLOGIN_MODE_LINK = 2;

    /**
     * Holds the normalized JSON from ParsingGameStartJSON. MakeURLContent sends it URI-encoded as
     * the extra parameter of every signed request.
     */
    static String m_kGameStartJson = "";

    /**
     * The constructor fills these once, URL-encoded, and MakeURLContent sends them as hardware and
     * platform_ver.
     */
    static String kDeviceModel = "";
    static String kPlatform_ver = "";
    /**
     * Holds the fragment tag that showAPIConnectionErrDialog passes to findFragmentByTag when it
     * handles code -11035.
     */
    static String m_kNowFragmentTAG = "";

    /**
     * True when a stored account name exists, whatever m_nLoginState says. isBinded tests the
     * login state instead and returns 1 or 0 rather than a boolean.
     */
    public boolean IsBindingAccount() {
        return (XlAccountAPI.GetUserName().length() > 0);
    }

    public static int isBinded() {
        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN)
            return 1;
        else
            return 0;
    }

    // ***************************************************
    // Web Service URLs
    // ***************************************************
    static String kBaseURL = "https://mapi.game-portal.example/api/account_api.php";
    /**
     * Sent as the platform parameter. m_kSDKURL is the base for MakeURL_V2 and stays empty unless
     * a non-empty xlsdk_url resource was applied.
     */
    static String m_kPlatform = "Android";
    static String m_kSDKURL = "";

    /**
     * This flag stops Login and AutoLogin() from starting a second login. The error dialog's OK
     * handler, onActivityResult, BrowserLogin, ClearAccountData and the -11031 retry in AutoLogin
     * clear it.
     */
    public static void setIsLogin(boolean isLogin) {
        m_bIsOnLogin = isLogin;
        Log.i(TAG, "setIsLogin: " + m_bIsOnLogin);
    }

    /**
     * Stores the tag that showAPIConnectionErrDialog later looks up to remove the current
     * fragment.
     */
    public static void setNowFragmentTAG(String tag){
        m_kNowFragmentTAG =tag;
    }

    /**
     * Maps a METHOD_ARGMENT_* index to its wire name and stores the value unchanged. A second call
     * with the same index overwrites the first.
     */
    public static void MakeArg(Map<String, String> args, int key, String value) {
        args.put(kArgKeys[key], value);
    }

    // 型如 {m_kSDKURL}/{method}/{apikey}?key=value
    public static Uri MakeURL_V2(String _kMethod, String _kAPIKey, Map<String, String> args) {
        // Builds {m_kSDKURL}/{method}/{apikey} and adds each map entry through
        // appendQueryParameter, which percent-encodes it. It returns null before construction or
        // while m_kSDKURL is empty, and both callers stop on null. Query order follows HashMap
        // iteration, so it is not fixed.
        if (null == m_Activity)
            return null;

        if(m_kSDKURL.isEmpty())
        {
            Log.i(TAG, "m_kSDKURL no value.! Check strings.xml for xlsdk_url setting!");
            return null;
        }
        Uri uri = Uri.parse(m_kSDKURL);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendPath(_kMethod);
        uriBuilder.appendPath(_kAPIKey);

        if (args != null) {
            for (String key : args.keySet()) {
                uriBuilder.appendQueryParameter(key, args.get(key));
            }
        }

        return uriBuilder.build();
    }

    /**
     * Joins kBaseURL, "?" and the parameter string from MakeURLContent into the GET url used by
     * login, redir, fold, pay and help requests. Before construction it returns "".
     */
    public static String MakeURL(int method, Map<String, String> args) {
        if (null == m_Activity)
            return "";

        String url = kBaseURL + "?";
        url += MakeURLContent(method, args);
        return url;
    }

    /**
     * Builds the parameter string shared by GET urls and the POST bodies of the pay checks. Only
     * appid, method and rp_data_type go into the hashkey. The device, app, session, currency and
     * extra parameters and all caller arguments are appended after it.
     */
    public static String MakeURLContent(int method, Map<String, String> args) {
        if (null == m_Activity)
            return "";
        String url = "appid=" + m_kAppid;
        url += "&method=" + m_kMethodid + "." + kMethod[method];
        url += "&rp_data_type=json";

        // For METHOD_LOGIN the signed text is
        // appid=<appid>&method=mobile.account_login&rp_data_type=json. Changing those three
        // parameters or their order changes the hash the server receives.
        String hashKey = getHashKey(url);
        url += "&hashkey=" + hashKey;
        try {
            url += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += "&appchannel=" + m_kChannel;
        url += "&submittal=" + m_nSubmittal;
        url += "&platform=" + m_kPlatform;
        url += "&hardware=" + kDeviceModel;
        url += "&platform_ver=" + kPlatform_ver;
        try {
            // getLongVersionCode exists from API 28 (P); older systems read the int versionCode
            // field. A failed lookup is only logged, and the string then has no appver parameter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                url += "&appver=" + m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).getLongVersionCode();
            } else {
                url += "&appver=" + m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        url += "&lang=" + XlUtil.loadLanguage(m_Activity);

        url += "&sessionid=" + GetSessionID();

        url += "&currency=" + IAPHandler.getStoreCurrency();

        //cy
        url += "&cy=" + XlUtil.getDeviceLanguage(2);
        //extra
        url += "&extra=" + Uri.encode(GetGameStartJson());

        // add the rest of args
        if (args != null) {
            // Caller arguments are added in map iteration order. Neither key nor value is encoded
            // here, so callers encode values that may hold '&', '=' or spaces, as
            // getMobileRedirUrl does for the character name.
            for (String key : args.keySet()) {
                url += "&" + key + "=";
                url += args.get(key);
            }
        }

        return url;
    }

    /**
     * Builds a redir GET url carrying the target plus account, world, character, level, token and
     * the URL-encoded character name. Like MakeURL, it yields "" before construction.
     */
    public static String getMobileRedirUrl(String target) {
        Map<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGMENT_TARGET, target);
        MakeArg(args, METHOD_ARGMENT_ACCOUNTID, GetUserID());
        MakeArg(args, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(args, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(args, METHOD_ARGMENT_KEY_CHARLEVEL, GetCharLevel());
        MakeArg(args, METHOD_ARGMENT_TOKEN, GetToken());

        try {
            MakeArg(args, METHOD_ARGMENT_KEY_CHARNAME, URLEncoder.encode(GetCharName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return MakeURL(METHOD_REDIR, args);
    }

    public static String getMobileRedirUrl(String target, String query) {
        // The query is appended unchanged after the last parameter, so it must begin with '&' to
        // add further parameters.
        return getMobileRedirUrl(target) + query;
    }

    static String getHashKey(String urlPath) {
        // Produces the hashkey: XlUtil's MD5 of the given text followed by "&secret=" and
        // m_kSecretkey, which comes from the optional xlogin_secretkey resource.
        return XlUtil.getMD5(urlPath + "&secret=" + m_kSecretkey);
    }

    public static void setIAPStoreList(JSONArray iapsList) {
        // The list is cleared first so it holds only the latest response. If reading an element
        // throws, the entries read before it stay and the rest are dropped.
        m_kIAPSkuList.clear();
        try {
            for (int i = 0; i < iapsList.length(); i++) {
                String value = iapsList.getString(i);
                m_kIAPSkuList.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ***************************************************
    // SDK Settings
    // ***************************************************
    public XlAccountAPI(Activity activity) {
        // m_Activity and m_Inst are set first because every resource lookup and helper below
        // depends on them. The xlogin_appid, xlogin_url and xlogin_channel ids are used without
        // the zero check the other resources get, so those three string resources must exist.
        m_Activity = activity;
        m_Inst = this;

        Log.i(TAG, "Version: " + VERSION);

        Log.i(TAG, "TimeZone: " + XlUtil.getTimeZone());

        Log.i(TAG, String.format("DeviceLanguage: %s langCode: %s country: %s",
                XlUtil.getDeviceLanguage(1),
                XlUtil.getDeviceLanguage(0),
                XlUtil.getDeviceLanguage(2)));

        // check channel set.
        String kChannel = XlUtil.getMetaDataFromApplication(activity, "CHANNEL");
        Log.i(TAG, "Store Channel: " + kChannel);

        try {
            kDeviceModel = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
            kPlatform_ver = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "DeviceModel: " + kDeviceModel);
        Log.i(TAG, "DeviceOS: " + kPlatform_ver);

        // xllogin_subview is an integer resource: any nonzero value selects fragment mode and 0
        // selects activity mode. If the resource is missing, m_bIsFragment keeps its current
        // value.
        int resid = XlUtil.GetResourseIdByName(m_Activity, "integer", "xllogin_subview");
        if (resid != 0) {
            int value = m_Activity.getResources().getInteger(resid);
            Log.i(TAG, "LoginSubView: " + value);
            if (value == 0)
                m_bIsFragment = false;
            else
                m_bIsFragment = true;
        }

        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_appid");
        SetAppid(m_Activity.getResources().getString(resid));

        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_url");
        SetAPIUrl(m_Activity.getResources().getString(resid));

        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xlsdk_url");
        if (resid != 0) {
            SetSDKUrl(m_Activity.getResources().getString(resid));
        }

        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_channel");
        SetChannel(m_Activity.getResources().getString(resid));

        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_secretkey");
        if (resid != 0)
            m_kSecretkey = m_Activity.getResources().getString(resid);

        // The xldebug, xlpaycheck_mode and xllogintype flags switch on only when the string is
        // exactly "1"; any other text or a missing resource leaves the default.
        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xldebug");
        if (resid != 0 && m_Activity.getResources().getString(resid).contentEquals("1")) {
            XlUtil.DEBUG_LOG = true;
        }
        Log.i(TAG, "DEBUG_LOG : " + XlUtil.DEBUG_LOG);

        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xlpaycheck_mode");
        if (resid != 0 && m_Activity.getResources().getString(resid).contentEquals("1")) {
            m_nPayCheckMode = 1;
        }
        Log.i(TAG, "IAP PayCheckMode : " + m_nPayCheckMode);

        // The advertising id is requested only when Play services are present. Otherwise GetADID
        // keeps returning the stored id, or "0".
        if (XlUtil.hasGooglePlayServices(m_Activity)) {
            retrieveAdvertisingID(m_Activity); // request and save ADID.
        }

        resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xllogintype");
        if (resid != 0 && m_Activity.getResources().getString(resid).contentEquals("1")) {
            SetLoginType(1);
        }

        // InitLoginStatus runs here, after m_Activity can open the preference store and before the
        // game can call Login or AutoLogin, both of which branch on the state it sets.
        XlFileHandler.setAssetManager(m_Activity, "");

        InitLoginStatus();

        // initSDKUrl only starts an asynchronous request. Until its response arrives, kBaseURL and
        // the login type keep the values read from resources above.
        initSDKUrl();

        // process deep link
        ParsingDeepLink(m_Activity.getIntent(), false);

    }

    /**
     * Works out the login state from stored credentials: account name plus password gives
     * ACCOUNTLOGIN, user id plus password gives FASTLOGIN, and anything else gives UNLOGIN. A
     * stored password with neither a name nor an id counts as logged out.
     */
    private void InitLoginStatus() {
        if (GetUserName().length() > 0 && GetUserPassword().length() > 0)
            SetLoginStatus(LOGIN_STATUS_ACCOUNTLOGIN);
        else if (GetUserID().length() > 0 && GetUserPassword().length() > 0)
            SetLoginStatus(LOGIN_STATUS_FASTLOGIN);
        else
            SetLoginStatus(LOGIN_STATUS_UNLOGIN);
    }

    public static int GetPayCheckMode() {
        return m_nPayCheckMode;
    }

    // ***************************************************
    // Application Settings
    // ***************************************************
    public void SetAppid(String kAppid) {
        // The appid is used in every signed request and as the api-key path segment of MakeURL_V2.
        // Login refuses to run while it is empty.
        m_kAppid = kAppid;
        Log.i(TAG, "SetAppid " + m_kAppid);
    }

    /**
     * An empty value is ignored, so a blank xlsdk_url keeps the current SDK url rather than
     * clearing it.
     */
    public void SetSDKUrl(String kSDKURL) {
        if (kSDKURL.isEmpty())
            return;

        m_kSDKURL = kSDKURL;
        Log.i(TAG, "SetSDKUrl " + m_kSDKURL);
    }

    /**
     * Replaces the base of every MakeURL request and the POST target of both pay checks. It is
     * called with the resource value, the init response's loginurl and an apitest deep link; an
     * empty value is ignored.
     */
    public void SetAPIUrl(String kAPIUrl) {
        if (kAPIUrl.isEmpty())
            return;

        kBaseURL = kAPIUrl;
        Log.i(TAG, "SetAPIUrl " + kBaseURL);
    }

    // True for an address on the portal's own servers: the host and port of the API or SDK url.
    static boolean IsPortalUrl(String kUrl) {
        String kAuthority = kUrl == null ? null : Uri.parse(kUrl).getAuthority();
        return kAuthority != null && (kAuthority.equals(Uri.parse(kBaseURL).getAuthority()) || kAuthority.equals(Uri.parse(m_kSDKURL).getAuthority()));
    }

    public static String GetAppid() {
        return m_kAppid;
    }

    /**
     * The value is sent as submittal with every request built by MakeURLContent.
     */
    public void SetSubmittal(int submittal) {
        m_nSubmittal = submittal;
        Log.i(TAG, "SetSubmittal " + m_nSubmittal);
    }

    public void SetGameStartJson(String json) {
        m_kGameStartJson = json;
    }

    public static String GetGameStartJson() {
        return m_kGameStartJson;
    }

    public void SetRemotoConfigData(JSONObject remotoConfigData) {
        m_kRemotoConfigData = remotoConfigData;
    }

    public static String GetRemotoConfigData() {
        if (m_kRemotoConfigData != null) {
            return m_kRemotoConfigData.toString();
        }
        return "";
    }

    public void SetChannel(String channel) {
        m_kChannel = channel;
    }

    public static String GetChannel() {
        return m_kChannel;
    }

    public void SetCharid(String charid) {
        m_kCharid = charid;
    }

    public static String GetCharid() {
        return m_kCharid;
    }

    public void SetCharName(String charName) {
        m_kCharName = charName;
    }

    public static String GetCharName() {
        return m_kCharName;
    }

    public void SetCharLevel(String charLevel) {
        m_kCharLevel = charLevel;
    }

    public static String GetCharLevel() {
        return m_kCharLevel;
    }

    public void SetWorldid(String worldid) {
        m_kWorldid = worldid;
    }

    public static String GetWorldid() {
        return m_kWorldid;
    }

    public void SetWorldName(String worldName) {
        m_kWorldName = worldName;
    }

    public static String GetWorldName() {
        return m_kWorldName;
    }

    public static String GetToken() {
        return m_Token;
    }

    public static void SetToken(String token) {
        m_Token = token;
    }

    public static void SetLoginStatus(int status) {
        m_nLoginState = status;
    }

    public static int GetLoginStatus() {
        return m_nLoginState;
    }

    public static void SetAutoLoginMode(int mode) {
        Log.i(TAG, "SetAutoLoginMode: " + mode);
        m_nAutoLoginMode = mode;
    }

    public static int GetAutoLoginMode() {
        return m_nAutoLoginMode;
    }

    public static void SetLoginType(int type) {
        Log.i(TAG, "SetLoginType: " + type);
        m_nLoginType = type;
    }

    public static int GetLoginType() {
        return m_nLoginType;
    }

    public static void SetShowAgeList(String age) {
        m_ShowAgeList = age;
        Log.i(TAG, "SetShowAgeList " + m_ShowAgeList);
    }

    /**
     * Parses age_list on each call. An empty or non-numeric value is logged and gives 0, so "1"
     * gives 1 and "" gives 0.
     */
    public static int IsShowAgeList() {
        int value = 0;
        try {
            value = Integer.parseInt(m_ShowAgeList);
        } catch (NumberFormatException e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }

    public static void SetDefaultServer(String server) {
        m_DefaultServer = server;
    }

    public static String GetDefaultServer() {
        return m_DefaultServer;
    }

    public static void SetRetvarJSON(String json) {
        m_RetvarJSON = json;
    }

    public static String GetRetvarJSON() {
        return m_RetvarJSON;
    }

    public static void SetPromotionEventID(String id) {
        m_eventId = id;
    }

    public static String GetPromotionEventID() {
        return m_eventId;
    }

    public static void SetPromotionReferrer(String refer) {
        m_referrer = refer;
    }

    public static String GetPromotionReferrer() {
        return m_referrer;
    }

    /**
     * Set while a login view is open or AutoLogin's request is running. Login returns early while
     * it is true.
     */
    static boolean m_bIsOnLogin = false;

    static final String TAG = "XlAccountAPI";

    /**
     * Shows the logged-in view as a fragment, or starts XlLoginedActivity with
     * LOGINED_REQUEST_CODE; that activity's result clears m_bIsOnLogin in onActivityResult.
     */
    static void toLoginedView() {
        if (m_bIsFragment) {
            XlLoginedFragment.instanceView(m_Activity, "");
        } else {
            Intent loginedIntent = new Intent(m_Activity.getApplicationContext(), XlLoginedActivity.class);
            m_Activity.startActivityForResult(loginedIntent, LOGINED_REQUEST_CODE);
        }
    }

    /**
     * Asks the SDK server's init endpoint for settings and applies each field present in the
     * response. loginurl replaces kBaseURL, xlogurl sets the log url, logintype sets the login
     * type and gwb sets the wallet url. Nothing happens before construction or without an SDK url.
     */
    public static void initSDKUrl() {
        if (null == m_Activity)
            return;

        Map<String, String> args = new HashMap<>();
        args.put("appchannel", m_kChannel);
        args.put("platform", m_kPlatform);
        try {
            args.put("deviceid", URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Uri builtURL = MakeURL_V2("init", m_kAppid, args);
        if (builtURL == null)
            return;
        else
            Log.i(TAG, "initSDKUrl: " + builtURL);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity, false);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Log.i(TAG, "Result: " + result);

                // An empty response changes nothing. The keys are applied in order inside one try,
                // so if one has the wrong type, such as a non-numeric logintype, the keys after it
                // are not applied.
                if (result == null || result.length() == 0) {

                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        if(root.has("loginurl"))
                            m_Inst.SetAPIUrl(root.getString("loginurl"));
                        if(root.has("xlogurl"))
                            XlHttpLog.SetLogUrl(root.getString("xlogurl"));
                        if(root.has("logintype"))
                            SetLoginType(root.getInt("logintype"));
                        if(root.has("gwb"))
                            XlBlockChain.getInstance(m_Activity).SetWalletUrl(root.getString("gwb"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dataTask.execute(builtURL.toString());
    }

    // login
    public static void BrowserLogin() {
        // Opens the portal login page in a Custom Tab. The url is built by MakeURL_V2 with the
        // package name as the scheme argument. The login flag is cleared here rather than set, so
        // Login remains callable while the tab is open.
        if (null == m_Activity)
            return;

        setIsLogin(false);

        Map<String, String> args = new HashMap<>();
        args.put("appchannel", m_kChannel);
        args.put("platform", m_kPlatform);
        try {
            args.put("deviceid", URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        args.put("scheme", m_Activity.getPackageName());

        Uri builtURL = XlAccountAPI.MakeURL_V2("login", m_kAppid, args);
        if (builtURL == null)
            return;

        XlUtil.OpenCustomTab(m_Activity, builtURL);
    }

    /**
     * Login type 1, from xllogintype or the init response, sends the player to the browser login.
     * Any other type opens the startup view as a fragment, or as XlStartupActivity with
     * LOGIN_REQUEST_CODE.
     */
    static void toStartupView() {
        if (1 == GetLoginType()) {
            BrowserLogin();
        } else {
            if (m_bIsFragment) {
                XlStartupFragment.instanceView(m_Activity, "");
            } else {
                Intent loginIntent = new Intent(m_Activity.getApplicationContext(), XlStartupActivity.class);
                m_Activity.startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
            }
        }
    }

    /**
     * In activity mode this also uses LOGIN_REQUEST_CODE, so closing the link screen clears the
     * login flag through onActivityResult.
     */
    static void toLinkView() {
        if (m_bIsFragment) {
            XlLinkFragment.instanceView(m_Activity, "");
        } else {
            Intent linkIntent = new Intent(m_Activity.getApplicationContext(), XlLinkActivity.class);
            m_Activity.startActivityForResult(linkIntent, LOGIN_REQUEST_CODE);
        }
    }

    /**
     * Opens the login UI at most once at a time. It returns early before construction, without an
     * appid, or while m_bIsOnLogin is set. Both stored-credential states show the logged-in view;
     * only UNLOGIN reaches the startup or browser login. The show-login event is logged whichever
     * view was chosen.
     */
    public static void Login() {
        if (null == m_Activity) {
            Log.i(TAG, "m_Activity is null");
            return;
        }

        if (m_kAppid.isEmpty()) {
            Log.i(TAG, "AppID is empty");
            return;
        }

        if (m_bIsOnLogin) {
            Log.i(TAG, "login view is show!");
            return;
        }

        setIsLogin(true);

        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN)
            toLoginedView();
        else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
            toLoginedView();
        else {
            toStartupView();
        }
        XlHttpLog.OnEventLog(XlHttpLog.EVENT_SHOW_LOGIN_VIEW, null);
    }

    /**
     * LINK mode opens the link view only for a quick-login account; otherwise it just logs. For
     * other modes a stored login is replayed by AutoLogin(). With no login, DEFAULT calls Login,
     * FASTCREATE reports a "fast" creation attempt to the log and analytics bridges and creates a
     * quick account, and any other mode value does nothing.
     */
    public void AutoLogin(int mode) {
        SetAutoLoginMode(mode);
        if (mode == AUTOLOGIN_MODE_LINK) {
            if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
                toLinkView();
            else
                Log.i(TAG, "AutoLogin mode = " + mode + ", but no fastlogin account.");
        } else {
            if (GetLoginStatus() != LOGIN_STATUS_UNLOGIN)
                AutoLogin();
            else {
                if (mode == AUTOLOGIN_MODE_DEFAULT)
                    Login();
                else if (mode == AUTOLOGIN_MODE_FASTCREATE) {
                    String event = "fast";
                    XlHttpLog.XlEvent_AccountMakeTry(event);
                    AppsFlyer.AppsFlyerEventAccountMakeTry(event);
                    JFBAppEvent.FBEventAccountMakeTry(event);
                    Firebase.EventAccountMakeTry(event);
                    new XlStartupImp().FastinAccount(m_Activity);
                }
            }
        }
    }

    /**
     * Replays stored credentials against account_login. Account logins send the account name under
     * mid, quick logins send the user id under id, and both add the stored password under pwd.
     * With no stored login it falls back to Login. The flag is set before the request so Login
     * cannot open a view while it runs.
     */
    public void AutoLogin() {
        if (m_bIsOnLogin)
            return;

        int method;
        Map<String, String> args;
        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN) {
            method = METHOD_LOGIN;
            args = new HashMap<String, String>();
            MakeArg(args, METHOD_ARGMENT_KEY_ACCOUNT, GetUserName());
        } else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) {
            method = METHOD_LOGIN;
            args = new HashMap<String, String>();
            MakeArg(args, METHOD_ARGMENT_KEY_ID, GetUserID());
        } else {
            Login();
            return;
        }

        setIsLogin(true);

        MakeArg(args, METHOD_ARGMENT_KEY_PASSWORD, GetUserPassword());
        String url = MakeURL(method, args);

        Firebase.performanceTraceStart(kMethod[method], null);
        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                // Success needs status "1" and every listed field in data. A missing field such as
                // iap_list throws and leaves bSucc false, so the dialog then shows with status
                // "1", which maps to the x_rescode_err_1 text.
                Firebase.performanceTraceStop(kMethod[METHOD_LOGIN]);
                // the result carries the login token
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result: " + result);
                boolean bSucc = false;
                JSONObject errorJson = null;
                String status = "-1";
                if (result == null || result.length() == 0) {

                } else {
                    try {
                        errorJson = new JSONObject(result);

                        status = errorJson.getString("status");
                        if (status.equals("1")) {
                            JSONObject data = new JSONObject(errorJson.getString("data"));
                            SaveUserID(data.getString("id"));
                            SaveUserName(data.getString("account_name"));
                            SetToken(data.getString("token"));
                            SetShowAgeList(data.getString("age_list"));
                            SetDefaultServer(data.getString("default_server"));
                            SetRetvarJSON(data.getString("retvar"));
                            setIAPStoreList(data.getJSONArray("iap_list"));
                            bSucc = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (bSucc) {
                    if (m_Inst != null) {
                        m_Inst.notifyOnLoginProcessListener(LOGIN_SUCCEEDED);
                    }
                } else {
                    // For an account login, -11031 clears the flag and reopens the login UI
                    // instead of showing the dialog; the log names it a password change. A quick
                    // login that gets -11031 sees the dialog.
                    if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN && status.equals("-11031")) {
                        Log.i(TAG, "Auto Login Change Password Exception! re-login.");
                        setIsLogin(false);
                        Login();
                    } else {
                        showAPIConnectionErrDialog(m_Activity, status, errorJson);
                    }

                }
            }
        });
        dataTask.execute(url);
    }


    // logout
    public static void Logout() {
        // Nothing is cleared directly. A confirmation dialog is shown, with text that depends on
        // the login state, and only its OK button calls ClearAccountData. Button labels fall back
        // to "OK" and "Cancel" when the x_ok or x_cancel resources are missing.
        if (null == m_Activity)
            return;

        if (GetLoginStatus() == LOGIN_STATUS_UNLOGIN) {
            Log.i(TAG, "Call Logout, but NOT login yet.");
            return;
        }

        // show logout confim dialog.
        String kOKResText = "OK";
        String kCancelResText = "Cancel";

        int resid_ok = XlUtil.GetResourseIdByName(m_Activity, "string", "x_ok");
        if (resid_ok != 0)
            kOKResText = m_Activity.getResources().getString(resid_ok);

        int resid_cancel = XlUtil.GetResourseIdByName(m_Activity, "string", "x_cancel");
        if (resid_cancel != 0)
            kCancelResText = m_Activity.getResources().getString(resid_cancel);

        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN) {
            String kMsg = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "x_logout_confirm"));
            XlUtil.GetDialog(m_Activity, "", kMsg).setPositiveButton(kOKResText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ClearAccountData();
                }
            }).setNegativeButton(kCancelResText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) {

            String kMsg = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "x_logout_id_note"));
            XlUtil.GetDialog(m_Activity, "", kMsg).setPositiveButton(kOKResText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ClearAccountData();
                }
            }).setNegativeButton(kCancelResText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();

        } else {
            Log.i(TAG, "Call Logout, but NOT login yet.");
            return;
        }
    }


    /**
     * Shortcut with no response data and finishfragment false.
     */
    public static void showAPIConnectionErrDialog(Activity act, String msgId) {
        showAPIConnectionErrDialog(act, msgId, null, false);
    }

    /**
     * Same as the four-argument form with finishfragment false; data is only read for codes
     * -10901, -10902 and -11036.
     */
    public static void showAPIConnectionErrDialog(Activity act, String msgId, JSONObject data) {
        showAPIConnectionErrDialog(act, msgId, data, false);
    }

    /**
     * Turns a server status code into a dialog. A switch picks an x_rescode_err_* string resource,
     * with unknown codes using x_rescode_err_1, and the text shown is "(code) message". For
     * example, "-11012" shows "(-11012) " followed by the x_rescode_err_11012 text.
     */
    public static void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID, JSONObject data, boolean finishfragment) {
        if (null == _kParentAc)
            return;

        String kSpecialErrUrl = "";
        String kServErrMsg = "";

        // All lookups in data share one try. -10901 reads errmsg; -10902 also reads openurl;
        // -11036 stores the returned id and IAP list. A missing field leaves the defaults, so for
        // -10902 without openurl, OK opens nothing.
        try {
            // process special err.
            if (_kErrMsgID.equals("-10901")) {
                kServErrMsg = data.getString("errmsg");
            } else if (_kErrMsgID.equals("-10902")) {
                kServErrMsg = data.getString("errmsg");
                kSpecialErrUrl = data.getString("openurl");
            } else if (_kErrMsgID.equals("-11036")) {
                JSONObject _retdata = new JSONObject(data.getString("data"));
                SaveUserID(_retdata.getString("id"));
                setIAPStoreList(_retdata.getJSONArray("iap_list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // string resource name of the message, unknown codes use x_rescode_err_1
        String kResName = "x_rescode_err_1";
        switch (_kErrMsgID) {
            case "-1":
                kResName = "x_rescode_err_1";
                break;
            case "-10001":
                kResName = "x_rescode_err_10001";
                break;
            case "-10999":
                kResName = "x_rescode_err_10999";
                break;

            case "-11001":
                kResName = "x_rescode_err_11001";
                break;

            case "-11002":
                kResName = "x_rescode_err_11002";
                break;

            case "-11011":
                kResName = "x_rescode_err_11011";
                break;

            case "-11012":
                kResName = "x_rescode_err_11012";
                break;

            case "-11013":
                kResName = "x_rescode_err_11013";
                break;

            case "-11021":
                kResName = "x_rescode_err_11021";
                break;

            case "-11022":
                kResName = "x_rescode_err_11022";
                break;

            case "-11023":
                kResName = "x_rescode_err_11023";
                break;

            case "-11024":
                kResName = "x_rescode_err_11024";
                break;

            case "-11031":
                kResName = "x_rescode_err_11031";
                break;
            case "-11032":
                kResName = "x_rescode_err_11032";
                break;
            case "-11033":
                kResName = "x_rescode_err_11033";
                break;
            case "-11034":
                kResName = "x_rescode_err_11034";
                break;
            case "-11035":
                kResName = "x_rescode_err_11035";
                break;
            case "-11036":
                kResName = "x_rescode_err_11036";
                break;

            case "-11061":
                kResName = "x_rescode_err_11061";
                break;
            case "-11062":
                kResName = "x_rescode_err_11062";
                break;
            case "-11071":
                kResName = "x_rescode_err_11071";
                break;
            case "-11072":
                kResName = "x_rescode_err_11072";
                break;
            case "-11073":
                kResName = "x_rescode_err_11073";
                break;
            case "-11074":
                kResName = "x_rescode_err_11074";
                break;
            case "-11075":
                kResName = "x_rescode_err_11075";
                break;
            case "-11076":
                kResName = "x_rescode_err_11076";
                break;
            case "-11077":
                kResName = "x_rescode_err_11077";
                break;
            case "-11078":
                kResName = "x_rescode_err_11078";
                break;
            case "-11079":
                kResName = "x_rescode_err_11079";
                break;


            case "-10901":
                kResName = "x_rescode_err_10901";
                break;

            case "-10902":
                kResName = "x_rescode_err_10902";
                break;
        }

        String message = _kParentAc.getResources().getString(XlUtil.GetResourseIdByName(_kParentAc, "string", kResName));

        // For -10901 and -10902 the server's errmsg replaces the resource text, and it stays empty
        // if errmsg could not be read.
        if (_kErrMsgID.equals("-10901") || _kErrMsgID.equals("-10902")) {
            message = kServErrMsg;
        }

        // A finishing activity gets no dialog. In that case m_bIsOnLogin keeps its value, because
        // only the OK handler clears it.
        if (_kParentAc.isFinishing())
            return;

        final String kFinalSpecialErrUrl = kSpecialErrUrl;

        XlUtil.GetDialog(_kParentAc, "", "(" + _kErrMsgID + ") " + message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (_kErrMsgID) {
                    // Logout here only opens the logout confirmation. When finishfragment is set,
                    // the fragment tagged m_kNowFragmentTAG is removed, or the activity is
                    // finished, and then Login is called.
                    case "-11035":
                        XlAccountAPI.Logout();
                        if (finishfragment) {
                            if (m_bIsFragment) {
                                FragmentManager fragmentManager = _kParentAc.getFragmentManager();
                                Fragment fragment = fragmentManager.findFragmentByTag(m_kNowFragmentTAG);
                                if (fragment != null) {
                                    Log.i(TAG,"remove fragment: " + fragment.getTag());
                                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                }
                            } else
                                _kParentAc.finish();
                        }
                        Login();
                        return; // the login view that Login() opened keeps the flag

                    case "-10902":
                        if (!kFinalSpecialErrUrl.isEmpty())
                            XlUtil.openURL(_kParentAc, Uri.parse(kFinalSpecialErrUrl));
                        break;

                    case "-11036":
                        Intent reBuyIntent = new Intent(m_Activity.getApplicationContext(), XlReBuy.class);
                        m_Activity.startActivity(reBuyIntent);
                        break;
                }
                // Every code except -11035 clears the flag here, after its own action runs.
                setIsLogin(false);
            }
        }).show();
    }

    // open pay.
    public void OnWebPayStart(String url) {
        // Opens the given payment url in XlDepositActivity through OpenDeposite.
        OpenDeposite(url);
    }

    // close pay.
    public void OnWebPayFinish() {
        // Reports a finished web payment through pay_success with the user id and the order key
        // held by XlWebPayData; the response is only logged.
        if (null == m_Activity)
            return;

        Map<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(args, METHOD_ARGMENT_KEY_ORDERKEY, XlWebPayData.getInst().m_xlOrderKey);
        String url = MakeURL(METHOD_PAY_SUCCESS, args);
        Log.i(TAG, url);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Log.i(TAG, "OnWebPayFinish Result: " + result);
            }
        });
        dataTask.execute(new String[]{url});
    }

    // pay reubite.
    public void OnWebPayRetry() {
        // Asks pay_unfinish for the account's open order on the current world. It marks the
        // payment as xlstore, lets XlWebPayData read the receipt from the response, and emits
        // EVENTCALL_WEBPAY_SUCCESS with the raw response, whatever it contains.
        if (null == m_Activity)
            return;

        Map<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGMENT_ACCOUNTID, GetUserID());
        MakeArg(args, METHOD_ARGMENT_SERVERID, GetWorldid());
        String url = MakeURL(METHOD_PAY_UNFINISH, args);
        Log.i(TAG, url);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Log.i(TAG, "OnWebPayRetry Result: " + result);
                XlWebPayData.getInst().m_xlPayment = "xlstore";
                XlWebPayData.getInst().getReceiptData(result);
                notifyOnEventListener(EVENTCALL_WEBPAY_SUCCESS, result);
            }
        });
        dataTask.execute(new String[]{url});
    }

    // web pay verify.
    public void OnWebPayVerify() {
        // Posts a pay_check to kBaseURL. The body is MakeURLContent's string for the payment,
        // character and product arguments, followed by the order id, order key, payload and
        // receipt from XlWebPayData, appended unencoded. The two strings passed to execute are the
        // url and the POST body, and the raw response is emitted as
        // EVENTCALL_WEBPAY_CHECK_RECEIPT.
        if (null == m_Activity)
            return;

        // create post body.
        String url = kBaseURL;
        Log.i(TAG, "OnWebPayVerify url: " + url);

        Map<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGMENT_KEY_PAYMENT, XlWebPayData.getInst().m_xlPayment);
        MakeArg(args, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(args, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(args, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(args, METHOD_ARGMENT_KEY_LEVEL, GetCharLevel());
        MakeArg(args, METHOD_ARGMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(args, METHOD_ARGMENT_KEY_PRODUCTID, XlWebPayData.getInst().m_xlProductId);
        MakeArg(args, METHOD_ARGMENT_KEY_PACKNAME, m_Activity.getPackageName());

        String postData = MakeURLContent(METHOD_PAY_CHECK, args) + "&orderId=" + XlWebPayData.getInst().m_xlOrderId;
        postData += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        postData += "&payload=" + XlWebPayData.getInst().m_xlPayload;
        postData += "&receipt-data=" + XlWebPayData.getInst().m_xlReceipt;
        Log.i(TAG, "OnWebPayVerify postContent: " + postData);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Log.i(TAG, "OnWebPayVerify Result: " + result);
                notifyOnEventListener(EVENTCALL_WEBPAY_CHECK_RECEIPT, result);
            }
        });
        dataTask.execute(new String[]{url, postData});
    }

    // iap Verify.
    public void OnIAPPayCheck(String receiptData, String payload) {
        // Verifies a store purchase through pay_check with payment google and mode=1, and emits
        // the raw response as EVENTCALL_IAP_PAY_CHECK_RESULT.
        if (null == m_Activity)
            return;

        // create post body.
        String url = kBaseURL;
        Log.i(TAG, "OnIAPPayCheck url: " + url);

        String rawReceiptData = "";
        String productID = "";
        String purchaseToken = "";
        String orderId = "";

        // A non-empty receiptData must contain '{': text before the first brace is dropped and the
        // rest is parsed. Without a brace, indexOf gives -1 and substring throws. Fields are read
        // in order, so a receipt with productId but no purchaseToken keeps productID and leaves
        // the token and orderId empty.
        if (receiptData.length() != 0) {
            rawReceiptData = receiptData;
            rawReceiptData = rawReceiptData.substring(rawReceiptData.indexOf('{'));

            try {
                JSONObject object = new JSONObject(rawReceiptData);
                productID = object.getString("productId");
                purchaseToken = object.getString("purchaseToken");
                orderId = object.getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGMENT_KEY_PAYMENT, "google");
        MakeArg(args, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(args, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(args, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(args, METHOD_ARGMENT_KEY_LEVEL, GetCharLevel());
        MakeArg(args, METHOD_ARGMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(args, METHOD_ARGMENT_KEY_PRODUCTID, productID);
        MakeArg(args, METHOD_ARGMENT_KEY_PACKNAME, m_Activity.getPackageName());

        // The raw receipt is appended as the last parameter, unencoded, after the order, payload
        // and mode fields.
        String postData = MakeURLContent(METHOD_PAY_CHECK, args) + "&purchaseToken=" + purchaseToken;

        postData += "&orderId=" + orderId;
        postData += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        postData += "&payload=" + payload;
        postData += "&mode=1";
        postData += "&receipt=" + rawReceiptData;
        Log.i(TAG, "OnIAPPayCheck postContent: " + postData);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Log.i(TAG, "OnIAPPayCheck Result: " + result);
                notifyOnEventListener(EVENTCALL_IAP_PAY_CHECK_RESULT, result);
            }
        });
        dataTask.execute(new String[]{url, postData});
    }

    // deposite.
    public void OpenDeposite(String url) {
        // Always starts an activity, whatever m_bIsFragment says. The url reaches
        // XlDepositActivity as the weburl extra and the result returns under
        // DEPOSITE_REQUEST_CODE.
        if (null == m_Activity)
            return;

        Intent depositIntent = new Intent(m_Activity.getApplicationContext(), XlDepositActivity.class);
        depositIntent.putExtra("weburl", url);
        m_Activity.startActivityForResult(depositIntent, DEPOSITE_REQUEST_CODE);
    }

    /**
     * Uses XlWebViewImp.EUITYPE.NONE as the UI type.
     */
    public static void OpenWebView(String url) {
        OpenWebView(url, XlWebViewImp.EUITYPE.NONE);
    }

    /**
     * The fakeUA form always opens the fragment, regardless of m_bIsFragment.
     */
    public static void OpenWebView(String url, XlWebViewImp.EUITYPE uiType, boolean fakeUA) {
        if (null == m_Activity)
            return;

        XlWebViewFragment.instanceView(m_Activity, url, uiType, fakeUA);
    }

    /**
     * Opens the fragment or XlWebViewActivity depending on m_bIsFragment. The activity receives
     * the url and UI type as the weburl and ui_type extras and returns under WEBVIEW_REQUEST_CODE.
     */
    public static void OpenWebView(String url, XlWebViewImp.EUITYPE uiType) {
        if (null == m_Activity)
            return;

        if (m_bIsFragment) {
            XlWebViewFragment.instanceView(m_Activity, url, uiType);
        } else {
            Intent web_intent = new Intent(m_Activity.getApplicationContext(), XlWebViewActivity.class);
            web_intent.putExtra("weburl", url);
            web_intent.putExtra("ui_type", uiType);
            m_Activity.startActivityForResult(web_intent, WEBVIEW_REQUEST_CODE);
        }
    }


    /**
     * Fetches the fold lists and takes the array named by _kGroup. It builds one SJsonArgs per
     * non-empty entry, with player parameters added to its url, drops entries already shown, and
     * opens the first-view UI. If nothing remains, EVENTCALL_FIRSTVIEW_FINISH is emitted at once
     * with the group and exit code 0.
     */
    public void OpenFirstViewActivity(final String _kGroup) {
        if (null == m_Activity)
            return;

        Log.i(TAG, "OpenFirstViewActivity called! " + _kGroup);
        final int method = METHOD_FOLD;
        String url = MakeURL(method, null);

        Map<String, String> args = new HashMap<>();
        args.put("group", _kGroup);
        Firebase.performanceTraceStart(kMethod[method], args);
        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity, false);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作

                Firebase.performanceTraceStop(kMethod[method]);
                Log.i(TAG, "method " + kMethod[method] + " result: " + result);

                List<XlFirstViewAPI.SJsonArgs> firstViewList = new ArrayList<>();
                int exit_code = 0;

                // A response of two characters or fewer, such as "{}", or the text "null", counts
                // as no result. A missing group array throws JSONException, which is logged and
                // leaves the list empty, so the finish event follows.
                if (result != null && result.length() > 2 && !result.contentEquals("null")) {
                    try {
                        JSONObject root = new JSONObject(result);
                        JSONArray jGroup = root.getJSONArray(_kGroup);
                        for (int i = 0; i < jGroup.length(); i++) {
                            JSONObject jData = jGroup.getJSONObject(i);
                            if (jData.length() > 0) {
                                XlFirstViewAPI.SJsonArgs data = new XlFirstViewAPI.SJsonArgs();
                                data.kGroup = _kGroup;
                                data.nId = Integer.parseInt(jData.getString("idx"));
                                data.kUrl = jData.getString("url");
                                // The entry's url must already contain a query, because platform,
                                // channel, account and device are appended with '&'.
                                data.kUrl += "&platform=" + m_kPlatform;
                                data.kUrl += "&channel=" + m_kChannel;
                                data.kUrl += "&account_id=" + GetUserID();
                                try {
                                    data.kUrl += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                data.nClose = Integer.parseInt(jData.getString("close"));
                                data.nSkip = Integer.parseInt(jData.getString("skip"));
                                data.nNav_pos = Integer.parseInt(jData.getString("nav_pos"));
                                data.nNav_style = Integer.parseInt(jData.getString("nav_style"));
                                data.nReOpen = Integer.parseInt(jData.getString("reopen"));
                                firstViewList.add(data);
                            }
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "No Fold data: " + _kGroup);
                    }

                    // skip already shown url.
                    while (firstViewList.size() > 0) {
                        XlFirstViewAPI.SJsonArgs data = firstViewList.get(0);
                        if (XlFirstViewAPI.OnCheckSkiped(m_Activity, data.kGroup, data.nId)) {
                            Log.i(TAG, "skiped: " + data.kGroup + " " + data.nId);
                            firstViewList.remove(data);
                        } else
                            break;
                    }

                    Log.i(TAG, "JsonArgsList size: " + firstViewList.size());
                    if (firstViewList.size() > 0) {
                        // open first view.
                        int open_request_code = 0;

                        // to match request code.
                        if (_kGroup.contentEquals("default")) {
                            // Groups other than default, patched and logined start the activity
                            // with request code 0. onActivityResult has no case for 0, so no
                            // finish event follows.
                            open_request_code = FIRSTVIEW_REQUEST_CODE;
                        } else if (_kGroup.contentEquals("patched")) {
                            open_request_code = FIRSTVIEW_PATCHED_REQUEST_CODE;
                        } else if (_kGroup.contentEquals("logined")) {
                            open_request_code = FIRSTVIEW_LOGINED_REQUEST_CODE;
                        }

                        // start first view.
                        if (m_bIsFragment) {
                            // The entries are appended to XlFirstViewAPI's static list rather than
                            // replacing it, and both modes read the list from there.
                            XlFirstViewAPI.m_JsonArgsList.addAll(firstViewList);
                            XlFirstViewAPI.Init(m_Activity);
                            XlFirstViewAPI.showFirstView(m_ParentView);
                        } else {
                            XlFirstViewAPI.m_JsonArgsList.addAll(firstViewList);
                            Intent intent = new Intent(m_Activity.getApplicationContext(), XlFirstViewActivity.class);
                            m_Activity.startActivityForResult(intent, open_request_code);
                        }

                        Log.i(TAG, "Start XlFirstView! JsonArgsList size: " + firstViewList.size());
                        return;
                    } else {
                        if (m_Inst != null) {
                            m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, _kGroup, exit_code);
                        }
                        return;
                    }
                }

                // no result
                if (m_Inst != null) {
                    Log.i(TAG, "JsonArgsList size: " + firstViewList.size());
                    m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, _kGroup, exit_code);
                }
            }
        });
        dataTask.execute(url);
    }

    /**
     * Clears every key in the preference store, so the advertising id and the open-app flag are
     * removed along with the credentials, and commit writes synchronously. The state then becomes
     * UNLOGIN, and EVENTCALL_LOGOUT_FINISH is sent with no arguments.
     */
    static void ClearAccountData() {
        if (null == m_Activity)
            return;

        setIsLogin(false);
        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.clear();
        ed.commit();

        SetLoginStatus(LOGIN_STATUS_UNLOGIN);

        m_Inst.notifyOnEventListener(EVENTCALL_LOGOUT_FINISH);
    }

    /**
     * Must be called from the host activity's onActivityResult. In fragment mode the result first
     * goes to any live startup and link fragments. First-view codes emit
     * EVENTCALL_FIRSTVIEW_FINISH, with the group and closecmd extras defaulting to "" and 0, only
     * when data is non-null. The login codes clear the flag whatever the result code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult! requestCode:" + requestCode + " resultCode:" + resultCode);
        if (m_bIsFragment) {
            if (XlStartupFragment.getInstance() != null)
                XlStartupFragment.getInstance().onActivityResult(requestCode, resultCode, data);
            if (XlLinkFragment.getInstance() != null)
                XlLinkFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case LINE_REQUEST_CODE:
                if (m_Inst != null) {
                    m_Inst.notifyOnEventListener(EVENTCALL_SOCIAL_SHARE, "");
                }
                break;

            case FIRSTVIEW_LOGINED_REQUEST_CODE:
            case FIRSTVIEW_PATCHED_REQUEST_CODE:
            case FIRSTVIEW_REQUEST_CODE:
                if (data != null) {

                    String group = data.getStringExtra("group");
                    if (group == null)
                        group = "";

                    int nCloseCmd = data.getIntExtra("closecmd", 0);
                    if (m_Inst != null) {
                        m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, group, nCloseCmd);
                    }
                }
                break;

            case LOGINED_REQUEST_CODE:
            case LOGIN_REQUEST_CODE:
                setIsLogin(false);
                break;

        }
    }

    /**
     * Each Save method writes one key of the private store with commit, so the value is on disk
     * when the call returns; before construction it does nothing.
     */
    public static void SaveUserID(String kHashID) {
        if (null == m_Activity)
            return;

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putString(USER_ID_KEY, kHashID);
        ed.commit();
    }

    public static void SaveUserName(String kHashAccount) {
        if (null == m_Activity)
            return;

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putString(USER_ACCOUNT_KEY, kHashAccount);
        ed.commit();
    }

    /**
     * Stores the value exactly as given. InitLoginStatus and AutoLogin read it back from the same
     * key.
     */
    public static void SaveUserPassword(String kHashPassword) {
        if (null == m_Activity)
            return;

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putString(USER_PASSWORD_KEY, kHashPassword);
        ed.commit();
    }

    public static void SaveUserOpenApp() {
        if (null == m_Activity)
            return;

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putInt(USER_OPEN_APP, 1);
        ed.commit();
    }

    /**
     * Returns 1 once SaveUserOpenApp has run, and 0 otherwise or before construction;
     * ClearAccountData resets it to 0.
     */
    public static int GetUserOpenApp() {
        if (null == m_Activity)
            return 0;

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return p.getInt(USER_OPEN_APP, 0);
    }

    /**
     * The getters read the store on every call and return "" for a missing key or before
     * construction, which InitLoginStatus treats as absent.
     */
    public static String GetUserID() {
        if (null == m_Activity)
            return "";

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return p.getString(USER_ID_KEY, "");
    }

    public static String GetUserName() {
        if (null == m_Activity)
            return "";

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return p.getString(USER_ACCOUNT_KEY, "");
    }

    public static String GetUserPassword() {
        if (null == m_Activity)
            return "";

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return p.getString(USER_PASSWORD_KEY, "");
    }

    /**
     * All of these keys live in one preference file, so the single clear in ClearAccountData
     * removes every one of them.
     */
    static final String STORE_NAME = "xl_LoginSDK_Prefs"; // 偏好設定檔名稱
    static final String USER_ID_KEY = "xlUserID"; // 使用者登入編號
    static final String USER_ACCOUNT_KEY = "xlUserAccount"; // 使用者登入帳號
    static final String USER_PASSWORD_KEY = "xlUserPassword"; // 使用者登入密碼
    static final String USER_ADID_KEY = "xlADID"; // 廣告 ID
    static final String USER_OPEN_APP = "xlUserOpenApp"; // 使用者已開啟 app

    public static void SaveADID(String id) {
        if (null == m_Activity)
            return;

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putString(USER_ADID_KEY, id);
        ed.commit();
    }

    /**
     * Returns "0" before construction or before an id has been saved, the same value
     * retrieveAdvertisingID stores when the lookup fails.
     */
    public static String GetADID() {
        if (null == m_Activity)
            return "0";

        SharedPreferences p = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return p.getString(USER_ADID_KEY, "0");
    }

    /**
     * The lookup runs in doInBackground. Any failure leaves adInfo null, getId then throws, and
     * the id becomes "0". onPostExecute saves the result, so the stored id changes only after the
     * task finishes.
     */
    public static void retrieveAdvertisingID(final Activity _ac) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_ac);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String id;
                try {
                    id = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                    id = "0";
                }
                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                XlAccountAPI.SaveADID(id);
            }
        }.execute();
    }

    /**
     * Creates a 7-character random id on first use and keeps it in a static, so every request in
     * this process shares one sessionid until the process ends.
     */
    public static String GetSessionID() {
        if (!m_kSessionID.equals(""))
            return m_kSessionID;

        int nLen = 7;
        m_kSessionID = XlUtil.GetRandomString(nLen);
        Log.i(TAG, "sessionID :" + m_kSessionID);
        return m_kSessionID;
    }

    /**
     * Posts appid, user, world, character, target language and the URL-encoded text to the
     * xltrans_url resource, with no hashkey. EVENTCALL_LANG_TRANSLATE is emitted whenever an
     * instance exists: with content when status is 1, otherwise with "", including after a parse
     * error.
     */
    public void TranslateAPI(final String text, final String targetLang) {
        if (null == m_Activity)
            return;

        String url = m_Activity.getResources().getString(
                XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_url"));

        String data = null;

        String strContent = text;

        try {
            strContent = URLEncoder.encode(strContent, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        data = String.format("appid=%s&xluserid=%s&sid=%s&cid=%s&lang=%s&content=%s",
                GetAppid(), GetUserID(), GetWorldid(), GetCharid(), targetLang, strContent);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Log.i(TAG, "result: " + result);

                String translatedText = "";
                try {
                    JSONObject root = new JSONObject(result);
                    int ret = root.getInt("status");
                    if (ret == 1) {
                        translatedText = root.getString("content");
                    }
                    Log.i(TAG, "translatedText: " + translatedText);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (XlAccountAPI.m_Inst != null) {
                    XlAccountAPI.m_Inst.notifyOnEventListener(EVENTCALL_LANG_TRANSLATE, translatedText);
                }
            }
        });
        dataTask.execute(url, data);
    }

    /**
     * Posts key, q and target to the same xltrans_url, and returns early if there is no
     * xltrans_key resource. It reads data.translations[0].translatedText; detectedSourceLanguage
     * is read afterwards, so a response without it still delivers the translation. Failures emit
     * "".
     */
    public void GoogleTranslateAPI(final String text, final String targetLang) {
        if (null == m_Activity)
            return;

        String url = m_Activity.getResources().getString(
                XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_url"));

        int resid = XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_key");
        if (resid == 0)
            return;

        String apiKey = m_Activity.getResources().getString(resid);

        String data = null;

        String strContent = text;

        try {
            strContent = URLEncoder.encode(strContent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        data = String.format("key=%s&q=%s&target=%s", apiKey, strContent, targetLang);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Log.i(TAG, "result: " + result);

                String translatedText = "";
                try {
                    JSONObject root = new JSONObject(result);
                    root = root.getJSONObject("data");
                    JSONArray translationsArray = root.getJSONArray("translations");
                    translatedText = translationsArray.getJSONObject(0).getString("translatedText");

                    String detectedSourceLanguage = translationsArray.getJSONObject(0).getString("detectedSourceLanguage");
                    Log.i(TAG, "translatedText: " + translatedText);
                    Log.i(TAG, "detectedSourceLanguage: " + detectedSourceLanguage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (XlAccountAPI.m_Inst != null) {
                    XlAccountAPI.m_Inst.notifyOnEventListener(EVENTCALL_LANG_TRANSLATE, translatedText);
                }
            }
        });
        dataTask.execute(url, data);
    }

    /**
     * After one successful fetch, the cached config is shown without a request. Otherwise the
     * aihelp method is called with the user id. Status 1 caches the config and shows the FAQs; any
     * other status shows nothing and fetches again next time; an exception clears the cache and
     * shows the FAQs with a null config.
     */
    public void ShowAIHelp() {
        if (null == m_Activity)
            return;

        // 避免重複呼叫 API
        if (!m_bAIHelpConfigUpdate) {
            try {
                AIHelp.getInstance(m_Activity).ShowFAQs(XlUtil.JObjectToMap(m_AIHelpConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        Map<String, String> args = new HashMap<>();
        MakeArg(args, METHOD_ARGMENT_KEY_USERID, GetUserID());

        String url = MakeURL(METHOD_AIHELP, args);
        Log.i(TAG, url);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) {
                Log.i(TAG, "aihelp api result: " + result);

                try {
                    JSONObject root = new JSONObject(result);

                    int status = root.getInt("status");
                    if (status == 1) {
                        m_AIHelpConfig = root.getJSONObject("aihelp-config");
                        setAIHelpConfigUpdate(false);
                        AIHelp.getInstance(m_Activity).ShowFAQs(XlUtil.JObjectToMap(m_AIHelpConfig));
                    }

                } catch (Exception e) {
                    setAIHelpConfigUpdate(true);
                    AIHelp.getInstance(m_Activity).ShowFAQs(null);
                    e.printStackTrace();
                }
            }
        });
        dataTask.execute(url);
    }

    /**
     * Sends one promotion request for the event id stored by a promotion deep link, with the
     * URL-encoded referrer, account, world, character and token. The id and referrer are cleared
     * as soon as the request starts, not when it answers. A status other than 1 shows the error
     * dialog for that status.
     */
    public void PromotionAPI() {
        if (null == m_Activity)
            return;

        if (GetPromotionEventID().isEmpty()) {
            Log.i(TAG, "promotion event id not found");
            return;
        }

        Map<String, String> args = new HashMap<>();
        MakeArg(args, METHOD_ARGMENT_KEY_EVENTID, GetPromotionEventID());
        String referrer = "";
        try {
            referrer = URLEncoder.encode(GetPromotionReferrer(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MakeArg(args, METHOD_ARGMENT_KEY_REFERRER, referrer);
        MakeArg(args, METHOD_ARGMENT_ACCOUNTID, GetUserID());
        MakeArg(args, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(args, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(args, METHOD_ARGMENT_TOKEN, GetToken());

        String url = MakeURL(METHOD_PROMOTION, args);
        // the url carries the login token
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, url);

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) {
                Log.i(TAG, "PromotionAPI result: " + result);

                try {
                    JSONObject root = new JSONObject(result);
                    int status = root.getInt("status");
                    if (status == 1) {
                        Log.i(TAG, "DeeplinkPromotionResult success.");
                    } else {
                        Log.i(TAG, "DeeplinkPromotionResult failed.");
                        showAPIConnectionErrDialog(m_Activity, Integer.toString(status), root);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dataTask.execute(url);

        SetPromotionEventID("");
        SetPromotionReferrer("");
    }

    /**
     * Passing true discards the cached config so the next ShowAIHelp fetches it again; false keeps
     * the cache.
     */
    public void setAIHelpConfigUpdate(boolean bUpdate) {
        Log.i(TAG, "setAIHelpConfigUpdate: " + bUpdate);
        m_bAIHelpConfigUpdate = bUpdate;
        if (bUpdate)
            m_AIHelpConfig = null;
    }


    /**
     * A string that parses as a JSON object is stored, normalized, as the game-start JSON.
     * Anything else, such as "35" or a JSON array, becomes the character level. Empty input
     * changes neither.
     */
    public void ParsingGameStartJSON(final String otherJson) {

        if (otherJson.isEmpty()) {
            Log.i(TAG, "GameStart OtherJson is empty");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(otherJson);
            Log.i(TAG, "setGameStartJson: " + jsonObject.toString());
            SetGameStartJson(jsonObject.toString());
        } catch (Exception e) {
            // goto setCharLevel
            Log.i(TAG, "setCharLevel: " + otherJson);
            SetCharLevel(otherJson);
        }
    }

    /**
     * Only ACTION_VIEW intents with data are handled, and the query's mode picks the action.
     * apitest swaps the API url only when bNoRepServerdata is false and IsPortalUrl accepts the
     * url. logincallback calls WebLoginCB under the same host check. The wallet and recaptcha
     * modes forward their decoded data as events.
     */
    public void ParsingDeepLink(Intent intent, boolean bNoRepServerdata) {

        if (null == intent)
            return;

        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data == null)
                return;

            m_kURLSchemeTemp = data.toString();

            Map<String, String> query_pairs = XlUtil.SplitQuery(m_Activity, data);

            if (data != null) {
                String mode = query_pairs.get("mode");
                Log.i(TAG, "DeepLink mode: " + mode);

                if ("apitest".equals(mode)) {
                    if (!bNoRepServerdata) {
                        String api_url = query_pairs.get("url");
                        if (IsPortalUrl(api_url)) {
                            Log.i(TAG, "replace url: " + api_url);

                            // replace to test url
                            SetAPIUrl(api_url);
                        }
                    }
                } else if ("promotion".equals(mode)) {
                    String event_id = query_pairs.get("eventid");
                    if (null != event_id && !event_id.isEmpty()) {
                        Log.i(TAG, "promotion eventid: " + event_id);
                        // Activity.getReferrer exists from API 22 (LOLLIPOP_MR1). On older systems
                        // only the event id is stored and the referrer keeps its value.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Uri refer_url = m_Activity.getReferrer();
                            Log.i(TAG, "referrer: " + refer_url);
                            if (null != refer_url)
                                SetPromotionReferrer(refer_url.toString());
                        }
                        SetPromotionEventID(event_id);
                    }
                } else if ("logincallback".equals(mode)) {
                    Log.i(TAG, "logincallback: " + data.toString());
                    String dataurl = Uri.decode(query_pairs.get("data"));
                    Log.i(TAG, "dataurl: " + dataurl);
                    if (IsPortalUrl(dataurl))
                        WebLoginCB(dataurl);
                } else if ("walletconnect".equals(mode)) { // 連結錢包
                    Log.i(TAG, "walletconnect: " + data.toString());
                    String dataurl = Uri.decode(query_pairs.get("data"));
                    Log.i(TAG, "dataurl: " + dataurl);
                    if(m_Inst != null)
                        m_Inst.notifyOnEventListener(EVENTCALL_WALLET_CONNECT, dataurl);

                } else if ("walletransfer".equals(mode)) { // 寄送token
                    Log.i(TAG, "walletransfer: " + data.toString());
                    String dataurl = Uri.decode(query_pairs.get("data"));
                    Log.i(TAG, "dataurl: " + dataurl);
                    if(m_Inst != null)
                        m_Inst.notifyOnEventListener(EVENTCALL_WALLET_TRANSFER, dataurl);
                } else if ("recaptcha".equals(mode)) {
                    String token = Uri.decode(query_pairs.get("data"));
                    Log.i(TAG, "token: " + token);
                    if(m_Inst != null)
                        m_Inst.notifyOnEventListener(EVENTCALL_RECAPTCHA, token);
                }
            }
        }
    }

    /**
     * Fetches the login result from the callback url. On status "1" it stores id, account name and
     * password, sets the token, age list, default server and retvar, and reports the login to the
     * log and analytics bridges. It fires the register listener when isfirst is 1, then the login
     * listener. Any other outcome shows the error dialog with the status.
     */
    public void WebLoginCB(String dataurl) {
        if (null == m_Activity)
            return;

        XlWebDataAsynTask dataTask = new XlWebDataAsynTask(m_Activity);
        dataTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // 加入接口綁定
            public void onCompleted(String result) { // 接口被呼叫後執行的動作
                Firebase.performanceTraceStop("web_login");
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result:" + result);
                boolean bSucc = false;
                JSONObject errorJson = null;
                String status = "-1";
                if (result == null || result.length() == 0) {
                } else {
                    try {
                        errorJson = new JSONObject(result);
                        status = errorJson.getString("status");
                        if (status.equals("1")) {
                            JSONObject data = new JSONObject(errorJson.getString("data"));
                            SaveUserID(data.getString("id"));
                            SaveUserName(data.getString("account_name"));
                            SaveUserPassword(data.getString("password"));
                            SetToken(data.getString("token"));
                            SetShowAgeList(data.getString("age_list"));
                            SetDefaultServer(data.getString("default_server"));
                            SetRetvarJSON(data.getString("retvar"));

                            // iap_list is optional here, whereas in AutoLogin its absence fails
                            // the login.
                            if(data.has("iap_list"))
                                setIAPStoreList(data.getJSONArray("iap_list"));

                            // This marks an account login. With the name and password now stored,
                            // InitLoginStatus reaches the same state at the next construction if
                            // both are non-empty.
                            SetLoginStatus(LOGIN_STATUS_ACCOUNTLOGIN);

                            XlHttpLog.XlEvent_AccountMakeOk("web_login");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("web_login");
                            JFBAppEvent.FBEventAccountMakeOk("web_login");
                            Firebase.EventAccountMakeOk("web_login");

                            // isfirst is read after the events have been sent. If it is missing,
                            // getInt throws, bSucc stays false and the dialog shows status "1",
                            // although the credentials are already stored.
                            if(data.getInt("isfirst") == 1){
                                if (m_Inst != null) {
                                    m_Inst.notifyOnRegiserProcessListener("web_login");
                                }
                            }

                            bSucc = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (bSucc) {
                    if (m_Inst != null) {
                        m_Inst.notifyOnLoginProcessListener(LOGIN_SUCCEEDED);
                    }
                } else {
                    showAPIConnectionErrDialog(m_Activity, status, errorJson);
                }
            }
        });
        dataTask.execute(dataurl);
    }
}
