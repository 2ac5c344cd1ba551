// Stand-in for the LINE SDK's login: there is no LINE here, so the device has one stand-in LINE
// user, whose user id and access token are made at its first login and kept in the app's
// preferences. logIn answers on the main thread, as the LINE login page does when it returns.
package com.linecorp.linesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

public final class LineLogin {
    public interface Callback {
        void onLoggedIn(String userId, String accessToken);
    }

    public static void logIn(Activity activity, final Callback callback) {
        SharedPreferences prefs = activity.getSharedPreferences("com.linecorp.linesdk.standin", Context.MODE_PRIVATE);
        if (!prefs.contains("user_id")) {
            byte[] token = new byte[32];
            new SecureRandom().nextBytes(token);
            prefs.edit().putString("user_id", "U" + UUID.randomUUID().toString().replace("-", ""))
                    .putString("token", Base64.getEncoder().encodeToString(token)).apply();
        }
        final String id = prefs.getString("user_id", null), token = prefs.getString("token", null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoggedIn(id, token));
    }
}
