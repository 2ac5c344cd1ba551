package com.dalrovel.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * The current web order. getReceiptData reads a pay reply of the form
 * {"status":"1","data":{"order_key":"..","order_id":"..","product_id":"..","payload":"..","receipt":".."}};
 * a reply without them leaves the fields "". m_xlPayment is set by the caller.
 */
public class XlWebPayData {
    static final String TAG = "XlWebPayData";
    static XlWebPayData m_Inst = null;

    public String m_xlOrderKey = "";
    public String m_xlOrderId = "";
    public String m_xlPayment = "";
    public String m_xlProductId = "";
    public String m_xlPayload = "";
    public String m_xlReceipt = "";

    public static XlWebPayData getInst() {
        if (m_Inst == null)
            m_Inst = new XlWebPayData();
        return m_Inst;
    }

    public void getReceiptData(String json) {
        JSONObject data = null;
        try {
            data = new JSONObject(json).optJSONObject("data");
        } catch (Exception e) {
            Log.i(TAG, "getReceiptData: " + e.getMessage());
        }
        if (data == null)
            data = new JSONObject();
        m_xlOrderKey = data.optString("order_key");
        m_xlOrderId = data.optString("order_id");
        m_xlProductId = data.optString("product_id");
        m_xlPayload = data.optString("payload");
        m_xlReceipt = data.optString("receipt");
    }
}
