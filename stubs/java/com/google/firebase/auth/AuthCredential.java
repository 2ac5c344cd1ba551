// Stand-in for Firebase Authentication's AuthCredential: an email and password to link.
package com.google.firebase.auth;

public final class AuthCredential {
    final String m_Email;
    final String m_Password;

    AuthCredential(String email, String password) {
        m_Email = email;
        m_Password = password;
    }
}
