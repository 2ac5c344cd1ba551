// Stand-in for Firebase Authentication's FirebaseUser: a user of the in-memory store, anonymous
// until it has an email.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public final class FirebaseUser {
    private final FirebaseAuth m_Auth;
    private final String m_Uid;
    String m_Email;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        m_Auth = auth;
        m_Uid = uid;
        m_Email = email;
    }

    public String getUid() {
        return m_Uid;
    }

    /** null for an anonymous user. */
    public String getEmail() {
        return m_Email;
    }

    public boolean isAnonymous() {
        return m_Email == null;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return m_Auth.link(this, credential);
    }
}
