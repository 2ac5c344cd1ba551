// Stand-in for the Facebook SDK's CallbackManager: the app hands it every activity result, and it
// passes those of a request code a Facebook call registered with it (the login) on to that call.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> m_Callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        m_Callbacks.put(requestCode, callback);
    }

    /** True when the result was for a Facebook call registered here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = m_Callbacks.get(requestCode);
        if (callback == null)
            return false;
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
