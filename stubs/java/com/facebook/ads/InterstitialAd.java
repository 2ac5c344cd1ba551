// Stand-in for Audience Network's InterstitialAd: a full-screen ad. Shown once loaded, it reports
// displayed, impression, then dismissed (the user closing it), each on the main looper.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final AdState<InterstitialAdListener> m_State;

    public InterstitialAd(Context context, String placementId) {
        m_State = new AdState<>(this, placementId);
    }

    public Ad.LoadConfigBuilder<InterstitialAdListener> buildLoadAdConfig() {
        return new Ad.LoadConfigBuilder<>(m_State);
    }

    @Override
    public String getPlacementId() {
        return m_State.m_PlacementId;
    }

    @Override
    public void loadAd() {
        m_State.load();
    }

    public boolean isAdLoaded() {
        return m_State.m_bLoaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return m_State.m_bDestroyed;
    }

    /** False, showing nothing, unless a loaded ad waits; a shown ad must be loaded again. */
    public boolean show() {
        if (!m_State.m_bLoaded || m_State.m_bDestroyed) return false;
        m_State.m_bLoaded = false;
        m_State.post(listener -> listener.onInterstitialDisplayed(this));
        m_State.post(listener -> listener.onLoggingImpression(this));
        m_State.post(listener -> listener.onInterstitialDismissed(this));
        return true;
    }

    @Override
    public void destroy() {
        m_State.m_bDestroyed = true;
    }
}
