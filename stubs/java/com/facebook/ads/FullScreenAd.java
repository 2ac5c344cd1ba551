// Stand-in for Audience Network: what its full-screen ads (InterstitialAd, RewardedVideoAd) share.
// A loaded ad shows once, making its listener calls in order on the main looper; a shown ad must be
// loaded again.
package com.facebook.ads;

import java.util.function.Consumer;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    final AdState<L> m_State;

    FullScreenAd(String placementId) {
        m_State = new AdState<>(this, placementId);
    }

    public Ad.LoadConfigBuilder<L> buildLoadAdConfig() {
        return new Ad.LoadConfigBuilder<>(m_State);
    }

    public void loadAd() {
        m_State.load();
    }

    public boolean isAdLoaded() {
        return m_State.m_bLoaded;
    }

    public boolean isAdInvalidated() {
        return m_State.m_bDestroyed;
    }

    /** False, showing nothing, unless a loaded ad waits. */
    @SafeVarargs
    final boolean play(Consumer<L>... calls) {
        if (!m_State.m_bLoaded || m_State.m_bDestroyed) return false;
        m_State.m_bLoaded = false;
        for (Consumer<L> call : calls)
            m_State.post(call);
        return true;
    }
}
