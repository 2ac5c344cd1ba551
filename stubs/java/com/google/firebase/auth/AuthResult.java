// Stand-in for Firebase Authentication's AuthResult: the user a sign-in, sign-up or link ended with.
package com.google.firebase.auth;

public final class AuthResult {
    private final FirebaseUser m_User;

    AuthResult(FirebaseUser user) {
        m_User = user;
    }

    public FirebaseUser getUser() {
        return m_User;
    }
}
