// Stand-in for Google Mobile Ads' InterstitialAd: load() gives an ad for any non-empty unit id (an
// error for an empty one); show() plays it: shown, impression, then dismissed (the user closing
// it). Every callback comes on the main looper; an ad shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private FullScreenContentCallback m_Callback;
    private boolean m_bShown;

    private InterstitialAd() {
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId))
                callback.onAdFailedToLoad(LoadAdError.emptyUnitId());
            else
                callback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_Callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback cb = m_Callback != null ? m_Callback : new FullScreenContentCallback() {};
        Handler main = new Handler(Looper.getMainLooper());
        if (m_bShown) {
            main.post(() -> cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown", "com.google.android.gms.ads")));
            return;
        }
        m_bShown = true;
        main.post(cb::onAdShowedFullScreenContent);
        main.post(cb::onAdImpression);
        main.post(cb::onAdDismissedFullScreenContent);
    }
}
