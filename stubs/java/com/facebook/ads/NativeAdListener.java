// Stand-in for Audience Network's NativeAdListener: adds the end of the media download.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
