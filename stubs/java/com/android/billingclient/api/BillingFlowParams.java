// Stand-in for Play Billing's BillingFlowParams: the product a purchase screen sells.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails m_SkuDetails;

    SkuDetails getSkuDetails() {
        return m_SkuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams m_Params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            m_Params.m_SkuDetails = skuDetails;
            return this;
        }

        /**
         * No check for missing SkuDetails, whereas Play Billing's build throws.
         */
        public BillingFlowParams build() {
            return m_Params;
        }
    }
}
