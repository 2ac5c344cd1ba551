// Stand-in for Google Mobile Ads' AdError: an ad's error (LoadAdError's base).
package com.google.android.gms.ads;

public class AdError {
    private final String m_Message;

    AdError(String message) {
        m_Message = message;
    }

    public String getMessage() {
        return m_Message;
    }
}
