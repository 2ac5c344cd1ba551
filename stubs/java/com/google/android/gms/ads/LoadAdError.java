// Stand-in for Google Mobile Ads' LoadAdError: why an ad failed to load (code 1: invalid request,
// such as an empty ad unit id).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Stand-in only: the error an ad load gets for an empty ad unit id. */
    public static LoadAdError emptyUnitId() {
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id", "com.google.android.gms.ads");
    }
}
