// Stand-in for Play Billing's SkuDetails: a store product read from its JSON text (productId,
// type "inapp" or "subs", price, price_amount_micros, price_currency_code).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String m_OriginalJson;
    private final JSONObject m_Json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        m_OriginalJson = jsonSkuDetails;
        m_Json = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return m_OriginalJson;
    }

    public String getSku() {
        return m_Json.optString("productId");
    }

    public String getType() {
        return m_Json.optString("type");
    }

    /** The stand-in store has no introductory prices, so the original price is the price. */
    public long getOriginalPriceAmountMicros() {
        return m_Json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return m_Json.optString("price_currency_code");
    }
}
