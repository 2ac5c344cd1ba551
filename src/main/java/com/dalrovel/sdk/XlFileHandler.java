package com.dalrovel.sdk;

import android.app.Activity;
import android.content.res.AssetManager;

/**
 * Keeps the logged-in account id and the activity's AssetManager and path for the game's files.
 */
public class XlFileHandler {
    public static String m_kLoginAccountID = "";
    public static AssetManager m_kAssetManager = null;
    public static String m_kAssetPath = "";

    public static void setLoginAccountID(String accountId) {
        m_kLoginAccountID = accountId;
    }

    public static void setAssetManager(Activity activity, String path) {
        m_kAssetManager = activity.getAssets();
        m_kAssetPath = path;
    }
}
