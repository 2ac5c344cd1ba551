// Stand-in for Google Mobile Ads' AdLoader: loads a native ad for any non-empty unit id (an error
// to the AdListener for an empty one), handed to the OnNativeAdLoadedListener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Unlike the SDK, which asks Google's ad servers, this loader ignores the request and the context
 * and builds a fixed native ad locally.
 */
public class AdLoader {
    private final String m_AdUnitId;
    private final NativeAd.OnNativeAdLoadedListener m_NativeListener;
    private final AdListener m_Listener;

    private AdLoader(Builder builder) {
        m_AdUnitId = builder.m_AdUnitId;
        m_NativeListener = builder.m_NativeListener;
        m_Listener = builder.m_Listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(m_AdUnitId))
                m_Listener.onAdFailedToLoad(LoadAdError.emptyUnitId());
            else
                m_NativeListener.onNativeAdLoaded(new NativeAd("Ad", "Native ad of unit " + m_AdUnitId, m_Listener));
        });
    }

    public static class Builder {
        private final String m_AdUnitId;
        private NativeAd.OnNativeAdLoadedListener m_NativeListener;
        private AdListener m_Listener;

        public Builder(Context context, String adUnitId) {
            m_AdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            m_NativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            m_Listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
