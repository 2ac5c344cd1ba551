// Stand-in for Play Asset Delivery's AssetPackLocation: where a fetched pack lies on the device.
package com.google.android.play.core.assetpacks;

public final class AssetPackLocation {
    private final String m_Path;

    AssetPackLocation(String path) {
        m_Path = path;
    }

    /** The pack's assets folder. */
    public String assetsPath() {
        return m_Path + "/assets";
    }
}
