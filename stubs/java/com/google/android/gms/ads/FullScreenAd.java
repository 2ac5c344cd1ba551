// Stand-in for Google Mobile Ads: what its full-screen ads (InterstitialAd, RewardedAd) share.
// load gives an ad for any non-empty unit id (an error for an empty one); the app shows each ad
// once: shown, impression, its kind's own steps (the reward), then dismissed (the user closing it),
// each on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Supplier;

public abstract class FullScreenAd {
    private FullScreenContentCallback m_Callback;

    protected static <T> void load(final String adUnitId, final AdLoadCallback<T> callback, final Supplier<T> newAd) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId))
                callback.onAdFailedToLoad(LoadAdError.emptyUnitId());
            else
                callback.onAdLoaded(newAd.get());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_Callback = callback;
    }

    protected void play(Runnable... steps) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(m_Callback::onAdShowedFullScreenContent);
        main.post(m_Callback::onAdImpression);
        for (Runnable step : steps)
            main.post(step);
        main.post(m_Callback::onAdDismissedFullScreenContent);
    }
}
