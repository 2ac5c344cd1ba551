// Stand-in for Firebase Cloud Messaging: hands out a registration token, made once and kept
// until deleteToken(), after which getToken() makes a new one.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging s_Inst = new FirebaseMessaging();

    private String m_Token;

    public static FirebaseMessaging getInstance() {
        return s_Inst;
    }

    public synchronized Task<String> getToken() {
        if (m_Token == null) {
            m_Token = UUID.randomUUID().toString().replace("-", "");
            Log.i(TAG, "new token: " + m_Token);
        }
        return Task.forResult(m_Token);
    }

    public synchronized Task<Void> deleteToken() {
        Log.i(TAG, "token deleted: " + m_Token);
        m_Token = null;
        return Task.forResult(null);
    }
}
