// Stand-in for Play Billing's Purchase: a purchase read from its JSON text (orderId, packageName,
// productId, purchaseTime, purchaseState 0 purchased / 4 pending, purchaseToken, acknowledged).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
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
        return m_Json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return m_Json.optBoolean("acknowledged");
    }
}
