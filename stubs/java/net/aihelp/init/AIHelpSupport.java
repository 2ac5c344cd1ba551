/*
 * Stand-in for the AIHelp customer-service SDK: updateUserInfo keeps the player's details (from the
 * portal's aihelp config), showFAQs shows the FAQ screen as a plain dialog titled "FAQ" listing
 * them (the real SDK opens its own FAQ pages). init and setPushToken have nothing to keep here.
 */
package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class AIHelpSupport {
    static final String TAG = "AIHelpSupport";
    static final Map<String, String> m_UserInfo = new TreeMap<>();

    public static void init(Context context) {
    }

    /** The player's details the FAQ screen shows; null or empty for an unknown player. */
    public static synchronized void updateUserInfo(Map<String, String> info) {
        m_UserInfo.clear();
        if (info != null)
            m_UserInfo.putAll(info);
    }

    public static synchronized void showFAQs(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : m_UserInfo.entrySet())
            text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        Log.i(TAG, "showFAQs " + m_UserInfo);
        new AlertDialog.Builder(activity).setTitle("FAQ").setMessage(text.toString().trim())
                .setPositiveButton("OK", null).show();
    }

    public static void setPushToken(String token) {
    }
}
