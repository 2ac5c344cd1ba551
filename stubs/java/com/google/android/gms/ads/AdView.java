// Stand-in for Google Mobile Ads' AdView: a banner View of its AdSize (blank).
// loadAd() loads for any non-empty unit id (an error for an empty one) and reports the impression
// once the banner is in a layout; callbacks come on the main looper, none after destroy().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    private String m_AdUnitId;
    private AdListener m_Listener;
    private boolean m_bPaused;
    private boolean m_bDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) {
        m_AdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_Listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_bDestroyed)
                return;
            if (TextUtils.isEmpty(m_AdUnitId)) {
                m_Listener.onAdFailedToLoad(LoadAdError.emptyUnitId());
                return;
            }
            m_Listener.onAdLoaded();
            if (getParent() != null)
                m_Listener.onAdImpression();
        });
    }

    public void pause() {
        m_bPaused = true;
    }

    public void resume() {
        m_bPaused = false;
    }

    public void destroy() {
        m_bDestroyed = true;
    }

    /** Stand-in only (read by tests): between pause() and resume(). */
    public boolean isPaused() {
        return m_bPaused;
    }

    /** Stand-in only (read by tests): after destroy(). */
    public boolean isDestroyed() {
        return m_bDestroyed;
    }
}
