// Stand-in for Play Billing's SkuDetailsParams: the product ids and type a details query asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private List<String> m_Skus = new ArrayList<>();
    private String m_Type = BillingClient.SkuType.INAPP;

    public List<String> getSkusList() {
        return m_Skus;
    }

    public String getSkuType() {
        return m_Type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams m_Params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            m_Params.m_Skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            m_Params.m_Type = type;
            return this;
        }

        /**
         * An unset type stays INAPP and an unset list stays empty, whereas Play Billing's build
         * throws for either.
         */
        public SkuDetailsParams build() {
            return m_Params;
        }
    }
}
