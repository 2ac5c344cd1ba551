package com.dalrovel.sdk;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Map;

/**
 * Web payment page from the extra weburl. The page ends the payment by navigating to
 * {@code <app package>://webpay?mode=webpay&result=success|fail&data=<json>}, data being the pay reply
 * ({"status":"1","data":{order_key,order_id,product_id,payload,receipt}} on success, {"status",..,"errmsg"} on fail).
 * success: the order fills XlWebPayData, XlAccountAPI.OnWebPayFinish tells the portal (pay_success)
 * and the webpay_success event carries data; fail, or closing the page, sends the webpay_fail event.
 */
public class XlDepositActivity extends XlWebViewActivity {
    public XlDepositActivity() {
        m_Imp = new XlWebViewImp() {
            @Override
            protected boolean onUrl(Uri uri) {
                Map<String, String> query = appQuery(uri);
                if (query == null || !"webpay".equals(query.get("mode")))
                    return super.onUrl(uri);
                m_OnClose = null;
                String data = arg(query, "data");
                XlAccountAPI api = XlAccountAPI.m_Inst;
                if ("success".equals(query.get("result"))) {
                    XlWebPayData.getInst().m_xlPayment = "xlstore";
                    XlWebPayData.getInst().getReceiptData(data);
                    if (api != null) {
                        api.OnWebPayFinish();
                        api.notifyOnEventListener(XlAccountAPI.EVENTCALL_WEBPAY_SUCCESS, data);
                    }
                } else if (api != null)
                    api.notifyOnEventListener(XlAccountAPI.EVENTCALL_WEBPAY_FAIL, data);
                finish();
                return true;
            }
        };
    }

    /** Closed by the player before the page ended the payment. */
    @Override
    protected void onClose() {
        if (XlAccountAPI.m_Inst != null) {
            String msg = getString(XlUtil.GetResourseIdByName(this, "string", "x_web_pay_cancel"));
            XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_WEBPAY_FAIL,
                    "{\"status\":\"0\",\"errmsg\":" + JSONObject.quote(msg) + "}");
        }
        finish();
    }
}
