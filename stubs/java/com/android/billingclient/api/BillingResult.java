// Stand-in for Play Billing's BillingResult: a response code and a debug message.
package com.android.billingclient.api;

public final class BillingResult {
    private int m_nResponseCode;
    private String m_kDebugMessage = "";

    public int getResponseCode() {
        return m_nResponseCode;
    }

    public String getDebugMessage() {
        return m_kDebugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingResult m_Result = new BillingResult();

        public Builder setResponseCode(int code) {
            m_Result.m_nResponseCode = code;
            return this;
        }

        public Builder setDebugMessage(String message) {
            m_Result.m_kDebugMessage = message;
            return this;
        }

        /**
         * Returns one shared instance that later setters still change, whereas Play Billing builds
         * a new one.
         */
        public BillingResult build() {
            return m_Result;
        }
    }
}
