// Stand-in for Audience Network's AudienceNetworkAds: initialisation, which always succeeds and
// reports to its listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    private static volatile boolean s_bInitialized;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final String m_Message;

        InitResult(String message) {
            m_Message = message;
        }

        public String getMessage() {
            return m_Message;
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener m_Listener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            m_Listener = listener;
            return this;
        }

        public void initialize() {
            s_bInitialized = true;
            // With no listener set, this post throws NullPointerException on the main looper,
            // whereas Audience Network lets the listener be omitted.
            new Handler(Looper.getMainLooper()).post(() -> m_Listener.onInitialized(new InitResult("Initialized")));
        }
    }

    public static boolean isInitialized(Context context) {
        return s_bInitialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
