// Stand-in for Firebase Authentication's EmailAuthProvider: makes an email/password credential.
package com.google.firebase.auth;

public final class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
