// Stand-in for Play Asset Delivery's AssetPackManagerFactory: the app's one AssetPackManager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static AssetPackManager m_Manager;

    public static synchronized AssetPackManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (m_Manager == null || m_Manager.m_Context != app)
            m_Manager = new AssetPackManager(app);
        return m_Manager;
    }
}
