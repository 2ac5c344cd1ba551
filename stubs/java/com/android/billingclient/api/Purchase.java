// Stand-in for Play Billing's Purchase: a purchase read from its JSON text (orderId, packageName,
// productId, purchaseToken, acknowledged). The stand-in store makes paid purchases only, none pending.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String m_OriginalJson;
    private final JSONObject m_Json;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        m_OriginalJson = jsonPurchaseInfo;
        m_Json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return m_OriginalJson;
    }

    public String getPurchaseToken() {
        return m_Json.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(m_Json.optString("productId"));
        return skus;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return m_Json.optBoolean("acknowledged");
    }
}
