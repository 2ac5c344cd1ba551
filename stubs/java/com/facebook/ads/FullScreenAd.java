// Stand-in for Audience Network: what its full-screen ads (InterstitialAd, RewardedVideoAd) share.
// A loaded ad shows once, making its listener calls in order on the main looper; a shown ad must be
// loaded again.
package com.facebook.ads;

import java.util.function.Consumer;
import java.util.function.Function;

abstract class FullScreenAd<L extends AdListener, C extends Ad.LoadAdConfig<L>> implements Ad {
    final AdState<L> m_State;
    private final Function<L, C> m_MakeConfig;

    FullScreenAd(String placementId, Function<L, C> makeConfig) {
        m_State = new AdState<>(this, placementId);
        m_MakeConfig = makeConfig;
    }

    public Ad.LoadConfigBuilder<L, C> buildLoadAdConfig() {
        return new Ad.LoadConfigBuilder<>(m_MakeConfig);
    }

    public void loadAd(C config) {
        m_State.load(config);
    }

    public void destroy() {
        m_State.m_bDestroyed = true;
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
