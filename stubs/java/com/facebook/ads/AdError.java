// Stand-in for Audience Network's AdError: why an ad failed to load.
package com.facebook.ads;

public class AdError {
    private final String m_Message;

    public AdError(String message) {
        m_Message = message;
    }

    public String getErrorMessage() {
        return m_Message;
    }
}
