// Stand-in for Audience Network's AdSize: a banner's height in dp (its width fills the screen).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int m_Height;

    private AdSize(int height) {
        m_Height = height;
    }

    public int getHeight() {
        return m_Height;
    }
}
