// Stand-in for the Twitter SDK's login and tweets: an AuthClient's authorize starts the sign-in
// screen (standin.SignInActivity) for a result and answers its callback when the app hands it that
// result. The session lasts until logOut; tweet records each tweet of its user in tweets.
package com.twitter.sdk.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SignInActivity;

public final class Twitter {
    /** The request code the authorize page is started with. */
    public static final int REQUEST_CODE = 140;
    /** Each tweet as {user token, text, image path or null, url}. */
    public static final List<String[]> tweets = Collections.synchronizedList(new ArrayList<String[]>());

    public interface Callback {
        void onLoggedIn(String token, String secret);

        void onFailure(String message);
    }

    public static final class AuthClient {
        private Callback m_Pending;

        public void authorize(Activity activity, Callback callback) {
            m_Pending = callback;
            activity.startActivityForResult(SignInActivity.intent(activity, "twitter"), REQUEST_CODE);
        }

        /** Answers the authorize in progress with its result; other results are left alone. */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || m_Pending == null)
                return;
            Callback callback = m_Pending;
            m_Pending = null;
            String[] user = SignInActivity.user(data);
            if (user == null)
                callback.onFailure("sign-in canceled");
            else
                callback.onLoggedIn(user[1], user[2]);
        }
    }

    public static void logOut(Context context) {
        SignInActivity.signOut(context, "twitter");
    }

    /** The session's access token, or null when no one is logged in. */
    public static String getSessionToken(Context context) {
        String[] user = SignInActivity.session(context, "twitter");
        return user == null ? null : user[1];
    }

    /** Posts a tweet for the logged-in user; false when no one is logged in. */
    public static boolean tweet(Context context, String text, String imagePath, String url) {
        String token = getSessionToken(context);
        if (token == null)
            return false;
        tweets.add(new String[]{token, text, imagePath, url});
        return true;
    }
}
