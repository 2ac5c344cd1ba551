// Stand-in for the Facebook SDK's login: there is no Facebook here, so the device has one
// stand-in Facebook user, whose id and access token are made at its first sign-in and kept in
// the app's preferences. logIn signs that user in and answers on the main thread, as the login
// page does when it returns; the session lasts until logOut, across restarts.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public final class LoginManager {
    private static final LoginManager s_Inst = new LoginManager();

    public interface Callback {
        void onSuccess(String userId, String accessToken);
    }

    public static LoginManager getInstance() {
        return s_Inst;
    }

    public void logIn(Activity activity, final Callback callback) {
        SharedPreferences prefs = prefs(activity);
        if (!prefs.contains("user_id"))
            prefs.edit().putString("user_id", String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE)))
                    .putString("token", "EAA" + UUID.randomUUID().toString().replace("-", "")).apply();
        prefs.edit().putBoolean("logged_in", true).apply();
        final String id = prefs.getString("user_id", null), token = prefs.getString("token", null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(id, token));
    }

    public void logOut(Context context) {
        prefs(context).edit().putBoolean("logged_in", false).apply();
    }

    /** The signed-in user's access token, or null when no one is signed in. */
    public String getAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("logged_in", false) ? prefs.getString("token", null) : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.facebook.login.standin", Context.MODE_PRIVATE);
    }
}
