// Stand-in for Google Mobile Ads' LoadAdError: why an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    LoadAdError(String message) {
        super(message);
    }

    /** Stand-in only: the error an ad load gets for an empty ad unit id. */
    static LoadAdError emptyUnitId() {
        return new LoadAdError("Invalid request: empty ad unit id");
    }
}
