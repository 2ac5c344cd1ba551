// Stand-in for Audience Network: the state every stand-in ad shares. Loading succeeds for any
// non-empty placement id and fails for an empty one; callbacks are posted to the main looper, so
// they come after the caller's own code, and none reaches the listener once the ad is destroyed.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

final class AdState<L extends AdListener> {
    final Ad m_Ad;
    final String m_PlacementId;
    L m_Listener;
    boolean m_bLoaded;
    boolean m_bDestroyed;

    AdState(Ad ad, String placementId) {
        m_Ad = ad;
        m_PlacementId = placementId;
    }

    /** The config's listener is the one that hears of this load and what follows. */
    void load(Ad.LoadAdConfig<L> config) {
        m_Listener = config.m_Listener;
        post(listener -> {
            if (TextUtils.isEmpty(m_PlacementId)) {
                listener.onError(m_Ad, new AdError("Placement id is empty"));
                return;
            }
            m_bLoaded = true;
            listener.onAdLoaded(m_Ad);
        });
    }

    void post(Consumer<L> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!m_bDestroyed && m_Listener != null) call.accept(m_Listener);
        });
    }
}
