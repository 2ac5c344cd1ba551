// Stand-in for Audience Network's AdView: a banner, a real View the caller adds to its layout,
// drawn as a plain coloured strip of the AdSize's height. Once loaded it reports the impression
// if it is in a layout by then.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends LinearLayout implements Ad {
    private final AdState<AdListener> m_State;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        m_State = new AdState<>(this, placementId);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x1E, 0x56, 0xA0));
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        addView(label);
    }

    public Ad.LoadConfigBuilder<AdListener> buildLoadAdConfig() {
        return new Ad.LoadConfigBuilder<>(m_State);
    }

    public void loadAd() {
        m_State.load();
        m_State.post(listener -> {
            if (m_State.m_bLoaded && getParent() != null) listener.onLoggingImpression(this);
        });
    }

    public void destroy() {
        m_State.m_bDestroyed = true;
    }
}
