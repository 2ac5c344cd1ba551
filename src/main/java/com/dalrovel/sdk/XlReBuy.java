/*
 * Fetches the signed-in account's voided orders once, when the screen opens, and lists each one as
 * a text row under x_rebuy_list. onCreate builds the layout and wires the close button. It then
 * puts the id from XlAccountAPI.GetUserID into the request arguments and runs XlWebDataAsynTask
 * against the METHOD_REBUY URL. The listener either fills the list or hands the status and the
 * parsed JSON to XlAccountAPI's error dialog.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the account's voided (refunded) orders from order_void_list; opened after a login answered
 * -11036.
 */
public class XlReBuy extends Activity {
    static final String TAG = "XlReBuy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View kView = XlLoginActivity.inflate(this, "x_rebuy");
        setContentView(kView);
        // Rows are added to this layout from inside the listener, after onCreate has returned, so
        // it is held in a final local.
        final LinearLayout kList = (LinearLayout) kView.findViewById(XlUtil.GetResourseIdByName(this, "id", "x_rebuy_list"));
        kView.findViewById(XlUtil.GetResourseIdByName(this, "id", "x_rebuy_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        HashMap<String, String> kArgs = new HashMap<String, String>();
        XlAccountAPI.MakeArg(kArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlWebDataAsynTask kTask = new XlWebDataAsynTask(this);
        kTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "order_void_list result: " + result);
                JSONObject kJson = null;
                // Stays "-1", with kJson left null, when the answer is not JSON, so the error
                // dialog below receives those values.
                String kStatus = "-1";
                try {
                    kJson = new JSONObject(result);
                    kStatus = kJson.getString("status");
                    if (kStatus.equals("1")) {
                        JSONArray kOrders = kJson.getJSONArray("data");
                        for (int i = 0; i < kOrders.length(); i++) {
                            JSONObject kOrder = kOrders.getJSONObject(i);
                            TextView kItem = new TextView(XlReBuy.this);
                            // Example: {"order_id":"A1","product_id":"P9"} fills the two format
                            // arguments of the x_rebuy_item string with A1 and P9, in that order.
                            kItem.setText(getString(XlUtil.GetResourseIdByName(XlReBuy.this, "string", "x_rebuy_item"),
                                    kOrder.getString("order_id"), kOrder.getString("product_id")));
                            kList.addView(kItem);
                        }
                        // The return skips the error dialog. If a later order lacks a field, the
                        // rows already added stay and the dialog still shows, with status "1".
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XlAccountAPI.showAPIConnectionErrDialog(XlReBuy.this, kStatus, kJson);
            }
        });
        kTask.execute(XlAccountAPI.MakeURL(XlAccountAPI.METHOD_REBUY, kArgs));
    }
}
