// Stand-in for Google Mobile Ads' AdError: why an ad failed to show.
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
