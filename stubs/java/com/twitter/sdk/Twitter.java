// Stand-in for the Twitter SDK's login and tweet API: there is no Twitter here, so the device has
// one stand-in Twitter user, whose access token ("<user id>-<key>", the user id first as Twitter
// tokens carry it) and secret are made at its first login and kept in the app's preferences.
// logIn answers on the main thread, as the authorize page does when it returns; the session
// lasts until logOut. tweet posts for the session's user and records the tweet (tweets).
package com.twitter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class Twitter {
    /** Each tweet as {user token, text, image path or null, url}. */
    public static final List<String[]> tweets = Collections.synchronizedList(new ArrayList<String[]>());

    public interface Callback {
        void onLoggedIn(String token, String secret);
    }

    public static void logIn(Activity activity, final Callback callback) {
        SharedPreferences prefs = prefs(activity);
        if (!prefs.contains("token"))
            prefs.edit().putString("token", (1000000000L + new Random().nextInt(Integer.MAX_VALUE)) + "-" + UUID.randomUUID().toString().replace("-", ""))
                    .putString("secret", UUID.randomUUID().toString().replace("-", "")).apply();
        prefs.edit().putBoolean("logged_in", true).apply();
        final String token = prefs.getString("token", null), secret = prefs.getString("secret", null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoggedIn(token, secret));
    }

    public static void logOut(Context context) {
        prefs(context).edit().putBoolean("logged_in", false).apply();
    }

    /** The session's access token, or null when no one is logged in. */
    public static String getSessionToken(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("logged_in", false) ? prefs.getString("token", null) : null;
    }

    /** Posts a tweet for the logged-in user; false when no one is logged in. */
    public static boolean tweet(Context context, String text, String imagePath, String url) {
        String token = getSessionToken(context);
        if (token == null)
            return false;
        tweets.add(new String[]{token, text, imagePath, url});
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.twitter.sdk.standin", Context.MODE_PRIVATE);
    }
}
