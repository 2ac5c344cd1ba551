/*
 * Stand-in for the portal: in-app purchase receipt check (pay_check with mode=1). The receipt is
 * the Play purchase JSON; it must name the product, token, order and package the request names.
 * A good receipt answers status 1 with product_id and payload, the same token again -2 (already
 * delivered), a bad one -1. Google's own check of the token is not done here.
 */
package portal;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class IapApi {
    /** purchase tokens already checked */
    static final Set<String> m_Checked = ConcurrentHashMap.newKeySet();

    static PortalServer.Reply payCheck(PortalServer.Request r) throws Exception {
        JSONObject receipt;
        try {
            receipt = new JSONObject(r.param("receipt"));
        } catch (Exception e) {
            return PortalServer.status("-1", "bad receipt");
        }
        String token = receipt.optString("purchaseToken");
        if (token.isEmpty() || !token.equals(r.param("purchaseToken"))
                || !receipt.optString("productId").equals(r.param("productId"))
                || !receipt.optString("orderId").equals(r.param("orderId"))
                || !receipt.optString("packageName").equals(r.param("packageName")))
            return PortalServer.status("-1", "bad receipt");
        String status = m_Checked.add(token) ? "1" : "-2";
        return PortalServer.Reply.json(new JSONObject().put("status", status).put("product_id", receipt.optString("productId"))
                .put("payload", r.param("payload")).put("order_id", receipt.optString("orderId")).toString());
    }
}
