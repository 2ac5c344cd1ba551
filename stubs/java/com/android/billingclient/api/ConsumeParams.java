// Stand-in for Play Billing's ConsumeParams: the token of the purchase to consume.
package com.android.billingclient.api;

public final class ConsumeParams {
    private String m_Token;

    public String getPurchaseToken() {
        return m_Token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams m_Params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            m_Params.m_Token = purchaseToken;
            return this;
        }

        /**
         * No check for a missing token, whereas Play Billing's build throws
         * IllegalArgumentException.
         */
        public ConsumeParams build() {
            return m_Params;
        }
    }
}
