// Stand-in for Google Mobile Ads' NativeAd: the assets of a loaded native ad (headline, body) the
// app lays out itself; shown in a NativeAdView, it reports its impression to the loader's
// AdListener, unless destroyed first.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String m_Headline;
    private final String m_Body;
    private final AdListener m_Listener;
    private boolean m_bDestroyed;

    public NativeAd(String headline, String body, AdListener listener) {
        m_Headline = headline;
        m_Body = body;
        m_Listener = listener;
    }

    public String getHeadline() {
        return m_Headline;
    }

    public String getBody() {
        return m_Body;
    }

    public void destroy() {
        m_bDestroyed = true;
    }

    /** Called by NativeAdView once the ad is on screen. */
    void recordImpression() {
        if (!m_bDestroyed)
            m_Listener.onAdImpression();
    }
}
