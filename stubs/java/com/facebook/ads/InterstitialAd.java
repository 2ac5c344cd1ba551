// Stand-in for Audience Network's InterstitialAd: a full-screen ad. Shown once loaded, it reports
// displayed, impression, then dismissed (the user closing it), each on the main looper.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener, InterstitialAd.InterstitialLoadAdConfig> {
    public static final class InterstitialLoadAdConfig extends Ad.LoadAdConfig<InterstitialAdListener> {
        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            super(listener);
        }
    }

    public InterstitialAd(Context context, String placementId) {
        super(placementId, InterstitialLoadAdConfig::new);
    }

    public boolean show() {
        return play(listener -> listener.onInterstitialDisplayed(this), listener -> listener.onLoggingImpression(this),
                listener -> listener.onInterstitialDismissed(this));
    }
}
