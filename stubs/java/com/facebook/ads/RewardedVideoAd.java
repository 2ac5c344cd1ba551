// Stand-in for Audience Network's RewardedVideoAd: a rewarded video. Shown once loaded, it reports
// impression, completed (the reward), then closed, each on the main looper.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener, RewardedVideoAd.RewardedVideoLoadAdConfig> {
    public static final class RewardedVideoLoadAdConfig extends Ad.LoadAdConfig<RewardedVideoAdListener> {
        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            super(listener);
        }
    }

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId, RewardedVideoLoadAdConfig::new);
    }

    public boolean show() {
        return play(listener -> listener.onLoggingImpression(this), RewardedVideoAdListener::onRewardedVideoCompleted,
                RewardedVideoAdListener::onRewardedVideoClosed);
    }
}
