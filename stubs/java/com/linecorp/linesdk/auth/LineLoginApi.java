// Stand-in for the LINE SDK's login: the login Intent opens the sign-in screen
// (standin.SignInActivity), whose result getLoginResultFromIntent reads.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import standin.SignInActivity;

public final class LineLoginApi {
    public static final class LineLoginResult {
        private final String[] m_User;

        LineLoginResult(String[] user) {
            m_User = user;
        }

        /** False when the user canceled the login. */
        public boolean isSuccess() {
            return m_User != null;
        }

        public String getUserId() {
            return m_User[0];
        }

        public String getAccessToken() {
            return m_User[1];
        }
    }

    public static Intent getLoginIntent(Context context) {
        return SignInActivity.intent(context, "line");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        return new LineLoginResult(SignInActivity.user(data));
    }
}
