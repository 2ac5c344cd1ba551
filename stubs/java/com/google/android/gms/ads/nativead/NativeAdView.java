// Stand-in for Google Mobile Ads' NativeAdView: the layout that holds a native ad's views; once it
// is given the ad and is in a window, the ad's impression is reported (on the main looper).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(final NativeAd nativeAd) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAttachedToWindow())
                nativeAd.recordImpression();
        });
    }
}
