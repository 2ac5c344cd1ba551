// Stand-in for Audience Network's Ad: what every ad kind is (the type its listeners are handed),
// and the load config that hands an ad its listener when loadAd(config) runs.
package com.facebook.ads;

import java.util.function.Function;

public interface Ad {
    /** What build() gives: the listener that loadAd(config) hands the ad. */
    class LoadAdConfig<L extends AdListener> {
        final L m_Listener;

        LoadAdConfig(L listener) {
            m_Listener = listener;
        }
    }

    /** buildLoadAdConfig().withAdListener(listener).build() makes an ad kind's config. */
    final class LoadConfigBuilder<L extends AdListener, C extends LoadAdConfig<L>> {
        private final Function<L, C> m_MakeConfig;
        private L m_Listener;

        LoadConfigBuilder(Function<L, C> makeConfig) {
            m_MakeConfig = makeConfig;
        }

        public LoadConfigBuilder<L, C> withAdListener(L listener) {
            m_Listener = listener;
            return this;
        }

        public C build() {
            return m_MakeConfig.apply(m_Listener);
        }
    }
}
