/*
 * Static helpers used across the SDK: resource lookup, device and locale data, network type, a
 * shared loading mask, input filters, file copying and asset-pack tracking. Most methods stand
 * alone. The loading-mask fields are built once and reused by the Show, Hide, message and colour
 * calls. The asset-pack fields are written by the install-time copy, the Play listener and the
 * on-demand state query, and read back through GetAssetPackDownloadInfo. Pack events reach the
 * game through XlAccountAPI.m_Inst. The usual order is prepareInstalltimePack then
 * copyInstalltimePack, or GetOndemandAssetPath then DownloadOndemandAssetPack.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * The SDK's helpers: resources, device data, language, network, loading mask, files.
 */
public class XlUtil {
    static final String TAG = "XlUtil";

    public static boolean DEBUG_LOG = false;

    // Kept apart from XlAccountAPI's store, which a logout clears.
    static final String STORE_NAME = "xl_Util_Prefs";
    static final String DEVICE_ID_KEY = "xlDeviceID";
    static final String LANGUAGE_KEY = "xlLanguage";

    /**
     * Upper bound on characters for the account and password fields, applied by the LengthFilter
     * in GetAccountInputFilter.
     */
    static final int INPUT_MAX_LENGTH = 20;

    // ***************************************************
    // Resources, dialogs
    // ***************************************************
    public static int GetResourseIdByName(Context context, String type, String name) {
        // A null context yields 0, which is also what getIdentifier returns when no resource
        // matches, so callers test for 0 either way.
        if (context == null)
            return 0;
        return GetResourseIdByName(context, context.getPackageName(), type, name);
    }

    public static int GetResourseIdByName(Context context, String pkg, String type, String name) {
        if (context == null || name == null)
            return 0;
        return context.getResources().getIdentifier(name, type, pkg);
    }

    public static AlertDialog.Builder GetDialog(Activity activity, String title, String msg) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg);
    }

    // ***************************************************
    // Device
    // ***************************************************
    /** A UUID made on the first call and kept, so it stays the same for the install. */
    public static String getDeviceID(Activity activity) {
        // With no activity the caller gets "" and nothing is generated or stored.
        if (activity == null)
            return "";

        SharedPreferences p = activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        String id = p.getString(DEVICE_ID_KEY, "");
        // Only the first call generates an id. commit writes synchronously, so a call right after
        // reads back the same value.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            p.edit().putString(DEVICE_ID_KEY, id).commit();
        }
        return id;
    }

    /** 0: language code (zh), 1: language-country (zh-TW), 2: country (TW). */
    public static String getDeviceLanguage(int type) {
        Locale locale = Locale.getDefault();
        // Example with a zh_TW default locale: type 0 gives "zh", 1 gives "zh-TW", 2 gives "TW".
        // Any other type falls to the language code. With no country, type 1 ends in a bare "-".
        switch (type) {
            case 1:
                return locale.getLanguage() + "-" + locale.getCountry();
            case 2:
                return locale.getCountry();
            default:
                return locale.getLanguage();
        }
    }

    /** The language the game saved, or the device's language code. */
    public static String loadLanguage(Activity activity) {
        if (activity == null)
            return getDeviceLanguage(0);
        SharedPreferences p = activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        String lang = p.getString(LANGUAGE_KEY, "");
        // An empty saved value falls back to the device language, so a stored "" is the same as
        // nothing saved.
        return lang.isEmpty() ? getDeviceLanguage(0) : lang;
    }

    public static void saveLanguage(Activity activity, String langId) {
        if (activity == null)
            return;
        SharedPreferences p = activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Only stores the id; the locale changes only through setLanguage.
        p.edit().putString(LANGUAGE_KEY, langId).commit();
    }

    /**
     * Makes the language id (zh, zh-TW or zh_TW) the app's locale: the default Locale, which
     * getDeviceLanguage reads, and the activity's resources. An id without a country keeps the current one.
     */
    public static void setLanguage(Activity activity, String langId) {
        if (activity == null || langId == null || langId.isEmpty())
            return;
        // Example: "zh_TW" becomes "zh-TW", which gives language zh and region TW. "ja" has no
        // region, so it takes the current default's country, e.g. ja-US under an en-US default.
        Locale locale = Locale.forLanguageTag(langId.replace('_', '-'));
        if (locale.getCountry().isEmpty())
            locale = new Locale.Builder().setLocale(locale).setRegion(Locale.getDefault().getCountry()).build();
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Returns the 32-character lowercase hex of the UTF-8 bytes. Any failure, including a null
     * text, is caught and gives "".
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Seconds since the epoch. */
    public static String getTimeStamp() {
        return String.valueOf(getTimeStampLong());
    }

    /** Seconds since the epoch, as getTimeStamp. */
    public static long getTimeStampLong() {
        // Integer division drops the milliseconds, e.g. 1700000000999 ms gives 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    /** The time zone's id, e.g. Asia/Taipei. */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The time zone's offset now, e.g. GMT+08:00. */
    public static String GetTimeZone() {
        // The offset is taken for the current instant, so daylight saving is included. Example:
        // 19800000 ms gives 330 minutes, which prints as GMT+05:30; -18000000 gives GMT-05:00.
        // Locale.US keeps the digits ASCII.
        int min = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", min < 0 ? '-' : '+', Math.abs(min) / 60, Math.abs(min) % 60);
    }

    public static String GetRandomString(int length) {
        // Each character is drawn from these 62 with SecureRandom. A length of 0 or less returns
        // "".
        final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    public static String getMetaDataFromApplication(Activity activity, String key) {
        try {
            // Any meta-data type is returned through toString. A missing key, missing meta-data or
            // any exception, such as a null activity, gives "".
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null)
                return meta.get(key).toString();
        } catch (Exception e) {
            Log.i(TAG, "getMetaDataFromApplication: " + e.getMessage());
        }
        return "";
    }

    public static boolean hasGooglePlayServices(Activity activity) {
        try {
            // Only checks that the package is installed, not its version or whether it is enabled.
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The uri's query parameters, decoded. */
    public static Map<String, String> SplitQuery(Activity activity, Uri uri) {
        // LinkedHashMap keeps the order in which the names appear. For a repeated name,
        // getQueryParameter gives only its first value, decoded.
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        for (String name : uri.getQueryParameterNames())
            query_pairs.put(name, uri.getQueryParameter(name));
        return query_pairs;
    }

    public static Map<String, String> JObjectToMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null)
            return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into their text form, so numbers and nested
            // objects arrive as strings.
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static void OpenCustomTab(Activity activity, Uri uri) {
        openURL(activity, uri);
    }

    public static void openURL(Activity activity, Uri uri) {
        if (activity == null || uri == null)
            return;
        try {
            // When no app handles the uri, ActivityNotFoundException is caught and only logged, so
            // the caller gets no signal.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "openURL: no activity for " + uri);
        }
    }

    /**
     * Opens the app for type, an intent action (VIEW, SEND ...) or a category (APP_MESSAGING ...),
     * with param: a uri as the intent's data, other text as its EXTRA_TEXT.
     */
    public static void openSocialApp(Activity activity, String type, String param) {
        Log.i(TAG, "openSocialApp " + type + " " + param);
        if (activity == null || type == null || type.isEmpty())
            return;
        // Example: "android.intent.category.APP_MESSAGING" contains ".category.", so a MAIN intent
        // with that category is built. "android.intent.action.SEND" is used as the action itself.
        Intent intent = type.contains(".category.") ? new Intent(Intent.ACTION_MAIN).addCategory(type) : new Intent(type);
        if (param != null && !param.isEmpty()) {
            Uri uri = Uri.parse(param);
            if (uri.getScheme() != null) {
                intent.setData(uri);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, param);
                if (Intent.ACTION_SEND.equals(type))
                    intent.setType("text/plain");
            }
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "openSocialApp: no activity for " + type);
        }
    }

    // ***************************************************
    // Network
    // ***************************************************
    /** 0: no network, 1: wifi, 2~5: mobile 2G/3G/4G/5G, -1: other or unknown. */
    public static int GetNetworkType(Activity activity) {
        // A null activity reports 0, the same as having no network.
        if (activity == null)
            return 0;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return -1;
        // Maps the mobile subtype to a generation, e.g. LTE to 4 and NR to 5. Subtypes not listed
        // give -1.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return -1;
        }
    }

    public static String GetNetworkTypeString(Activity activity) {
        switch (GetNetworkType(activity)) {
            case 0: return "none";
            case 1: return "wifi";
            case 2: return "2g";
            case 3: return "3g";
            case 4: return "4g";
            case 5: return "5g";
            default: return "unknown";
        }
    }

    /** 0~4. */
    public static int GetWifiSignalLevel(Activity activity) {
        // activity must not be null here. calculateSignalLevel with 5 levels spreads the RSSI over
        // 0 to 4, and 0 also stands for no Wi-Fi info.
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getConnectionInfo() == null)
            return 0;
        return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
    }

    // ***************************************************
    // Loading mask: a progress bar and a message over the activity's content.
    // ***************************************************
    static FrameLayout m_kLoadingView = null;
    /**
     * A single mask and its parts are shared across activities. The colour fields are null until
     * set and survive a rebuild of the mask.
     */
    static ProgressBar m_kLoadingBar = null;
    static TextView m_kLoadingMsg = null;
    static Integer m_nLoadingMsgColor = null;
    static Integer m_nLoadingBarColor = null;

    public static void ShowLoadingProgress(final Activity activity, final String msg) {
        if (activity == null)
            return;
        // Posted to the UI thread so the method can be called from any thread. Views are built and
        // attached only there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null)
                    return;
                // The views belong to the activity that built them, so they cannot be reattached
                // to another one. Here they are detached and dropped instead.
                if (m_kLoadingView != null && m_kLoadingView.getContext() != activity) {
                    // made for an earlier activity: build it again for this one
                    if (m_kLoadingView.getParent() != null)
                        ((ViewGroup) m_kLoadingView.getParent()).removeView(m_kLoadingView);
                    m_kLoadingView = null;
                }
                if (m_kLoadingView == null) {
                    m_kLoadingView = new FrameLayout(activity);
                    m_kLoadingView.setBackgroundColor(0x80000000);
                    m_kLoadingView.setClickable(true);   // the mask takes the touches
                    LinearLayout box = new LinearLayout(activity);
                    box.setOrientation(LinearLayout.VERTICAL);
                    box.setGravity(Gravity.CENTER);
                    m_kLoadingBar = new ProgressBar(activity);
                    m_kLoadingMsg = new TextView(activity);
                    m_kLoadingMsg.setTextColor(Color.WHITE);
                    box.addView(m_kLoadingBar);
                    box.addView(m_kLoadingMsg);
                    m_kLoadingView.addView(box, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    // A newly built mask takes any colours set earlier, even those set while no
                    // mask existed.
                    applyLoadingColors();
                }
                m_kLoadingMsg.setText(msg);
                // The mask is attached only when it is not already in place, so repeated calls
                // just change the text and never stack masks.
                if (m_kLoadingView.getParent() == null)
                    content.addView(m_kLoadingView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Keeps the mask above views added to the content after it was attached.
                m_kLoadingView.bringToFront();
            }
        });
    }

    public static void HideLoadingProgress(Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only detaches the mask; the views stay cached for the next ShowLoadingProgress
                // in the same activity.
                if (m_kLoadingView != null && m_kLoadingView.getParent() != null)
                    ((ViewGroup) m_kLoadingView.getParent()).removeView(m_kLoadingView);
            }
        });
    }

    public static void SetLoadingProgressMsg(Activity activity, final String msg) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Changes only the current text. ShowLoadingProgress overwrites it with its own
                // msg.
                if (m_kLoadingMsg != null)
                    m_kLoadingMsg.setText(msg);
            }
        });
    }

    /** color as Color.parseColor reads it, e.g. #FFFFFF; a bad one keeps the colour set before. */
    public static void SetLoadingProgressMsgColor(Activity activity, String color) {
        // Example: "#FF0000" is stored. A string that Color.parseColor rejects with
        // IllegalArgumentException leaves the previous value, or null if none was set.
        m_nLoadingMsgColor = parseColor(color, m_nLoadingMsgColor);
        updateLoadingColors(activity);
    }

    public static void SetLoadingProgressBarColor(Activity activity, String color) {
        m_nLoadingBarColor = parseColor(color, m_nLoadingBarColor);
        updateLoadingColors(activity);
    }

    static Integer parseColor(String color, Integer old) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "bad color: " + color);
            return old;
        }
    }

    /**
     * The colour is stored even when activity is null, and is then applied when the mask is next
     * built.
     */
    static void updateLoadingColors(Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyLoadingColors();
            }
        });
    }

    static void applyLoadingColors() {
        if (m_kLoadingView == null)
            return;
        if (m_nLoadingMsgColor != null)
            m_kLoadingMsg.setTextColor(m_nLoadingMsgColor);
        // Tints the indeterminate spinner, which is the only mode the mask's ProgressBar is built
        // in.
        if (m_nLoadingBarColor != null)
            m_kLoadingBar.setIndeterminateTintList(ColorStateList.valueOf(m_nLoadingBarColor));
    }

    // ***************************************************
    // Input, screen
    // ***************************************************
    /** Keeps ASCII letters and digits only. */
    static final InputFilter m_kAlnumFilter = new InputFilter() {
        // Returning null keeps the typed text unchanged, while a string replaces it. Example:
        // pasting "ab-c1!" keeps "abc1", and typing "a" returns null.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                    sb.append(c);
            }
            return sb.length() == end - start ? null : sb.toString();
        }
    };

    public static InputFilter[] GetAccountInputFilter() {
        // The alphanumeric filter runs before the 20-character limit.
        return new InputFilter[]{m_kAlnumFilter, new InputFilter.LengthFilter(INPUT_MAX_LENGTH)};
    }

    /** The same rule as the account's. */
    public static InputFilter[] GetPasswordInputFilter() {
        return GetAccountInputFilter();
    }

    /** Text keeps its size whatever the system font scale. */
    public static void DisableFontScale(Activity activity) {
        // activity must not be null. The configuration is updated only when the scale differs from
        // 1.0.
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /** The SDK's own screens take the game activity's orientation. */
    public static void configRequestedOrientation(Activity activity) {
        // XlAccountAPI.m_Activity is used as the reference. Nothing happens when it is unset or
        // when it is the activity passed in.
        Activity main = XlAccountAPI.m_Activity;
        if (activity == null || main == null || main == activity)
            return;
        activity.setRequestedOrientation(main.getRequestedOrientation());
    }

    /** The window stays out of the display cutout. */
    public static void AvoidDisplayCutoutArea(Activity activity) {
        // Available only on API 28 and up; on older systems nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            activity.getWindow().setAttributes(lp);
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token must belong to the view's window for hideSoftInputFromWindow to take
        // effect.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A job that finishes the activity, setting RESULT_OK first when bOK. */
    static Runnable Finisher(final Activity _kAc, final boolean _bOK) {
        return new Runnable() {
            @Override
            public void run() {
                // setResult runs before finish so the caller's onActivityResult sees RESULT_OK.
                // Otherwise the activity's default RESULT_CANCELED stays.
                if (_bOK)
                    _kAc.setResult(Activity.RESULT_OK);
                _kAc.finish();
            }
        };
    }

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /** The login screens ask for no permission (their RequirePermissionList is empty): answers are only logged. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the shorter of the two arrays, so uneven arrays cannot overrun.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
            Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + permissions[i] + ":"
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
    }

    // ***************************************************
    // System state
    // ***************************************************
    /** Available memory in MB. */
    public static long getMemoryAvailable(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Bytes are converted to MB by truncating division, e.g. 1610612736 gives 1536.
        return info.availMem / (1024 * 1024);
    }

    /** Available external storage in MB. */
    public static long getExternalStorageAvailable() {
        try {
            // Any exception while reading the storage gives 0.
            return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmulator() {
        // Any one of these build-string markers is enough for the result to be true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /** The emulator's model, "" on a device. */
    public static String getEmulator() {
        return isEmulator() ? Build.MODEL : "";
    }

    public static String getABIs() {
        // Joins the ABIs in the system's preference order, e.g. "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    // ***************************************************
    // Files
    // ***************************************************
    /** Copies what is left of in to out; closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // The loop ends when read gives 0 or -1; out is not flushed here.
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }

    public static boolean copyAssetFile(Context context, String assetName, String destPath) {
        try {
            // Missing parent folders are created, and an existing file at destPath is overwritten.
            // Any exception gives false.
            InputStream in = context.getAssets().open(assetName);
            File dest = new File(destPath);
            if (dest.getParentFile() != null)
                dest.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(dest);
            copyStream(in, out);
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            Log.i(TAG, "copyAssetFile " + assetName + ": " + e.getMessage());
            return false;
        }
    }

    /** Copies the asset folder with its sub folders into destPath. */
    public static boolean copyAssetFolder(Context context, String assetDir, String destPath) {
        try {
            // An asset whose list is empty is treated as a file. That is how files and sub folders
            // are told apart below.
            String[] files = context.getAssets().list(assetDir);
            new File(destPath).mkdirs();
            boolean ok = true;
            for (String name : files) {
                String[] sub = context.getAssets().list(assetDir + "/" + name);
                if (sub != null && sub.length > 0)
                    ok &= copyAssetFolder(context, assetDir + "/" + name, destPath + "/" + name);
                else if (copyAssetFile(context, assetDir + "/" + name, destPath + "/" + name)) {
                    // Feeds the shared progress fields. Example: with a 1000-byte total, a
                    // 250-byte file raises the percentage to 25. min caps it at 100.
                    m_nBytesDownloaded += new File(destPath + "/" + name).length();
                    if (m_nAssetPackTotalBytes > 0)
                        m_nTransferProgressPercentage = (int) Math.min(100, m_nBytesDownloaded * 100 / m_nAssetPackTotalBytes);
                } else
                    ok = false;
            }
            // A failed entry sets ok to false, but the remaining files are still copied.
            return ok;
        } catch (Exception e) {
            Log.i(TAG, "copyAssetFolder " + assetDir + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Children are deleted depth first, because File.delete removes a folder only when it is
     * empty.
     */
    public static void removeDir(File dir) {
        if (dir == null || !dir.exists())
            return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files)
                removeDir(f);
        }
        dir.delete();
    }

    // ***************************************************
    // Asset packs: the install-time pack is a folder of the app's own assets, copied to files
    // (getInstalltimePath); on-demand packs come from Play Asset Delivery. m_nAssetPackStatus follows
    // AssetPackStatus (2 copying or downloading, 4 done, 5 failed, 8 not on the device yet). Each step
    // ends with "assetpack_prepared" / "assetpack_completed" carrying the pack's name, "" on failure.
    // ***************************************************
    public static int m_nAssetPackStatus = 0;
    public static long m_nBytesDownloaded = 0;
    public static int m_nTransferProgressPercentage = 0;
    static long m_nAssetPackTotalBytes = 0;

    /** Where the install-time pack is copied, ending in "/". */
    public static String getInstalltimePath(Activity activity) {
        // Sits inside the app's private files folder.
        return activity.getFilesDir().getAbsolutePath() + "/installtime/";
    }

    /** Sizes the asset folder assetPath and reports it ready to copy ("assetpack_prepared" with packName, "" when it is missing). */
    public static void prepareInstalltimePack(Activity activity, String assetPath, String packName) {
        // total is -1 when the folder is missing or cannot be read, and that selects FAILED and an
        // empty pack name.
        long total = assetSize(activity, assetPath);
        Log.i(TAG, "prepareInstalltimePack " + assetPath + " " + packName + ": " + total);
        // Clamped to 0 so the -1 marker is never used as a total; copyAssetFolder computes
        // percentages only when the total is above 0.
        m_nAssetPackTotalBytes = Math.max(total, 0);
        m_nBytesDownloaded = 0;
        m_nTransferProgressPercentage = 0;
        m_nAssetPackStatus = total >= 0 ? AssetPackStatus.NOT_INSTALLED : AssetPackStatus.FAILED;
        notifyAssetPack(XlAccountAPI.EVENTCALL_ASSETPACK_PREPARED, total >= 0 ? packName : "");
    }

    /** Copies the asset folder assetPath to destPath ("assetpack_completed" with packName, "" on failure). */
    public static void copyInstalltimePack(Activity activity, String assetPath, String destPath, String packName) {
        Log.i(TAG, "copyInstalltimePack " + assetPath + " " + destPath + " " + packName);
        long total = assetSize(activity, assetPath);
        m_nAssetPackTotalBytes = Math.max(total, 0);
        m_nBytesDownloaded = 0;
        m_nTransferProgressPercentage = 0;
        m_nAssetPackStatus = AssetPackStatus.DOWNLOADING;
        // The copy is skipped when the folder cannot be sized. On failure destPath is deleted as a
        // whole, so no half-copied pack remains, and anything else in it goes too.
        boolean ok = total >= 0 && copyAssetFolder(activity, assetPath, destPath);
        if (!ok)
            removeDir(new File(destPath));
        m_nAssetPackStatus = ok ? AssetPackStatus.COMPLETED : AssetPackStatus.FAILED;
        notifyAssetPack(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, ok ? packName : "");
    }

    /** The bytes of the asset folder's files, -1 when there is no such folder. */
    static long assetSize(Context context, String assetPath) {
        // An entry with no children returns -1, which marks it as a file to the caller. Example:
        // a.bin of 3145728 bytes plus sub/b.bin of 10 bytes gives 3145738.
        try {
            String[] names = context.getAssets().list(assetPath);
            if (names == null || names.length == 0)
                return -1;
            long total = 0;
            for (String name : names) {
                // An empty assetPath is the assets root, whose entries are named without a leading
                // slash.
                String path = assetPath.isEmpty() ? name : assetPath + "/" + name;
                long sub = assetSize(context, path);
                if (sub < 0) {    // a file
                    sub = 0;
                    InputStream in = context.getAssets().open(path);
                    // Counts bytes by skipping in 1 MiB steps instead of reading them into a
                    // buffer, stopping when skip gives 0.
                    for (long n; (n = in.skip(1 << 20)) > 0; )
                        sub += n;
                    in.close();
                }
                total += sub;
            }
            return total;
        } catch (Exception e) {
            Log.i(TAG, "assetSize " + assetPath + ": " + e.getMessage());
            return -1;
        }
    }

    /**
     * With no XlAccountAPI instance the event is dropped, and the status fields alone show the
     * outcome.
     */
    static void notifyAssetPack(String event, String packName) {
        if (XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnEventListener(event, packName);
    }

    /**
     * Copies Play's figures into the same fields the install-time copy uses, so
     * GetAssetPackDownloadInfo reads both kinds of pack alike.
     */
    static void setAssetPackState(AssetPackState state) {
        m_nAssetPackStatus = state.status();
        m_nBytesDownloaded = state.bytesDownloaded();
        m_nTransferProgressPercentage = state.transferProgressPercentage();
    }

    /** Follows the on-demand downloads: "assetpack_completed" with the pack's name when done, "" when it failed. */
    static final AssetPackStateUpdateListener m_AssetPackListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState state) {
            setAssetPackState(state);
            // Other statuses, such as pending or downloading, only refresh the fields and send no
            // event.
            if (state.status() == AssetPackStatus.COMPLETED)
                notifyAssetPack(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, state.name());
            else if (state.status() == AssetPackStatus.FAILED || state.status() == AssetPackStatus.CANCELED)
                notifyAssetPack(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, "");
        }
    };

    /** The on-demand pack's assets folder; "" when it is not on the device: then its state is asked for and reported ("assetpack_prepared"). */
    public static String GetOndemandAssetPath(Activity activity, final String packName) {
        AssetPackManager manager = AssetPackManagerFactory.getInstance(activity);
        AssetPackLocation location = manager.getPackLocation(packName);
        // A non-null location means the pack is already on the device, and its assets path is
        // returned directly.
        if (location != null)
            return location.assetsPath();
        manager.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                // A failed query, or a result that does not include this pack, leaves state null
                // and marks the status FAILED.
                AssetPackState state = task.isSuccessful() ? task.getResult().packStates().get(packName) : null;
                if (state != null)
                    setAssetPackState(state);
                else
                    m_nAssetPackStatus = AssetPackStatus.FAILED;
                // Any status other than FAILED counts as prepared, e.g. NOT_INSTALLED, which
                // DownloadOndemandAssetPack can then fetch.
                boolean ok = state != null && state.status() != AssetPackStatus.FAILED;
                notifyAssetPack(XlAccountAPI.EVENTCALL_ASSETPACK_PREPARED, ok ? packName : "");
            }
        });
        return "";
    }

    public static void DownloadOndemandAssetPack(Activity activity, String packName) {
        Log.i(TAG, "DownloadOndemandAssetPack " + packName);
        AssetPackManager manager = AssetPackManagerFactory.getInstance(activity);
        // The listener must be registered before fetch so progress and the final
        // "assetpack_completed" come back through m_AssetPackListener.
        manager.registerListener(m_AssetPackListener);
        manager.fetch(Collections.singletonList(packName));
    }

    public static void RemoveOndemandAssetPack(Activity activity, String packName) {
        Log.i(TAG, "RemoveOndemandAssetPack " + packName);
        // The Task returned by removePack is not observed, and no event or status change follows.
        AssetPackManagerFactory.getInstance(activity).removePack(packName);
    }

    /** 0: the status (AssetPackStatus), 1: the bytes copied or downloaded, 2: the percentage done. */
    public static long GetAssetPackDownloadInfo(int type) {
        // Every answer comes back as a long. Any type other than 1 or 2 returns the status.
        switch (type) {
            case 1:
                return m_nBytesDownloaded;
            case 2:
                return m_nTransferProgressPercentage;
            default:
                return m_nAssetPackStatus;
        }
    }
}
