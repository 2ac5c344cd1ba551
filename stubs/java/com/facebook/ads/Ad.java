// Stand-in for Audience Network's Ad: what every ad kind is (the type its listeners are handed),
// and the load-config builder that hands an ad its listener.
package com.facebook.ads;

public interface Ad {
    /** buildLoadAdConfig().withAdListener(listener).build() gives the ad its listener. */
    final class LoadConfigBuilder<L extends AdListener> {
        private final AdState<L> m_State;
        private L m_Listener;

        LoadConfigBuilder(AdState<L> state) {
            m_State = state;
        }

        public LoadConfigBuilder<L> withAdListener(L listener) {
            m_Listener = listener;
            return this;
        }

        public void build() {
            m_State.m_Listener = m_Listener;
        }
    }
}
