// Stand-in for Play Asset Delivery's AssetPackStates: the states of the packs asked about.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public final class AssetPackStates {
    private final Map<String, AssetPackState> m_States;

    AssetPackStates(Map<String, AssetPackState> states) {
        m_States = states;
    }

    public Map<String, AssetPackState> packStates() {
        return m_States;
    }
}
