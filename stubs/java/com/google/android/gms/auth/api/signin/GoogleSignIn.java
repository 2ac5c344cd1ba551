// Stand-in for Google Sign-In: a client's sign-in Intent opens the sign-in screen
// (standin.SignInActivity), whose result getSignedInAccountFromIntent reads. The sign-in lasts
// until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import standin.SignInActivity;

public final class GoogleSignIn {
    public static final class GoogleSignInAccount {
        private final String m_Id;
        private final String m_IdToken;

        GoogleSignInAccount(String[] user) {
            m_Id = user[0];
            m_IdToken = user[1];
        }

        public String getId() {
            return m_Id;
        }

        public String getIdToken() {
            return m_IdToken;
        }
    }

    public static final class GoogleSignInClient {
        private final Activity m_Activity;

        GoogleSignInClient(Activity activity) {
            m_Activity = activity;
        }

        public Intent getSignInIntent() {
            return SignInActivity.intent(m_Activity, "google");
        }

        public void signOut() {
            SignInActivity.signOut(m_Activity, "google");
        }
    }

    public static GoogleSignInClient getClient(Activity activity) {
        return new GoogleSignInClient(activity);
    }

    /** The account the sign-in screen's result carries; a failed task when the sign-in was canceled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String[] user = SignInActivity.user(data);
        if (user == null)
            return Task.forException(new Exception("sign-in canceled"));
        return Task.forResult(new GoogleSignInAccount(user));
    }

    /** The signed-in account, or null when no one is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String[] user = SignInActivity.session(context, "google");
        return user == null ? null : new GoogleSignInAccount(user);
    }
}
