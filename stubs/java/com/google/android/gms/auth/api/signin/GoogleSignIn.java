// Stand-in for Google Sign-In: there is no Google account service here, so the device has one
// stand-in Google account, whose id and id token are made at its first sign-in and kept in the
// app's preferences. signIn signs it in and answers on the main thread, as the account picker
// does when it returns; the sign-in lasts until signOut, across restarts.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public final class GoogleSignIn {
    public interface Callback {
        void onSignedIn(GoogleSignInAccount account);
    }

    public static final class GoogleSignInAccount {
        private final String m_Id;
        private final String m_IdToken;

        GoogleSignInAccount(String id, String idToken) {
            m_Id = id;
            m_IdToken = idToken;
        }

        public String getId() {
            return m_Id;
        }

        public String getIdToken() {
            return m_IdToken;
        }
    }

    public static void signIn(Activity activity, final Callback callback) {
        SharedPreferences prefs = prefs(activity);
        if (!prefs.contains("id"))
            prefs.edit().putString("id", "1" + (10000000000L + new Random().nextInt(Integer.MAX_VALUE)))
                    .putString("id_token", "eyJ" + UUID.randomUUID().toString().replace("-", "")).apply();
        prefs.edit().putBoolean("signed_in", true).apply();
        final GoogleSignInAccount account = getLastSignedInAccount(activity);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSignedIn(account));
    }

    public static void signOut(Context context) {
        prefs(context).edit().putBoolean("signed_in", false).apply();
    }

    /** The signed-in account, or null when no one is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean("signed_in", false))
            return null;
        return new GoogleSignInAccount(prefs.getString("id", null), prefs.getString("id_token", null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin.standin", Context.MODE_PRIVATE);
    }
}
