// Stand-in for Audience Network's AdView: a banner, a real (blank) View of the AdSize's height that
// the caller adds to its layout. Once loaded it reports the impression if it is in a layout by then.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
    private final AdState<AdListener> m_State;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        m_State = new AdState<>(this, placementId);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public Ad.LoadConfigBuilder<AdListener, Ad.LoadAdConfig<AdListener>> buildLoadAdConfig() {
        return new Ad.LoadConfigBuilder<>(Ad.LoadAdConfig::new);
    }

    public void loadAd(Ad.LoadAdConfig<AdListener> config) {
        m_State.load(config);
        m_State.post(listener -> {
            if (m_State.m_bLoaded && getParent() != null) listener.onLoggingImpression(this);
        });
    }

    public void destroy() {
        m_State.m_bDestroyed = true;
    }
}
