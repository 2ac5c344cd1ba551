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
import android.os.StatFs;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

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

    static final int INPUT_MAX_LENGTH = 20;

    // ***************************************************
    // Resources, dialogs
    // ***************************************************
    public static int GetResourseIdByName(Context context, String type, String name) {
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
        if (activity == null)
            return "";

        SharedPreferences p = activity.getSharedPreferences(STORE_NAME, 0);
        String id = p.getString(DEVICE_ID_KEY, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            p.edit().putString(DEVICE_ID_KEY, id).commit();
        }
        return id;
    }

    /** 0: language code (zh), 1: language-country (zh-TW), 2: country (TW). */
    public static String getDeviceLanguage(int type) {
        Locale locale = Locale.getDefault();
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
        SharedPreferences p = activity.getSharedPreferences(STORE_NAME, 0);
        String lang = p.getString(LANGUAGE_KEY, "");
        return lang.isEmpty() ? getDeviceLanguage(0) : lang;
    }

    public static void saveLanguage(Activity activity, String langId) {
        if (activity == null)
            return;
        SharedPreferences p = activity.getSharedPreferences(STORE_NAME, 0);
        p.edit().putString(LANGUAGE_KEY, langId).commit();
    }

    /** Applies the language id (zh, zh-TW or zh_TW) to the activity's resources. */
    public static void setLanguage(Activity activity, String langId) {
        if (activity == null || langId == null || langId.isEmpty())
            return;
        Locale locale = Locale.forLanguageTag(langId.replace('_', '-'));
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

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
        return System.currentTimeMillis() / 1000;
    }

    /** The time zone's id, e.g. Asia/Taipei. */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The time zone's offset, e.g. GMT+08:00. */
    public static String GetTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }

    public static String GetRandomString(int length) {
        final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    public static String getMetaDataFromApplication(Activity activity, String key) {
        try {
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
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The uri's query parameters, decoded. */
    public static Map<String, String> SplitQuery(Activity activity, Uri uri) {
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
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "openURL: no activity for " + uri);
        }
    }

    public static void openSocialApp(Activity activity, String type, String param) {
        Log.i(TAG, "openSocialApp " + type + " " + param);
    }

    // ***************************************************
    // Network
    // ***************************************************
    /** 0: no network, 1: wifi, 2~5: mobile 2G/3G/4G/5G, -1: other or unknown. */
    public static int GetNetworkType(Activity activity) {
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
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getConnectionInfo() == null)
            return 0;
        return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
    }

    // ***************************************************
    // Loading mask: a progress bar and a message over the activity's content.
    // ***************************************************
    static FrameLayout m_kLoadingView = null;
    static ProgressBar m_kLoadingBar = null;
    static TextView m_kLoadingMsg = null;
    static Integer m_nLoadingMsgColor = null;
    static Integer m_nLoadingBarColor = null;

    public static void ShowLoadingProgress(final Activity activity, final String msg) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null)
                    return;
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
                    applyLoadingColors();
                }
                m_kLoadingMsg.setText(msg);
                if (m_kLoadingView.getParent() == null)
                    content.addView(m_kLoadingView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
                if (m_kLoadingMsg != null)
                    m_kLoadingMsg.setText(msg);
            }
        });
    }

    /** color as Color.parseColor reads it, e.g. #FFFFFF. */
    public static void SetLoadingProgressMsgColor(Activity activity, String color) {
        try {
            m_nLoadingMsgColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "bad color: " + color);
            return;
        }
        updateLoadingColors(activity);
    }

    public static void SetLoadingProgressBarColor(Activity activity, String color) {
        try {
            m_nLoadingBarColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "bad color: " + color);
            return;
        }
        updateLoadingColors(activity);
    }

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
        if (m_nLoadingBarColor != null)
            m_kLoadingBar.setIndeterminateTintList(ColorStateList.valueOf(m_nLoadingBarColor));
    }

    // ***************************************************
    // Input, screen
    // ***************************************************
    /** Keeps ASCII letters and digits only. */
    static final InputFilter m_kAlnumFilter = new InputFilter() {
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
        return new InputFilter[]{m_kAlnumFilter, new InputFilter.LengthFilter(INPUT_MAX_LENGTH)};
    }

    public static InputFilter[] GetPasswordInputFilter() {
        return new InputFilter[]{m_kAlnumFilter, new InputFilter.LengthFilter(INPUT_MAX_LENGTH)};
    }

    /** Text keeps its size whatever the system font scale. */
    public static void DisableFontScale(Activity activity) {
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /** The SDK's own screens take the game activity's orientation. */
    public static void configRequestedOrientation(Activity activity) {
        Activity main = XlAccountAPI.m_Activity;
        if (activity == null || main == null || main == activity)
            return;
        activity.setRequestedOrientation(main.getRequestedOrientation());
    }

    /** The window stays out of the display cutout. */
    public static void AvoidDisplayCutoutArea(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            activity.getWindow().setAttributes(lp);
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }

    // ***************************************************
    // System state
    // ***************************************************
    /** Available memory in MB. */
    public static long getMemoryAvailable(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    /** Available external storage in MB. */
    public static long getExternalStorageAvailable() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmulator() {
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
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    // ***************************************************
    // Files
    // ***************************************************
    public static boolean copyAssetFile(Context context, String assetName, String destPath) {
        try {
            InputStream in = context.getAssets().open(assetName);
            File dest = new File(destPath);
            if (dest.getParentFile() != null)
                dest.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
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
            String[] files = context.getAssets().list(assetDir);
            new File(destPath).mkdirs();
            boolean ok = true;
            for (String name : files) {
                String[] sub = context.getAssets().list(assetDir + "/" + name);
                if (sub != null && sub.length > 0)
                    ok &= copyAssetFolder(context, assetDir + "/" + name, destPath + "/" + name);
                else
                    ok &= copyAssetFile(context, assetDir + "/" + name, destPath + "/" + name);
            }
            return ok;
        } catch (Exception e) {
            Log.i(TAG, "copyAssetFolder " + assetDir + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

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
    // Asset packs
    // ***************************************************
    public static int m_nAssetPackStatus = 0;
    public static long m_nBytesDownloaded = 0;
    public static int m_nTransferProgressPercentage = 0;

    /** Where the install-time pack is copied, ending in "/". */
    public static String getInstalltimePath(Activity activity) {
        return activity.getFilesDir().getAbsolutePath() + "/installtime/";
    }

    public static void prepareInstalltimePack(Activity activity, String assetPath, String packName) {
        Log.i(TAG, "prepareInstalltimePack " + assetPath + " " + packName);
    }

    public static void copyInstalltimePack(Activity activity, String assetPath, String destPath, String packName) {
        Log.i(TAG, "copyInstalltimePack " + assetPath + " " + destPath + " " + packName);
    }

    public static String GetOndemandAssetPath(Activity activity, String packName) {
        return "";
    }

    public static void DownloadOndemandAssetPack(Activity activity, String packName) {
        Log.i(TAG, "DownloadOndemandAssetPack " + packName);
    }

    public static void RemoveOndemandAssetPack(Activity activity, String packName) {
        Log.i(TAG, "RemoveOndemandAssetPack " + packName);
    }

    public static long GetAssetPackDownloadInfo(int type) {
        return m_nAssetPackStatus;
    }
}
