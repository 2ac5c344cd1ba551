// Stand-in for Firebase Authentication: an in-memory user store. Email accounts need a
// well-formed address, a password of at least 6 characters and an address not yet used; sign-in
// checks the password. Failures complete the Task with an exception.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts, passwords and the signed-in user live only in this process's memory and are gone when
 * it ends, whereas the real service keeps accounts on its servers and restores the signed-in user
 * after a restart.
 */
public final class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth s_Inst = new FirebaseAuth();

    private final Map<String, FirebaseUser> m_Users = new HashMap<>();
    private final Map<String, String> m_Passwords = new HashMap<>();
    private FirebaseUser m_CurrentUser;

    public static FirebaseAuth getInstance() {
        return s_Inst;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Exception error = checkNewAccount(email, password);
        // Failures are plain Exceptions here, while the real service fails with
        // FirebaseAuthException subclasses such as FirebaseAuthUserCollisionException.
        if (error != null) return Task.forException(error);
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString(), email);
        keep(user, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = m_Users.get(email);
        if (user == null) return Task.forException(new Exception("There is no user with the email " + email));
        if (!m_Passwords.get(email).equals(password)) return Task.forException(new Exception("The password is invalid"));
        return signedIn(user);
    }

    /** An anonymous user already signed in stays the current user. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (m_CurrentUser != null && m_CurrentUser.isAnonymous()) return signedIn(m_CurrentUser);
        return signedIn(new FirebaseUser(this, UUID.randomUUID().toString(), null));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return m_CurrentUser;
    }

    public synchronized void signOut() {
        Log.i(TAG, "signed out");
        m_CurrentUser = null;
    }

    /** Gives a user without an email the credential's email and password. */
    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (user.getEmail() != null) return Task.forException(new Exception("The user already has an email account"));
        Exception error = checkNewAccount(credential.m_Email, credential.m_Password);
        if (error != null) return Task.forException(error);
        user.m_Email = credential.m_Email;
        keep(user, credential.m_Password);
        Log.i(TAG, "linked " + user.getUid() + " to " + user.getEmail());
        return Task.forResult(new AuthResult());
    }

    private Exception checkNewAccount(String email, String password) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Exception("The email address is badly formatted");
        if (password == null || password.length() < 6) return new Exception("The password must be at least 6 characters");
        if (m_Users.containsKey(email)) return new Exception("The email address is already in use");
        return null;
    }

    private void keep(FirebaseUser user, String password) {
        m_Users.put(user.getEmail(), user);
        m_Passwords.put(user.getEmail(), password);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        m_CurrentUser = user;
        Log.i(TAG, "signed in: " + user.getUid() + " " + user.getEmail());
        return Task.forResult(new AuthResult());
    }
}
