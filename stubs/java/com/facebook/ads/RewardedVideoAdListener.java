// Stand-in for Audience Network's RewardedVideoAdListener: adds the end of the video (the reward)
// and its closing.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
